package app.item;

import app.tell.model.TellItem;

/*
 * 	Read-along item with two instructional audio prompts, a video and an image.
 */

public class ReadAlongItem extends TestItem {
	
	//	media filepaths 
	private String audioInstructions1Filepath;
	private String audioInstructions2Filepath;
	private String videoFilepath;
	private String imageFilepath;
	
	//	standard constructor 
	public ReadAlongItem(Number duration_seconds, Number startTimeout_secs,
						 String itemId, Number finishTimeout_secs, Number touchTimeout_secs,
						 Number moveTimeout_secs, String instructionalAudioFilepath, String question1AudioFilepath,
						 String instructionalVideoFilepath, String instructionalImageFilepath) {			
		
		super(duration_seconds, startTimeout_secs, itemId, finishTimeout_secs, touchTimeout_secs, moveTimeout_secs);
		// The first argument fills the first instruction slot and question1AudioFilepath fills the
		// second.
		this.audioInstructions1Filepath = instructionalAudioFilepath;
		this.audioInstructions2Filepath = question1AudioFilepath;
		this.videoFilepath = instructionalVideoFilepath;
		this.imageFilepath = instructionalImageFilepath;
	}

	//	Standard accessors below
	public String getAudioInstructions1Filepath() {
		return audioInstructions1Filepath;
	}
	public String getAudioInstructions2Filepath() {
		return audioInstructions2Filepath;
	}
	public String getImageFilepath() {
		return imageFilepath;
	}	
	public ItemRepresentation getItemRepresentation() {
		return ItemRepresentation.READ_ALONG;
	}
	public String getVideoFilepath() {
		return videoFilepath;
	}
	
	/*
	 * 	Initializer for instantiation via Tell item.
	  	   
	 *  @param item an instance of {@link TellItem}
	 */
	public ReadAlongItem(TellItem item) {
		// Expects resource keys "instructionalAudio1", "instructionalAudio2", "video1" and
		// "image1". A missing key makes the chained getSystemResource call throw
		// NullPointerException.
		super(item);			

		//	Set Audio Prompt Filenames
		this.audioInstructions1Filepath = item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath();
		this.audioInstructions2Filepath = item.getAudioResources().get("instructionalAudio2").getSystemResource().getExecutionFilePath();
		
		//	Set Video and Image Filenames
		this.videoFilepath = item.getVideoResources().get("video1").getSystemResource().getExecutionFilePath();
		// Unlike the other media, the image path comes from the image resources.
		this.imageFilepath = item.getImageResources().get("image1").getSystemResource().getExecutionFilePath();
				
		// set the ansitem from the item from the list
		this.setItemId(item.getAnsitem());
	}		
}
