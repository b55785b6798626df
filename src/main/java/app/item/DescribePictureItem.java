/*
 * Builds a picture-description item from a TellItem, storing an optional instruction audio path
 * and a required image path, then taking the ansitem value as the item id.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TellResource;

public class DescribePictureItem extends TestItem {
    private String imageFilePath;
    private String audioPromptFilepath;

    public DescribePictureItem(final TellItem item) {
        super(item);
        // The audio entry is fetched once into a local so that it can be null-checked; without
        // that entry the prompt path simply stays null.
        final TellResource audRes = item.getAudioResources().get("instructionalAudio1");
        if (audRes != null) this.setAudioPromptFilepath(audRes.getSystemResource().getExecutionFilePath());
        // image1 has no guard, so it must exist or the chained call throws NullPointerException.
        this.setImageFilePath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        this.setItemId(item.getAnsitem());
    }

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.DESCRIBE_PICTURE;
    }

    public void setAudioPromptFilepath(final String audioPromptFilepath) {
        this.audioPromptFilepath = audioPromptFilepath;
    }

    public void setImageFilePath(final String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }
}
