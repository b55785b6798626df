package app.item;

import app.tell.model.ActiveFrameResource;
import app.tell.model.TellItem;

public class PickPictureItem extends TestItem {
	
	private String audioPrompt1Filepath;
	private String image1Filepath;
	/**
	 * The highlighted paths stay null when the matching image has no active system resource, so
	 * callers must handle a missing highlight.
	 */
	private String image1HighlightedFilepath;
	private String image2Filepath;
	private String image2HighlightedFilepath;
	private String image3Filepath;
	private String image3HighlightedFilepath;
	/**
	 * The tags are set once in the constructor, each from the rid of the image with the same
	 * number.
	 */
	private String tag1;
	private String tag2;
	private String tag3;
	
	public PickPictureItem(TellItem tellItem) {
		super(tellItem);
		this.setAudioPrompt1Filepath(tellItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
		this.setImage1Filepath(tellItem.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
		// The highlighted path is read only when an active system resource exists, which avoids
		// calling getExecutionFilePath on null.
		if (((ActiveFrameResource)tellItem.getImageResources().get("image1")).getActive_systemResource() != null)
			this.setImage1HighlightedFilepath(((ActiveFrameResource)tellItem.getImageResources().get("image1")).getActive_systemResource().getExecutionFilePath());
		this.setImage2Filepath(tellItem.getImageResources().get("image2").getSystemResource().getExecutionFilePath());
		if (((ActiveFrameResource)tellItem.getImageResources().get("image2")).getActive_systemResource() != null)
			this.setImage2HighlightedFilepath(((ActiveFrameResource)tellItem.getImageResources().get("image2")).getActive_systemResource().getExecutionFilePath());
		this.setImage3Filepath(tellItem.getImageResources().get("image3").getSystemResource().getExecutionFilePath());
		if (((ActiveFrameResource)tellItem.getImageResources().get("image3")).getActive_systemResource() != null)
			this.setImage3HighlightedFilepath(((ActiveFrameResource)tellItem.getImageResources().get("image3")).getActive_systemResource().getExecutionFilePath());
		
		//	setup tag fields from the image rids; rids not starting with "1"
		//	get a "1" prepended and their fifth character dropped
		ActiveFrameResource tempImage1 = (ActiveFrameResource)tellItem.getImageResources().get("image1");	
		ActiveFrameResource tempImage2 = (ActiveFrameResource)tellItem.getImageResources().get("image2");
		ActiveFrameResource tempImage3 = (ActiveFrameResource)tellItem.getImageResources().get("image3");
		// The format call with an empty pattern yields an empty string, so after the next line
		// hexPrefix holds only the first character of image1's rid, and an empty rid there throws
		// StringIndexOutOfBoundsException.
		String hexPrefix = String.format("");
		hexPrefix = hexPrefix.concat(tempImage1.getRid().substring(0,1));
		// The branch is chosen from image1's rid alone, and the same rule is then applied to all
		// three tags, even when image2 or image3 starts differently.
		if (hexPrefix.equals("1")) {
			this.setTag1(tempImage1.getRid());
			this.setTag2(tempImage2.getRid());
			this.setTag3(tempImage3.getRid());			
		}
		else {
			// Example: the rid A2345B becomes "1" + "A234" + "B" = 1A234B, so the length is
			// unchanged. Every rid must have at least five characters, or substring(5) throws.
			this.setTag1(String.format("1").concat(tempImage1.getRid().substring(0,4)).concat(tempImage1.getRid().substring(5)));
			this.setTag2(String.format("1").concat(tempImage2.getRid().substring(0,4)).concat(tempImage2.getRid().substring(5)));
			this.setTag3(String.format("1").concat(tempImage3.getRid().substring(0,4)).concat(tempImage3.getRid().substring(5)));
		}
		
		// This runs after super(tellItem), so the ansitem replaces any id the base constructor
		// set.
		this.setItemId(tellItem.getAnsitem());
	}
	
	public String getAudioPrompt1Filepath() {
		return audioPrompt1Filepath;
	}
	public String getImage1Filepath() {
		return image1Filepath;
	}
	public String getImage1HighlightedFilepath() {
		return image1HighlightedFilepath;
	}
	public String getImage2Filepath() {
		return image2Filepath;
	}
	public String getImage2HighlightedFilepath() {
		return image2HighlightedFilepath;
	}
	public String getImage3Filepath() {
		return image3Filepath;
	}
	public String getImage3HighlightedFilepath() {
		return image3HighlightedFilepath;
	}
	/**
	 * A fixed value that tells callers how to present the item.
	 */
	public ItemRepresentation getItemRepresentation() {
		return ItemRepresentation.PICK_PICTURE;
	}		
	public String getTag1() {
		return tag1;
	}
	public String getTag2() {
		return tag2;
	}
	public String getTag3() {
		return tag3;
	}
	public void setAudioPrompt1Filepath(String audioPrompt1Filepath) {
		this.audioPrompt1Filepath = audioPrompt1Filepath;
	}
	public void setImage1Filepath(String image1Filepath) {
		this.image1Filepath = image1Filepath;
	}
	public void setImage1HighlightedFilepath(String image1HighlightedFilepath) {
		this.image1HighlightedFilepath = image1HighlightedFilepath;
	}
	public void setImage2Filepath(String image2Filepath) {
		this.image2Filepath = image2Filepath;
	}
	public void setImage2HighlightedFilepath(String image2HighlightedFilepath) {
		this.image2HighlightedFilepath = image2HighlightedFilepath;
	}
	public void setImage3Filepath(String image3Filepath) {
		this.image3Filepath = image3Filepath;
	}
	public void setImage3HighlightedFilepath(String image3HighlightedFilepath) {
		this.image3HighlightedFilepath = image3HighlightedFilepath;
	}	
	public void setTag1(String tag1) {
		this.tag1 = tag1;
	}
	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}
	public void setTag3(String tag3) {
		this.tag3 = tag3;
	}	
}
