/*
 * Carries a video resource id and a video path for a calibration instruction screen, and exposes a
 * getter only for the id. Its representation, CALIB_INSTRUCTION, sends it to a
 * VideoInstructionFragment in the full-screen container.
 */
package app.item;

public class CalibInstructionItem extends TestItem {
    private String videoPath;
    private String videoRID;

    public CalibInstructionItem(Number typeId,
                                Number itemId,
                                String typeName,
                                String videoRID,
                                String videoPath) {
        // Timeouts and max duration stay null; only the two video fields are set here.
        super(typeId, itemId, typeName, null, null, null);
        setVideoRID(videoRID);
        setVideoPath(videoPath);
    }

    @Override
    public ItemRepresentation getItemRepresentation() {
        return ItemRepresentation.CALIB_INSTRUCTION;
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
