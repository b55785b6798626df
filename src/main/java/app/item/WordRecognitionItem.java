/*
 * Holds a word set string, an audio prompt path and a multiple-touch flag for a word recognition
 * item, built from explicit values or from a TellItem. Its representation, WORD_RECOGNITION,
 * creates a WordRecognitionQuestion in the standard container.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;
import app.tell.model.TellResource;

public class WordRecognitionItem extends TestItem {
    private String audioPromptFilepath;

    /**
     * The set of words to display
     */
    private String wordSet;

    /**
     * Whether multiple words in the word set can be touched.
     */
    private boolean allowMultipleTouches;

    public WordRecognitionItem(Number typeId,
                              Number itemId,
                              String typeName,
                              Number initialTimeout,
                              Number endTimeout,
                              Number maxDuration,
                              String wordSet,
                              String audioPromptFilepath,
                              boolean allowMultipleTouches) {
        // Timing values are forwarded to TestItem unchanged; unlike the TellItem path, no division
        // by 10 is applied to maxDuration here.
        super(typeId, itemId, typeName, initialTimeout, endTimeout, maxDuration);
        this.wordSet = wordSet;
        this.audioPromptFilepath = audioPromptFilepath;
        this.allowMultipleTouches = allowMultipleTouches;
    }

    public String getAudioPromptFilepath() {
        return audioPromptFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.WORD_RECOGNITION;
    }

    public String getWordSet() {
        return wordSet;
    }

    public WordRecognitionItem(TellItem tellItem) {
        // Leaves the type name null and stores maxTime divided by 10, as the TellItem superclass
        // constructor does.
        super(tellItem);
        // Reads the "audio1" entry's execution file path; a null anywhere in the chain throws
        // NullPointerException.
        audioPromptFilepath = tellItem.getAudioResources().get("audio1")
                .getSystemResource().getExecutionFilePath();
        // The "text1" entry is cast to TextResource to read its content; an entry of another type
        // throws ClassCastException.
        wordSet = ((TextResource) tellItem.getTextResources().get("text1")).getContent();
        // Items built from a TellItem always disallow multiple touches; only the explicit
        // constructor can set the flag to true.
        allowMultipleTouches = false;
        setItemId(tellItem.getAnsitem());
    }
}
