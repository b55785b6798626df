/*
 * Turns a TellItem into an audio-response test item by reading execution file paths for its
 * instruction audio, prompt audio and optional image, plus optional text, from the item's resource
 * maps. The constructor runs once. The superclass consumes the item first, then each resource is
 * looked up by key and stored through its setter, and finally the ansitem value becomes the item
 * id. Only the instruction audio has a fallback; the prompt audio is required.
 */
package app.item;

import app.tell.model.ActiveFrameResource;
import app.tell.model.TellItem;
import app.tell.model.TextResource;
import com.evsara.mdt.logger.Logger;

public class AudioResponseItem extends TestItem {

    private String imageFilepath;
    private String audioPromptFilepath;
    private String audioInstructionFilePath;
    private String itemText;

    public AudioResponseItem(TellItem item) {
        super(item);
        // When the item has no instructionalAudio1 entry, the path comes from a fixed resource of
        // the system test resource manager instead, and a warning logs the path that was chosen.
        if (item.getAudioResources().get("instructionalAudio1") != null) this.setAudioInstructionFilePath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        else {
            // Fall back to the instruction audio from the system test resources
            this.setAudioInstructionFilePath(com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().getResource("MInBfh5EwOZZBU-mpdlnJ7KtPdk.")
                    .getExecutionFilePath());
            Logger.log(Logger.warn, "HACK: changed audio Instruction Path: %@ by manually loading 8FBdVWkin9Y0IpZC9v32sQReKgk.",
                    getAudioInstructionFilePath());
        }
        // audio1 is required: a missing entry makes get return null and the chained call throw
        // NullPointerException, which aborts construction.
        this.setAudioPromptFilepath(item.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
        Logger.log(Logger.debug, "Audio Prompt Path: %@", getAudioPromptFilepath());
        if (item.getTextResources().get("text1") != null) this.setItemText(((TextResource) item.getTextResources().get("text1")).getContent());
        if (item.getImageResources().get("image1") != null) this.setImageFilepath(((ActiveFrameResource) item.getImageResources().get("image1")).getSystemResource()
                .getExecutionFilePath());
        this.setItemId(item.getAnsitem());
    }

    public String getAudioInstructionFilePath() {
        return audioInstructionFilePath;
    }

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.AUDIO_RESPONSE;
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
