/*
 * Describes one test section: its items, item and question counts, description, response type and
 * grouping numbers. The counts are stored apart from the items list and are never derived from it,
 * so getNumItems returns whatever setItemCount last stored.
 */
package app.tell.model;

import com.evsara.mdt.logger.Logger;

import java.util.List;

public class TellSection {
    private Integer group;
    private String instructionRid;
    private int itemCount;
    private Integer itemType;
    private List<TellItem> items;
    private int questionCount;
    private String responseType;
    private String sectionDescription;
    private Integer seq;

    public Integer getGroup() {
        return this.group;
    }

    public String getInstructionRid() {
        return this.instructionRid;
    }

    public Integer getItemType() {
        return this.itemType;
    }

    /**
     * Raw List type: the setter accepts any list, so element types are not checked when stored.
     */
    public List getItems() {
        return this.items;
    }

    public int getNumItems() {
        return this.itemCount;
    }

    public int getNumQuestions() {
        // Logs the count at debug level on every call.
        Logger.log(Logger.debug, "I have this many questions: {}", Integer.valueOf(this.questionCount));
        return this.questionCount;
    }

    public String getSectionDescription() {
        return this.sectionDescription;
    }

    public Integer getSeq() {
        return this.seq;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItems(List list) {
        this.items = list;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setSectionDescription(String sectionDescription) {
        this.sectionDescription = sectionDescription;
    }

    @Override
    public String toString() {
        // Output starts with two carriage returns and uses them as separators; responseType has no
        // accessor, so this is the only place it appears.
        return String.format("\r\rSection \rItems: %s Description: %s TELLResponse Type: %s and nums: %s %s %s %d %d", this.items, this.sectionDescription, this.responseType, this.itemType, this.seq, this.group, Integer.valueOf(this.itemCount), Integer.valueOf(this.questionCount));
    }
}
