/*
 * Builds a letter-sound item from a TellItem: the audio1 path is required, the word set comes from
 * text1 when the text map is non-empty, and multiple touches start disabled.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;

public class LetterSoundItem extends TestItem {
    private String audioPromptFilepath;
    private String wordSet;
    private boolean allowMultipleTouches;

    public LetterSoundItem(TellItem item) {
        super(item);
        // The prompt comes from the audio1 key; a missing entry makes get return null and the
        // chained call throw NullPointerException.
        this.setAudioPromptFilepath(item.getAudioResources().get("audio1").getSystemResource().getExecutionFilePath());
        // A non-empty text map must contain text1, otherwise get returns null and getContent
        // throws.
        if (item.getTextResources().size() > 0) this.setWordSet(((TextResource) item.getTextResources().get("text1")).getContent());
        this.setAllowMultipleTouches(false);
        this.setItemId(item.getAnsitem());
    }

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.LETTER_SOUND_CORRESPONDENCE;
    }

    public String getWordSet() {
        return wordSet;
    }

    public void setAllowMultipleTouches(boolean allowMultipleTouches) {
        this.allowMultipleTouches = allowMultipleTouches;
    }

    public void setAudioPromptFilepath(String audioPromptFilepath) {
        this.audioPromptFilepath = audioPromptFilepath;
    }

    public void setWordSet(String wordSet) {
        this.wordSet = wordSet;
    }

}
