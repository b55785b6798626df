package app.item;

import model.ImageItem;
import app.image.InteractiveImage;
import app.tell.model.ActiveFrameResource;
import app.tell.model.TellItem;
import app.tell.model.TellResource;
import app.tell.model.TextResource;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

/*
 * 	Creates a ReadTouchMove item.
 *  The user responds to text prompts by touching and/or moving elements
 *  of an interactive image.
 */
public class ReadTouchMoveItem extends TestItem {
	
	// dynamic variables 
	private InteractiveImage interactiveImage;
	/**
	 * Always false after construction.
	 */
	private boolean allowMultipleTouches;
	
	//	media filepaths 
	private String audioInstructionPrompt;
	private String itemText;
	private ArrayList<String > textPrompts;
	private ArrayList<String > snapSpots;

	//	static variables
	private Integer moveResponses;
	private Integer touchResponses;
	
	//	Implemented for RTM Items
	private ArrayList<Number > ansitemIDs;
	
	/*
	 * 	Initializer for instantiation via Tell item.
	  	   
	 *  @param item an instance of {@link TellItem}
	 */
	public ReadTouchMoveItem(TellItem item) {
		super(item);
		
		// Subitem 0's maxTime divided by 10 sets the max duration, initial timeout and end timeout
		// alike; 600 gives 60 for all three. At least one subitem is required.
		Integer tempTimeout;
		
		// use subItem[0] as the template for shared properties
		tempTimeout = (item.getSubItems().get(0).getMaxTime().intValue() / 10);
		this.setMaxDuration(tempTimeout);
		this.setInitialTimeout(tempTimeout);
		this.setEndTimeout(tempTimeout);
		
		//	Set Audio Prompt Filenames
		this.setAudioInstructionPrompt(item.getAudioResources().get("instructionalAudio1").getSystemResource().getExecutionFilePath());	
		
		//	Add Text Prompts (corresponding to the interactive elements) to an array;
		//	Also capture number of Touch and Move responses
		//	Note: each item here is a subItem of the parent item
		int num_touches = 0;
		int num_moves = 0;
		ArrayList<String> textPromptsTellItem = new ArrayList<String>();
		
	    // Every subitem must carry an "image1" resource or the lookup chain throws. Its path is
	    // added to the prompts whatever the subitem type.
	    for (int i=0; i<item.getSubItems().size();i++ ) {
	    		TellItem subItem = item.getSubItems().get(i);
	    		//	get the file path for each text prompt and add to textPrompts Array
	    		TellResource tellResource = subItem.getImageResources().get("image1");
	    		textPromptsTellItem.add(tellResource.getSystemResource().getExecutionFilePath());
	    		//	increment touch and move responses counters
	    		if (subItem.getType().startsWith("touch")){
	    			num_touches++;
	    		}
	    		else if (subItem.getType().equals("move")){
	    			num_moves++;
	    		}
	    		else
	    			Logger.log(Logger.error, "Found unknown subItem Type: {}", subItem.getType());
	    }
	    
	    this.setTextPrompts(textPromptsTellItem);
	    this.setTouchResponses(num_touches);
	    this.setMoveResponses(num_moves);
	    		
		//	Create the Interactive Image from the background image
		//	and the touch/move elements
		InteractiveImage iGlassTempImage = new InteractiveImage();
		
		// background image filepath for the InteractiveImage
		iGlassTempImage.setBgndImageFilepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
		
		// assemble interactive elements from image2 onwards
		ArrayList<ImageItem> glassElementsTemp = new ArrayList<ImageItem>();
		// image1 is the background, and elements run from image2 up to imageN, where N is the
		// resource count. With 4 resources, image2 to image4 become elements. Keys must be
		// numbered without gaps, or the lookup returns null and the later calls throw.
		for (int i=2; i<=item.getImageResources().size();i++) {	

			// Each element resource must be an ActiveFrameResource, or the cast throws.
			ActiveFrameResource tellResTemp = (ActiveFrameResource)item.getImageResources().get(String.format("image%d", i));
			
	        ImageItem tempItem = new ImageItem(); 
	        // The element's reference point is the frame's top-left corner, and its size is the
	        // frame's width and height.
	        tempItem.setRefPoint(new ImageItem.Point2(tellResTemp.getFrame().left, tellResTemp.getFrame().top));
	        tempItem.setSize(new ImageItem.Size(tellResTemp.getFrame().width(), tellResTemp.getFrame().height()));
	        tempItem.setImageFilepath(tellResTemp.getSystemResource().getExecutionFilePath());
	    	if (tellResTemp.getActive_systemResource() != null)
	    			tempItem.setHighlightedImageFilepath(tellResTemp.getActive_systemResource().getExecutionFilePath());

	    	//	name the element after its rid; rids not starting with "1"
	    	//	get a "1" prepended and their fifth character dropped
	    	String hexPrefix = String.format("");
	    	// Example: rid "abcdef" becomes "1abcdf". A rid not starting with "1" needs at least
	    	// five characters, and an empty rid throws here.
	    	hexPrefix = hexPrefix.concat(tellResTemp.getRid().substring(0,1));
	    	if (hexPrefix.equals("1"))
				tempItem.setName(tellResTemp.getRid());	
	    	else
				tempItem.setName(String.format("1").concat(tellResTemp.getRid().substring(0,4)).concat(tellResTemp.getRid().substring(5)));	

	    	//	elements are not transparent when inactive
	        tempItem.setIsTransparentNonActive(false);
	        //	create the array of elements for the interactive image
	        glassElementsTemp.add(tempItem);
		}
		// adds the elements to the interactive image
		iGlassTempImage.setInteractiveElements(glassElementsTemp);
		// The elements are in place before the image is attached.
		this.setInteractiveImage(iGlassTempImage);
			    
		//	Set itemText
		if (item.getTextResources().size() > 0)
			this.setItemText(((TextResource)item.getTextResources().get("text1")).getContent());		

		//	default allow multiple touches to false
		this.setAllowMultipleTouches(false);

		// also no Snap Spots for RTM items
		this.setSnapSpots(null);
		
		// set the ansitem from the item from the list
		this.setItemId(item.getAnsitem());

		// set the ansitem ids from the subitems
		this.ansitemIDs = new ArrayList<Number>();
		// One id per subitem, in subitem order, matching the prompt order.
		for (int i=0; i< item.getSubItems().size(); i++) {
			Logger.log(Logger.debug, "Ansitem ID {}: {}", i,item.getSubItems().get(i).getAnsitem());
			this.ansitemIDs.add(item.getSubItems().get(i).getAnsitem());
		}		
	}

	//	Standard accessors below
	public ArrayList<Number> getAnsitemIDs() {
		return ansitemIDs;
	}
	public String getAudioInstructionPrompt() {
		return audioInstructionPrompt;
	}

	public InteractiveImage getInteractiveImage() {
		return interactiveImage;
	}
	public ItemRepresentation getItemRepresentation() {
		return ItemRepresentation.READ_TOUCH_MOVE;
	}
	public Integer getMoveResponses() {
		return moveResponses;
	}
	public ArrayList<String> getTextPrompts() {
		return textPrompts;
	}
	public Integer getTouchResponses() {
		return touchResponses;
	}
	public void setAllowMultipleTouches(boolean allowMultipleTouches) {
		this.allowMultipleTouches = allowMultipleTouches;
	}
	public void setAudioInstructionPrompt(String audioInstructionPrompt) {
		this.audioInstructionPrompt = audioInstructionPrompt;
	}
	public void setInteractiveImage(InteractiveImage interactiveImage) {
		this.interactiveImage = interactiveImage;
	}
	public void setItemText(String itemText) {
		this.itemText = itemText;
	}
	public void setMoveResponses(Integer moveResponses) {
		this.moveResponses = moveResponses;
	}
	public void setSnapSpots(ArrayList<String> snapSpots) {
		this.snapSpots = snapSpots;
	}
	public void setTextPrompts(ArrayList<String> textPrompts) {
		this.textPrompts = textPrompts;
	}
	public void setTouchResponses(Integer touchResponses) {
		this.touchResponses = touchResponses;
	}			
}
