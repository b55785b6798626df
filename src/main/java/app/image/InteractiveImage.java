package app.image;

import java.io.Serializable;
import java.util.List;

import model.ImageItem;

/**
 * A background picture with the elements the user can touch or move on it.
 */
public class InteractiveImage implements Serializable {

    private String bgndImageFilepath;
    private List<ImageItem> interactiveElements;

    public String getBgndImageFilepath() {
        return bgndImageFilepath;
    }

    public List<ImageItem> getInteractiveElements() {
        return interactiveElements;
    }

    public void setBgndImageFilepath(String bgndImageFilepath) {
        this.bgndImageFilepath = bgndImageFilepath;
    }

    public void setInteractiveElements(List<ImageItem> interactiveElements) {
        this.interactiveElements = interactiveElements;
    }
}
