/*
 * Builds an object-naming item from a TellItem by storing its instructionalAudio1 and image1
 * execution paths and using the ansitem value as the item id.
 */
package app.item;

import app.tell.model.TellItem;

public class NameObjectItem extends TestItem {
    private String audioPromptFilepath;

    private String imageFilepath;

    public NameObjectItem(TellItem item) {
        super(item);
        // Neither lookup is guarded, so both keys must be present in their maps; a missing one
        // makes get return null and the chained getSystemResource call throw NullPointerException.
        this.setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        this.setImageFilepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        this.setItemId(item.getAnsitem());
    }

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    public String getImageFilepath() {
        return imageFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.NAME_OBJECT;
    }

    public void setAudioPromptFilepath(final String audioPromptFilepath) {
        this.audioPromptFilepath = audioPromptFilepath;
    }

    public void setImageFilepath(final String imageFilepath) {
        this.imageFilepath = imageFilepath;
    }
}
