/*
 * Builds a listen-watch-explain item from a TellItem that carries at least two sub items. The
 * parent supplies the instruction audio, video and image, while sub items 0 and 1 each supply an
 * audio prompt and a time limit. The first limit becomes the maximum duration and the second the
 * comprehension-question timeout, each a tenth of that sub item's maximum time. Every sub item's
 * ansitem value is also collected in order, alongside the parent's own value, which becomes the
 * item id.
 */
package app.item;

import app.tell.model.TellItem;
import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;

public class ListenWatchExplainItem extends TestItem {

    private String videoFilepath;
    private String imageFilepath;
    private String audioInstructions1Filepath;
    private String audioInstructions2Filepath;
    private String audioPrompt1Filepath;
    private String audioPrompt2Filepath;
    private Number compQTimeout;

    private ArrayList<Number> ansitemIDs;

    public ListenWatchExplainItem(final TellItem item) {

        super(item);

        // The parent's instructionalAudio1 entry is stored as the second instruction path.
        this.setAudioInstructions2Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        // Sub items are addressed by position, so fewer than two makes get(1) throw
        // IndexOutOfBoundsException; each of these sub items must also hold an audio1 entry.
        this.setAudioPrompt1Filepath(item.getSubItems().get(0).getAudioResources().get("audio1").getSystemResource()
                .getExecutionFilePath());
        this.setAudioPrompt2Filepath(item.getSubItems().get(1).getAudioResources().get("audio1").getSystemResource()
                .getExecutionFilePath());
        this.setVideoFilepath(item.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
        // Integer division truncates: a sub item maxTime of 600 gives 60, and 45 gives 4.
        this.setMaxDuration(item.getSubItems().get(0).getMaxTime().intValue() / 10);
        this.setCompQTimeout(item.getSubItems().get(1).getMaxTime().intValue() / 10);
        this.setImageFilepath(item.getImageResources().get("image1").getSystemResource().getExecutionFilePath());
        this.setItemId(item.getAnsitem());

        // Collect the ansitem IDs of all sub items
        this.ansitemIDs = new ArrayList<>();
        // The list keeps sub item order and includes any sub items beyond the first two;
        // getAnsitemIDs returns this same list, so changes made by a caller are seen here.
        for (int i = 0; i < item.getSubItems().size(); i++) {
            Logger.log(Logger.debug, "Ansitem ID {}: {}", i, item.getSubItems().get(i).getAnsitem());
            ansitemIDs.add(item.getSubItems().get(i).getAnsitem());
        }

    }

    public ArrayList<Number> getAnsitemIDs() {
        return ansitemIDs;
    }

    public String getAudioInstructions1Filepath() {
        return audioInstructions1Filepath;
    }

    public String getAudioInstructions2Filepath() {
        return audioInstructions2Filepath;
    }

    public String getAudioPrompt1Filepath() {
        return audioPrompt1Filepath;
    }

    public String getAudioPrompt2Filepath() {
        return audioPrompt2Filepath;
    }

    public Number getCompQTimeout() {
        return compQTimeout;
    }

    public String getImageFilepath() {
        return imageFilepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.LISTEN_WATCH_EXPLAIN;
    }

    public String getVideoFilepath() {
        return videoFilepath;
    }

    public void setAudioInstructions2Filepath(String audioInstructions2Filepath) {
        this.audioInstructions2Filepath = audioInstructions2Filepath;
    }

    public void setAudioPrompt1Filepath(String audioPrompt1Filepath) {
        this.audioPrompt1Filepath = audioPrompt1Filepath;
    }

    public void setAudioPrompt2Filepath(String audioPrompt2Filepath) {
        this.audioPrompt2Filepath = audioPrompt2Filepath;
    }

    public void setCompQTimeout(final Number compQTimeout) {
        this.compQTimeout = compQTimeout;
    }

    public void setImageFilepath(final String imageFilepath) {
        this.imageFilepath = imageFilepath;
    }

    public void setVideoFilepath(String videoFilepath) {
        this.videoFilepath = videoFilepath;
    }
}
