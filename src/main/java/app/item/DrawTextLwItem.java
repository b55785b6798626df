/*
 * Builds a drawing item from a TellItem by storing the execution paths of its audio1 and image1
 * resources and taking the ansitem value as the item id.
 */
package app.item;

import app.tell.model.TellItem;

public class DrawTextLwItem extends TestItem {

    private String audioPrompt1Filepath;
    private String imageFilepath;

    public DrawTextLwItem(TellItem item) {
        super(item);
        // Neither lookup is guarded, so audio1 and image1 must both exist in their maps or the
        // chained call throws NullPointerException.
        this.setAudioPrompt1Filepath(item.getAudioResources().get("audio1").getSystemResource()
                .getExecutionFilePath());
        this.setImageFilepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        this.setItemId(item.getAnsitem());
    }

    public String getAudioPrompt1Filepath() {
        return audioPrompt1Filepath;
    }

    public String getImageFilepath() {
        return imageFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.DRAW_TEXT_LW;
    }

    public void setAudioPrompt1Filepath(String audioPrompt1Filepath) {
        this.audioPrompt1Filepath = audioPrompt1Filepath;
    }

    public void setImageFilepath(String imageFilepath) {
        this.imageFilepath = imageFilepath;
    }

}
