/*
 * Builds a move-text item from a TellItem, keeping the required instructionalAudio1 path and an
 * optional sentence from text1, and uses the ansitem value as the id.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;

public class MoveTextItem extends TestItem {
    private String audioPromptFilepath;
    private String sentenceText;

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.MOVE_TEXT;
    }

    public String getSentenceText() {
        return sentenceText;
    }

    public void setAudioPromptFilepath(final String audioPromptFilepath) {
        this.audioPromptFilepath = audioPromptFilepath;
    }

    public void setSentenceText(final String sentenceText) {
        this.sentenceText = sentenceText;
    }

    public MoveTextItem(final TellItem item) {
        super(item);
        this.setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        // Only the emptiness of the text map is checked, so a non-empty map must hold text1 as a
        // TextResource, or get returns null and getContent throws.
        if (item.getTextResources().size() > 0) this.setSentenceText(((TextResource) item.getTextResources().get("text1")).getContent());
        this.setItemId(item.getAnsitem());
    }
}
