/*
 * Holds the audio prompt and video strings for a microphone check, with no getters for them here.
 * Its representation, MIC_CALIBRATION, places a MicCalibrationFragment in the standard container
 * rather than the full-screen one.
 */
package app.item;

/**
 *
 * Recording Checkpoint
 *
 */
public class MicCalibrationItem extends TestItem {

    /**
     * Audio prompt for the microphone check
     */
    private String micCheckAudioPrompt;

    /**
     * Video for the microphone check
     */
    private String micCheckVideo;

    public MicCalibrationItem(Number typeId, Number itemId, String typeName,
                              String micCheckAudioPrompt, String micCheckVideo) {
        // Timing fields are null; the two prompt strings are set afterwards through their setters.
        super(typeId, itemId, typeName, null, null, null);

        setMicCheckAudioPrompt(micCheckAudioPrompt);
        setMicCheckVideo(micCheckVideo);
    }


    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.MIC_CALIBRATION;
    }

    public void setMicCheckAudioPrompt(String micCheckAudioPrompt) {
        this.micCheckAudioPrompt = micCheckAudioPrompt;
    }

    public void setMicCheckVideo(String micCheckVideo) {
        this.micCheckVideo = micCheckVideo;
    }
}
