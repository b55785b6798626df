/*
 * Builds a speaking item from a TellItem. The instruction and prompt audio paths are required,
 * while the item text and image path are read only when their maps are non-empty. Both audio paths
 * are logged at debug level right after they are set, and the ansitem value becomes the item id.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;
import com.evsara.mdt.logger.Logger;

public class SpeakingItem extends TestItem {
    private String imageFilepath;
    private String audioPromptFilepath;
    private String audioInstructionFilePath;
    private String itemText;

    public SpeakingItem(TellItem item) {
        super(item);
        // There is no fallback here: a missing instructionalAudio1 or audio1 entry makes the
        // chained call throw NullPointerException.
        this.setAudioInstructionFilePath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        Logger.log(Logger.debug, "Audio Instruction Path: %@", getAudioInstructionFilePath());
        this.setAudioPromptFilepath(item.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
        Logger.log(Logger.debug, "Audio Prompt Path: %@", getAudioPromptFilepath());
        // These guards test only whether each map is empty, so a non-empty text or image map must
        // contain text1 or image1; an empty one leaves the field null.
        if (item.getTextResources().size() > 0) this.setItemText(((TextResource) item.getTextResources().get("text1")).getContent());
        if (item.getImageResources().size() > 0) this.setImageFilepath(item.getImageResources().get("image1").getSystemResource()
                .getExecutionFilePath());
        this.setItemId(item.getAnsitem());
    }

    public String getAudioInstructionFilePath() {
        return audioInstructionFilePath;
    }

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    public String getImageFilepath() {
        return imageFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.ACT_BY_SPEAKING;
    }

    public void setAudioInstructionFilePath(String audioInstructionFilePath) {
        this.audioInstructionFilePath = audioInstructionFilePath;
    }

    public void setAudioPromptFilepath(String audioPromptFilepath) {
        this.audioPromptFilepath = audioPromptFilepath;
    }

    public void setImageFilepath(String imageFilepath) {
        this.imageFilepath = imageFilepath;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

}
