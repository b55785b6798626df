package app.item;

import app.image.InteractiveImage;
import app.tell.model.ActiveFrameResource;
import app.tell.model.TellItem;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

import model.ImageItem;

/*
 * 	Creates an Audio Touch Move item.
 *  The user responds to audio prompts (one per subitem) by touching and/or
 *  moving elements of an interactive image. Like ReadTouchMoveItem, but the
 *  prompts are heard instead of read.
 */
public class ReadTouchMoveItem2 extends TestItem {

	// dynamic variables
	private InteractiveImage interactiveImage;

	//	media filepaths, one audio prompt per subitem
	private ArrayList<String > audioPromptFilepaths;

	//	static variables
	private Integer moveResponses;
	private Integer touchResponses;

	//	one ansitem id per subitem
	private ArrayList<Number > ansitemIDs;

	/*
	 * 	Initializer for instantiation via Tell item.

	 *  @param item an instance of {@link TellItem}
	 */
	public ReadTouchMoveItem2(TellItem item) {
		super(item);

		// use subItem[0] as the template for shared properties, as ReadTouchMoveItem does
		Integer tempTimeout = (item.getSubItems().get(0).getMaxTime().intValue() / 10);
		this.setMaxDuration(tempTimeout);
		this.setInitialTimeout(tempTimeout);
		this.setEndTimeout(tempTimeout);

		//	Each subitem carries its audio prompt ("audio1") and is a touch or a move question;
		//	touch subitems come first
		int num_touches = 0;
		int num_moves = 0;
		this.audioPromptFilepaths = new ArrayList<String>();
		this.ansitemIDs = new ArrayList<Number>();
		for (int i=0; i<item.getSubItems().size();i++ ) {
			TellItem subItem = item.getSubItems().get(i);
			audioPromptFilepaths.add(subItem.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
			if (subItem.getType().startsWith("touch")){
				num_touches++;
			}
			else if (subItem.getType().equals("move")){
				num_moves++;
			}
			else
				Logger.log(Logger.error, "Found unknown subItem Type: {}", subItem.getType());
			Logger.log(Logger.debug, "Ansitem ID {}: {}", i, subItem.getAnsitem());
			ansitemIDs.add(subItem.getAnsitem());
		}
		this.touchResponses = num_touches;
		this.moveResponses = num_moves;

		//	The Interactive Image: image1 is the background, image2..imageN the elements
		this.interactiveImage = new InteractiveImage();
		interactiveImage.setBgndImageFilepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
		ArrayList<ImageItem> elements = new ArrayList<ImageItem>();
		for (int i=2; i<=item.getImageResources().size();i++) {
			ActiveFrameResource tellResTemp = (ActiveFrameResource)item.getImageResources().get(String.format("image%d", i));
			ImageItem tempItem = new ImageItem();
			tempItem.setRefPoint(new ImageItem.Point2(tellResTemp.getFrame().left, tellResTemp.getFrame().top));
			tempItem.setSize(new ImageItem.Size(tellResTemp.getFrame().width(), tellResTemp.getFrame().height()));
			tempItem.setImageFilepath(tellResTemp.getSystemResource().getExecutionFilePath());
			if (tellResTemp.getActive_systemResource() != null)
				tempItem.setHighlightedImageFilepath(tellResTemp.getActive_systemResource().getExecutionFilePath());
			//	element names follow ReadTouchMoveItem's rule
			if (tellResTemp.getRid().startsWith("1"))
				tempItem.setName(tellResTemp.getRid());
			else
				tempItem.setName("1".concat(tellResTemp.getRid().substring(0,4)).concat(tellResTemp.getRid().substring(5)));
			tempItem.setIsTransparentNonActive(false);
			elements.add(tempItem);
		}
		interactiveImage.setInteractiveElements(elements);

		// set the ansitem from the item from the list
		this.setItemId(item.getAnsitem());
	}

	//	Standard accessors below
	public ArrayList<Number> getAnsitemIDs() {
		return ansitemIDs;
	}
	public ArrayList<String> getAudioPromptFilepaths() {
		return audioPromptFilepaths;
	}
	public InteractiveImage getInteractiveImage() {
		return interactiveImage;
	}
	public ItemRepresentation getItemRepresentation() {
		return ItemRepresentation.TOUCH_MOVE_OBJECT;
	}
	public Integer getMoveResponses() {
		return moveResponses;
	}
	public Integer getTouchResponses() {
		return touchResponses;
	}
}
