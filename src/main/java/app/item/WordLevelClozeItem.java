/*
 * Holds an audio prompt path and an image path for a word-level cloze item, built either from
 * explicit values or from a TellItem. Its representation, WORD_LEVEL_CLOZE, creates a
 * DrawTextQuestion in the standard container.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TellResource;

public class WordLevelClozeItem extends TestItem {
    private String audioPrompt1Filepath;
    private String imageFilepath;

    public WordLevelClozeItem(Number typeId,
                              Number itemId,
                              String typeName,
                              Number initialTimeout,
                              Number endTimeout,
                              Number maxDuration,
                              String audioPrompt1Filepath,
                              String imageFilepath) {
        super(typeId, itemId, typeName, initialTimeout, endTimeout, maxDuration);

        this.audioPrompt1Filepath = audioPrompt1Filepath;
        this.imageFilepath = imageFilepath;
    }

    public String getAudioPrompt1Filepath() {
        return audioPrompt1Filepath;
    }

    public String getImageFilepath() {
        return imageFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.WORD_LEVEL_CLOZE;
    }

    public WordLevelClozeItem(TellItem tellItem) {
        // The TellItem superclass constructor sets no type name, so getTypeName returns null. It
        // stores maxTime divided by 10 with integer division: 125 becomes 12.
        super(tellItem);
        // Reads the "audio1" audio entry and the "image1" image entry; a null at any step of
        // either chain throws NullPointerException.
        audioPrompt1Filepath = tellItem.getAudioResources().get("audio1")
                .getSystemResource().getExecutionFilePath();
        imageFilepath = tellItem.getImageResources().get("image1")
                .getSystemResource().getExecutionFilePath();
        setItemId(tellItem.getAnsitem());
    }
}
