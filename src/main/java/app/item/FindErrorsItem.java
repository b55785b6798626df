/*
 * Builds an error-finding item from a TellItem. It stores the required instructionalAudio1 path,
 * an optional sentence from text1, and a multiple-touch flag that the constructor always sets to
 * false.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;

public class FindErrorsItem extends TestItem {
    private String audioPromptFilepath;
    private String sentenceText;
    private boolean allowMultipleTouches;

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.FIND_ERRORS;
    }

    public String getSentenceText() {
        return sentenceText;
    }

    public boolean isAllowMultipleTouches() {
        return allowMultipleTouches;
    }

    public void setAllowMultipleTouches(boolean allowMultipleTouches) {
        this.allowMultipleTouches = allowMultipleTouches;
    }

    public void setAudioPromptFilepath(final String audioPromptFilepath) {
        this.audioPromptFilepath = audioPromptFilepath;
    }

    public void setSentenceText(final String sentenceText) {
        this.sentenceText = sentenceText;
    }

    public FindErrorsItem(TellItem item) {
        super(item);
        this.setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        // The guard checks only that the text map is non-empty, so a non-empty map must hold text1
        // as a TextResource; an empty map leaves the sentence null.
        if (item.getTextResources().size() > 0) this.setSentenceText(((TextResource) item.getTextResources().get("text1")).getContent());
        // Setting false here matches the boolean default; callers can turn the flag on afterwards
        // through the setter.
        this.setAllowMultipleTouches(false);
        this.setItemId(item.getAnsitem());
    }
}
