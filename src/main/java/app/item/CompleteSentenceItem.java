/*
 * Builds a sentence-completion item from a TellItem, keeping one prompt audio path, an optional
 * sentence and an optional image path, and uses the ansitem value as its id.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;

public class CompleteSentenceItem extends TestItem {
    private String audioPromptFilepath;
    private String imageFilePath;
    private String sentenceText;

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.COMPLETE_SENTENCE;
    }

    public String getSentenceText() {
        return sentenceText;
    }

    public void setAudioPromptFilepath(final String audioPromptFilepath) {
        this.audioPromptFilepath = audioPromptFilepath;
    }

    public void setImageFilePath(final String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public void setSentenceText(final String sentenceText) {
        this.sentenceText = sentenceText;
    }

    public CompleteSentenceItem(TellItem item) {
        super(item);
        // The prompt audio is read from the instructionalAudio1 entry and is required; a missing
        // entry makes the chained call throw NullPointerException.
        this.setAudioPromptFilepath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        // The text and image guards test only whether each map is empty, so a non-empty map must
        // hold text1 or image1 respectively; an empty map leaves the field null.
        if (item.getTextResources().size() > 0) this.setSentenceText(((TextResource) item.getTextResources().get("text1")).getContent());
        if (item.getImageResources().size() > 0) this
                .setImageFilePath(item.getImageResources().get("image1").getSystemResource()
                        .getExecutionFilePath());
        this.setItemId(item.getAnsitem());
    }

}
