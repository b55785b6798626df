package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;

/**
 * Recognize-letter item with an optional audio prompt and the letter text.
 */
public class RecognizeLetterItem extends TestItem {
	
	//	media filepaths 
	private String letter;
	private String audioPromptFilepath;
	
	/*
	 * 	Initializer for instantiation via Tell item.
	  	   
	 *  @param item an instance of {@link TellItem}
	 */
	public RecognizeLetterItem(TellItem item) {
		// Each resource is guarded only by a non-empty map, so its field stays null when the map
		// is empty. A non-empty map lacking the expected key still throws.
		super(item);			
		
		//	Set the Audio Prompt Filename
		if (item.getAudioResources().size() > 0)
			this.setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());

		//	Set the Letter for Display
		if (item.getTextResources().size() > 0)
			this.setLetter(((TextResource)item.getTextResources().get("text1")).getContent());
		
		// set the ansitem from the item from the list
		this.setItemId(item.getAnsitem());
	}
	
	//	standard accessors
	public String getAudioPromptFilepath() {
		return audioPromptFilepath;
	}
	public ItemRepresentation getItemRepresentation() {
		return ItemRepresentation.RECOGNIZE_LETTER;
	}
	public String getLetter() {
		return letter;
	}
	public void setAudioPromptFilepath(String audioPromptFilepath) {
		this.audioPromptFilepath = audioPromptFilepath;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
}
