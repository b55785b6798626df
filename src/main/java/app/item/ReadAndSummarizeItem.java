package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

/**
 * Read-and-summarize item. Subitem 0 holds the passage and subitem 1 holds the question with its
 * audio.
 */
public class ReadAndSummarizeItem extends TestItem {
	
	//	audio filepaths (used for audio prompts)
	private String audioPrompt1Filepath;
	private String audioPrompt2Filepath;
	
	//	passage and question text, completed question timeout and sub item ansitem ids
	private String passageText;
	private String questionText;
	/**
	 * Question subitem maxTime divided by 10.
	 */
	private Number compQTimeout;
	private ArrayList<Number > ansitemIDs;
	
	/*
	 * 	Initializer for instantiation via Tell item.
	  	   
	 *  @param item an instance of {@link TellItem}
	 */
	public ReadAndSummarizeItem(TellItem item) {
		super(item);			

		//	Set The Audio Prompt Filenames
		this.setAudioPrompt1Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		// Requires at least two subitems; otherwise get(1) throws IndexOutOfBoundsException.
		this.setAudioPrompt2Filepath(item.getSubItems().get(1).getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
		
		//	Set the Passage and Question Text
		if (item.getSubItems().get(0).getTextResources().size() > 0)
			this.setPassageText(((TextResource)item.getSubItems().get(0).getTextResources().get("text1")).getContent());
		// Text is set only when the map is non-empty, otherwise the field stays null. A non-empty
		// map without a "text1" entry still throws at getContent.
		if (item.getSubItems().get(1).getTextResources().size() > 0)
			this.setQuestionText(((TextResource)item.getSubItems().get(1).getTextResources().get("text1")).getContent());
		
		//	Set the Max Duration (for Passage) and Completed Question Timeout
		this.setMaxDuration(item.getSubItems().get(0).getMaxTime().intValue() / 10);
		// Integer division truncates: a maxTime of 305 gives 30.
		this.setCompQTimeout(item.getSubItems().get(1).getMaxTime().intValue() / 10);
		
		// set the ansitem from the item from the list
		this.setItemId(item.getAnsitem());

		// set the ansitem ids from the subitems
		this.ansitemIDs = new ArrayList<Number>();
		// Ids follow subitem order, one per subitem, so index 0 is the passage and index 1 is the
		// question.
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
		return ItemRepresentation.READ_AND_SUMM;
	}
	public String getPassageText() {
		return passageText;
	}

	public String getQuestionText() {
		return questionText;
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
	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}
}
