package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;

/**
 * Read-words item with an optional audio prompt and a word set.
 */
public class ReadWordsItem extends TestItem {
	
	//	media filepaths 
	private String wordSet;
	private String audioPromptFilepath;
	
	/*
	 * 	Initializer for instantiation via Tell item.
	  	   
	 *  @param item an instance of {@link TellItem}
	 */
	public ReadWordsItem(TellItem item) {
		// Each resource is guarded only by a non-empty map, so its field stays null when the map
		// is empty. A non-empty map lacking the expected key still throws.
		super(item);			
		
		//	Set the Audio Prompt Filename
		if (item.getAudioResources().size() > 0)
			this.setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());

		//	Set the Word Set for Display
		//	The raw text of the wordSet is copied from the content
		//	of the TextResource
		if (item.getTextResources().size() > 0)
			this.setWordSet(((TextResource)item.getTextResources().get("text1")).getContent());
		
		// set the ansitem from the item from the list
		this.setItemId(item.getAnsitem());
	}
	
	//	standard accessors
	public String getAudioPromptFilepath() {
		return audioPromptFilepath;
	}
	public ItemRepresentation getItemRepresentation() {
		return ItemRepresentation.READ_WORDS;
	}
	public String getWordSet() {
		return wordSet;
	}
	public void setAudioPromptFilepath(String audioPromptFilepath) {
		this.audioPromptFilepath = audioPromptFilepath;
	}
	public void setWordSet(String wordSet) {
		this.wordSet = wordSet;
	}
}
