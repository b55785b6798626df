/*
 * Builds a passage-retell test item from a TellItem. It runs the TestItem constructor first, then
 * copies the execution file paths of three keyed audio resources and one keyed video resource into
 * string fields. It finishes by setting the item id from the TellItem's ansitem.
 */
package app.item;

import app.tell.model.TellItem;

public class PassageRetellItem extends TestItem {
	
	private String audioInstructions1Filepath;
	private String audioInstructions2Filepath;
	private String audioPrompt1Filepath;
	private String videoFilepath;
	
	public PassageRetellItem(TellItem tellItem) {
		super(tellItem);
		this.setAudioInstructions1Filepath(tellItem.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());
		this.setAudioInstructions2Filepath(tellItem.getAudioResources().get("instructionalAudio2").getSystemResource().getExecutionFilePath());
		// The prompt path comes from the resource keyed instructionalAudio3, so the key does not
		// match the field name.
		this.setAudioPrompt1Filepath(tellItem.getAudioResources().get("instructionalAudio3").getSystemResource().getExecutionFilePath());
		this.setVideoFilepath(tellItem.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
		// This runs after super(tellItem), so this ansitem value replaces any id the base
		// constructor assigned.
		this.setItemId(tellItem.getAnsitem());
    }

	public String getAudioInstructions1Filepath() {
		return audioInstructions1Filepath;
	}
	public String getAudioInstructions2Filepath() {
		return audioInstructions2Filepath;
	}
	public String getAudioPrompt1Filepath() {
		return audioPrompt1Filepath;
	}
	/**
	 * The value is fixed for the class and does not depend on the TellItem.
	 */
	public ItemRepresentation getItemRepresentation() {
		return ItemRepresentation.PASSAGE_RETELL;
	}

	public String getVideoFilepath() {
		return videoFilepath;
	}
	public void setAudioInstructions1Filepath(String audioInstructions1Filepath) {
		this.audioInstructions1Filepath = audioInstructions1Filepath;
	}
	public void setAudioInstructions2Filepath(String audioInstructions2Filepath) {
		this.audioInstructions2Filepath = audioInstructions2Filepath;
	}
	public void setAudioPrompt1Filepath(String audioPrompt1Filepath) {
		this.audioPrompt1Filepath = audioPrompt1Filepath;
	}
	public void setVideoFilepath(String videoFilepath) {
		this.videoFilepath = videoFilepath;
	}	
}
