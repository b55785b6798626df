/*
 * Root of a test, extending TestRepresentation with a grade band, instruction and calibration
 * video ids, a flat resource list, instruction resources and sections. Gson annotations map the
 * short serialized names "res" and "sec" and the video id names to these fields. numOfSections is
 * a count kept next to the sections list, updated by setSections.
 */
package app.tell.model;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.representation.TestRepresentation;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class TellTest extends TestRepresentation {
    private String gradeBand;
    private Map instResources;
    @SerializedName("OverallVideoRid")
    private String instructionRid;
    /**
     * CalibrationVideo2Rid fills micCalibVidRid while CalibrationVideo1Rid below fills
     * volCalibVidRid, so the Java names do not follow the numbers.
     */
    @SerializedName("CalibrationVideo2Rid")
    private String micCalibVidRid;
    private Integer numOfSections;
    @SerializedName("res")
    private List<TellResource> resources;
    @SerializedName("sec")
    private List<TellSection> sections;
    @SerializedName("CalibrationVideo1Rid")
    private String volCalibVidRid;

    public String getGradeBand() {
        return this.gradeBand;
    }

    public Map getInstResources() {
        return this.instResources;
    }

    public String getInstructionRid() {
        return this.instructionRid;
    }

    public String getMicCalibVidRid() {
        return this.micCalibVidRid;
    }

    public Integer getNumOfSections() {
        return this.numOfSections;
    }

    public List<TellResource> getResources() {
        return this.resources;
    }

    public List<TellSection> getSections() {
        return this.sections;
    }

    public String getVolCalibVidRid() {
        return this.volCalibVidRid;
    }

    public void setInstResources(Map map) {
        this.instResources = map;
    }

    public void setResources(List list) {
        this.resources = list;
    }

    /**
     * The count follows the new list: four sections give numOfSections 4. Gson sets fields
     * directly without calling this setter, so after parsing the count is whatever the data held.
     */
    public void setSections(List list) {
        this.sections = list;
        Logger.log(Logger.info, "Setting sections");
        // A null list is assigned first and then fails here with NullPointerException.
        this.numOfSections = Integer.valueOf(list.size());
    }

    @Override
    public String toString() {
        return String.format("Test Resources: %s Sections: %s Instructional Resources:%s", getResources(), getSections(), getInstResources());
    }
}
