package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

/**
 * Read-aloud item. Subitem 0 is the passage and subitem 1 is the question.
 */
public class ReadAloudItem extends TestItem {
	
	//	audio filepaths (used for audio prompts)
	private String audioPrompt1Filepath;
	private String audioPrompt2Filepath;
	
	//	passage text, completed question timeout and sub item ansitem ids
	private String passageText;
	/**
	 * Question subitem maxTime divided by 10.
	 */
	private Number compQTimeout;
	/**
	 * One entry per subitem, in subitem order.
	 */
	private ArrayList<Number > ansitemIDs;
 	
	/*
	 * 	Initializer for instantiation via Tell item.
	  	   
	 *  @param item an instance of {@link TellItem}
	 */
	public ReadAloudItem(TellItem item) {
		super(item);			

		//	Set the Passage Item (first subItem);
		//	subItem 1: Passage Text Item
		//	subItem 2: Question
		TellItem passageSubItem = item.getSubItems().get(0);
		// At least two subitems are required, or get(1) throws. Both maxTime values use integer
		// division by 10, so 125 gives 12.
		TellItem questionSubItem = item.getSubItems().get(1);

		//	Set the Max Duration (for Passage)
		this.setMaxDuration(passageSubItem.getMaxTime().intValue() / 10);	//	maxTime for subItem 1 divided by 10
		
		//	Set the Audio Prompt Filenames
		this.setAudioPrompt1Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		// The second prompt is the question subitem's "audio1", not an item-level resource.
		this.setAudioPrompt2Filepath(questionSubItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
		
		//	Set the Passage Text
		if (passageSubItem.getTextResources().size() > 0)
			this.setPassageText(((TextResource)passageSubItem.getTextResources().get("text1")).getContent());
		
		//	Set the Completed Question Timeout
		this.setCompQTimeout(questionSubItem.getMaxTime().intValue() / 10);
		
		// set the ansitem from the item from the list
		this.setItemId(item.getAnsitem());

		// set the ansitem ids from the subitems
		this.ansitemIDs = new ArrayList<Number>();
		// The passage and question subitems are also included here, not only any extra subitems.
		for (int i=0; i< item.getSubItems().size(); i++) {
			Logger.log(Logger.debug, "Ansitem ID %d: %@", i,item.getSubItems().get(i).getAnsitem());
			this.ansitemIDs.add(item.getSubItems().get(i).getAnsitem());
		}
	}

	//	Standard Accessors
	public ArrayList<Number> getAnsitemIDs() {
		return ansitemIDs;
	}
	
	public String getAudioPrompt1Filepath() {
		return audioPrompt1Filepath;
	}
	public String getAudioPrompt2Filepath() {
		return audioPrompt2Filepath;
	}
	public Number getCompQTimeout() {
		return compQTimeout;
	}
	public ItemRepresentation getItemRepresentation() {
		return ItemRepresentation.READ_ALOUD;
	}
	public String getPassageText() {
		return passageText;
	}
	public void setAudioPrompt1Filepath(String audioPrompt1Filepath) {
		this.audioPrompt1Filepath = audioPrompt1Filepath;
	}
	public void setAudioPrompt2Filepath(String audioPrompt2Filepath) {
		this.audioPrompt2Filepath = audioPrompt2Filepath;
	}
	public void setCompQTimeout(Number compQTimeout) {
		this.compQTimeout = compQTimeout;
	}
	public void setPassageText(String passageText) {
		this.passageText = passageText;
	}		
}
