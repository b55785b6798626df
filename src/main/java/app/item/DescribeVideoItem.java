/*
 * Builds a video-description item from a TellItem: three instruction audio paths and one video
 * path, all required, plus a post-video timeout derived from the item's maximum time. The values
 * are logged at trace level only after they are set, so the log shows the stored paths. The
 * ansitem value becomes the item id last.
 */
package app.item;

import app.tell.model.TellItem;
import com.evsara.mdt.logger.Logger;

public class DescribeVideoItem extends TestItem {

    private String videoFilepath;
    private String audioPrompt1Filepath;
    private String audioPrompt2Filepath;
    private String audioPrompt3Filepath;
    private Number postVideoTimeout;

    public DescribeVideoItem(TellItem item) {
        super(item);
        // Each of instructionalAudio1 to 3 and video1 must be present; a missing key makes get
        // return null and the chained call throw NullPointerException.
        this.setAudioPrompt1Filepath(item.getAudioResources().get("instructionalAudio1").getSystemResource()
                .getExecutionFilePath());
        this.setAudioPrompt2Filepath(item.getAudioResources().get("instructionalAudio2").getSystemResource()
                .getExecutionFilePath());
        this.setAudioPrompt3Filepath(item.getAudioResources().get("instructionalAudio3").getSystemResource()
                .getExecutionFilePath());
        this.setVideoFilepath(item.getVideoResources().get("video1").getSystemResource().getExecutionFilePath());
        // The timeout is a tenth of the maximum time using integer division, which drops the
        // remainder: a maxTime of 305 gives 30, and any value under 10 gives 0. intValue first
        // truncates a fractional Number, so 29.9 becomes 29 and then 2.
        this.setPostVideoTimeout(item.getMaxTime().intValue() / 10);
        Logger.log(Logger.trace, "2051 prompts\n %@ \n %@ \n %@ \n %@", this.getAudioPrompt1Filepath(), this
                .getAudioPrompt2Filepath(), this.getAudioPrompt3Filepath(), this.getVideoFilepath());
        this.setItemId(item.getAnsitem());
    }

    public String getAudioPrompt1Filepath() {
        return audioPrompt1Filepath;
    }

    public String getAudioPrompt2Filepath() {
        return audioPrompt2Filepath;
    }

    public String getAudioPrompt3Filepath() {
        return audioPrompt3Filepath;
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.DESCRIBE_VIDEO;
    }

    public Number getPostVideoTimeout() {
        return postVideoTimeout;
    }

    public String getVideoFilepath() {
        return videoFilepath;
    }

    public void setAudioPrompt1Filepath(String audioPrompt1Filepath) {
        this.audioPrompt1Filepath = audioPrompt1Filepath;
    }

    public void setAudioPrompt2Filepath(String audioPrompt2Filepath) {
        this.audioPrompt2Filepath = audioPrompt2Filepath;
    }

    public void setAudioPrompt3Filepath(String audioPrompt3Filepath) {
        this.audioPrompt3Filepath = audioPrompt3Filepath;
    }

    public void setPostVideoTimeout(Number postVideoTimeout) {
        this.postVideoTimeout = postVideoTimeout;
    }

    public void setVideoFilepath(String videoFilepath) {
        this.videoFilepath = videoFilepath;
    }
}
