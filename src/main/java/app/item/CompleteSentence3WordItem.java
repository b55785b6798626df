/*
 * Holds the media paths and texts for a sentence-completion item with three word sets, built
 * either from explicit values or from a TellItem's resource maps. The first constructor hands the
 * six timing and limit values to the superclass and stores the nine strings as given, without
 * checks, so any of them may be null. The second takes every value from the TellItem and treats
 * each resource as required, reading three instruction audios, one video, one image and four text
 * entries. Both constructors fill the fields through the setters, so the getters read the same
 * state either way.
 */
package app.item;

import app.tell.model.TellItem;
import app.tell.model.TextResource;

public class CompleteSentence3WordItem extends TestItem {
    private String imageFilepath;

    private String videoFilepath;
    private String audioInstructions1Filepath;
    private String audioInstructions2Filepath;
    private String audioInstructions3Filepath;
    private String sentenceText;
    private String wordSet1;
    private String wordSet2;
    private String wordSet3;

    /**
     * Arguments map one to one onto fields and nothing is derived; this constructor does not call
     * setItemId, unlike the TellItem constructor.
     */
    public CompleteSentence3WordItem(
            final Number itemTypeId,
            final Number maxTime,
            final String prompt,
            final Number postItemDelay,
            final Number responseLatencyDuration,
            final Number repeatLimit,
            final String audioInstructions1Filepath,
            final String audioInstructions2Filepath,
            final String audioInstructions3Filepath,
            final String videoFilepath,
            final String imageFilepath,
            final String sentenceText,
            final String wordSet1,
            final String wordSet2,
            final String wordSet3) {
        // The first six arguments go to the superclass in declaration order; since several are of
        // the same Number type, swapping two of them would still compile.
        super(itemTypeId, maxTime, prompt, postItemDelay, responseLatencyDuration, repeatLimit);
        this.setAudioInstructions1Filepath(audioInstructions1Filepath);
        this.setAudioInstructions2Filepath(audioInstructions2Filepath);
        this.setAudioInstructions3Filepath(audioInstructions3Filepath);
        this.setVideoFilepath(videoFilepath);
        this.setImageFilepath(imageFilepath);
        this.setSentenceText(sentenceText);
        this.setWordSet1(wordSet1);
        this.setWordSet2(wordSet2);
        this.setWordSet3(wordSet3);
    }

    public String getAudioInstructions1Filepath() {
        return audioInstructions1Filepath;
    }

    public String getAudioInstructions2Filepath() {
        return audioInstructions2Filepath;
    }

    public String getAudioInstructions3Filepath() {
        return audioInstructions3Filepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.COMPLETE_SENTENCE_3WORD;
    }

    public String getSentenceText() {
        return sentenceText;
    }

    public String getVideoFilepath() {
        return videoFilepath;
    }

    public String getWordSet1() {
        return wordSet1;
    }

    public String getWordSet2() {
        return wordSet2;
    }

    public String getWordSet3() {
        return wordSet3;
    }

    public void setAudioInstructions1Filepath(final String audioInstructions1Filepath) {
        this.audioInstructions1Filepath = audioInstructions1Filepath;
    }

    public void setAudioInstructions2Filepath(final String audioInstructions2Filepath) {
        this.audioInstructions2Filepath = audioInstructions2Filepath;
    }

    public void setAudioInstructions3Filepath(final String audioInstructions3Filepath) {
        this.audioInstructions3Filepath = audioInstructions3Filepath;
    }

    public void setImageFilepath(final String imageFilepath) {
        this.imageFilepath = imageFilepath;
    }

    public void setSentenceText(final String sentenceText) {
        this.sentenceText = sentenceText;
    }

    public void setVideoFilepath(final String videoFilepath) {
        this.videoFilepath = videoFilepath;
    }

    public void setWordSet1(final String wordSet1) {
        this.wordSet1 = wordSet1;
    }

    public void setWordSet2(final String wordSet2) {
        this.wordSet2 = wordSet2;
    }

    public void setWordSet3(final String wordSet3) {
        this.wordSet3 = wordSet3;
    }

    /**
     * Every lookup here is unconditional, so each of the keys instructionalAudio1 to 3, video1,
     * image1 and text1 to text4 must be present; a missing one yields null and a
     * NullPointerException from the chained call.
     */
    public CompleteSentence3WordItem(final TellItem item) {
        super(item);
        this.setAudioInstructions1Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        this.setAudioInstructions2Filepath(item.getAudioResources().get("instructionalAudio2").getSystemResource()
                .getExecutionFilePath());
        this.setAudioInstructions3Filepath(item.getAudioResources().get("instructionalAudio3").getSystemResource()
                .getExecutionFilePath());
        this.setVideoFilepath(item.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
        this.setImageFilepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        // text1 supplies the sentence, and text2, text3 and text4 supply word sets 1, 2 and 3, so
        // each key number is one higher than its set number; the entries are cast to TextResource,
        // so any other resource type under these keys throws ClassCastException.
        this.setSentenceText(((TextResource) item.getTextResources().get("text1")).getContent());
        this.setWordSet1(((TextResource) item.getTextResources().get("text2")).getContent());
        this.setWordSet2(((TextResource) item.getTextResources().get("text3")).getContent());
        this.setWordSet3(((TextResource) item.getTextResources().get("text4")).getContent());
        this.setItemId(item.getAnsitem());
    }
}
