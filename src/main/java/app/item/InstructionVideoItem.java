/*
 * Carries a video resource id and path for an instruction video. Its representation,
 * INSTRUCTION_VIDEO, builds a VideoIntroFragment in the full-screen container, unlike
 * CALIB_INSTRUCTION, which uses VideoInstructionFragment.
 */
package app.item;

/**
 * Instructional video item
 *
 */
public class InstructionVideoItem extends TestItem {
    private String videoPath;
    private String videoRID;

    public InstructionVideoItem(Number typeId, Number itemId, String typeName,
                                String videoRID, String videoPath) {
        // No timing values are given, so all three remain null.
        super(typeId, itemId, typeName, null, null, null);
        setVideoRID(videoRID);
        setVideoPath(videoPath);
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.INSTRUCTION_VIDEO;
    }

    public String getVideoRID() {
        return videoRID;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoRID(String videoRID) {
        this.videoRID = videoRID;
    }
}
