/*
 * Holds three strings for a volume check: an audio prompt, a video and music, with no getters for
 * them here. Its representation, VOLUME_CALIBRATION, builds a VolumeCalibrationFragment inside the
 * standard container.
 */
package app.item;

/**
 * Volume Calibration Checkpoint
 *
 */
public class VolumeCalibrationItem extends TestItem {

    /**
     * Audio prompt for the volume check
     */
    private String volumeCheckAudioPrompt;

    /**
     * Music for the volume check
     */
    private String volumeCheckMusic;

    /**
     * Video for the volume check
     */
    private String volumeCheckVideo;

    /**
     * The parameter order is prompt, video, music, which differs from the field order; all three
     * are String, so swapped arguments still compile.
     */
    public VolumeCalibrationItem(Number typeId, Number itemId, String typeName,
                                 String volumeCheckAudioPrompt,
                                 String volumeCheckVideo,
                                 String volumeCheckMusic) {
        // Passes null for the three timing values, so getMaxDuration returns null.
        super(typeId, itemId, typeName, null, null, null);
        setVolumeCheckAudioPrompt(volumeCheckAudioPrompt);
        setVolumeCheckVideo(volumeCheckVideo);
        setVolumeCheckMusic(volumeCheckMusic);
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.VOLUME_CALIBRATION;
    }

    public void setVolumeCheckAudioPrompt(String volumeCheckAudioPrompt) {
        this.volumeCheckAudioPrompt = volumeCheckAudioPrompt;
    }

    public void setVolumeCheckMusic(String volumeCheckMusic) {
        this.volumeCheckMusic = volumeCheckMusic;
    }

    public void setVolumeCheckVideo(String volumeCheckVideo) {
        this.volumeCheckVideo = volumeCheckVideo;
    }
}
