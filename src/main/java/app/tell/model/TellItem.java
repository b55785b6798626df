/*
 * Models one test item with image, video, audio and text resource maps keyed by string, timing
 * values and nested subitems. getResources flattens the item's image, video and audio resources,
 * and those of every subitem at any depth, into one new list. As a side effect it replaces any
 * null map or subitem list with an empty one, so after a call those getters no longer return null.
 */
package app.tell.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TellItem {
    private Integer ansitem;
    private Map<String, TellResource> audioResources;
    private Integer endTime;
    private Integer group;
    private Map<String, TellResource> imageResources;
    /**
     * Gson reads this field from the serialized name "initTime".
     */
    @SerializedName("initTime")
    private Integer initialTime;
    private Integer itemType;
    private Integer maxTime;
    private Integer seq;
    /**
     * Gson reads subitems from "sub"; each is a full TellItem, so nesting can go to any depth.
     */
    @SerializedName("sub")
    private List<TellItem> subItems;
    private Map<String, TellResource> textResources;
    private String type;
    private Map<String, TellResource> videoResources;

    public Integer getAnsitem() {
        return this.ansitem;
    }

    public Map<String, TellResource> getAudioResources() {
        return this.audioResources;
    }

    public Integer getEndTime() {
        return this.endTime;
    }

    public Integer getGroup() {
        return this.group;
    }

    public Map<String, TellResource> getImageResources() {
        return this.imageResources;
    }

    public Integer getInitialTime() {
        return this.initialTime;
    }

    public Integer getItemType() {
        return this.itemType;
    }

    public Integer getMaxTime() {
        return this.maxTime;
    }

    public List<TellResource> getResources() {
        // Order is images, then video, then audio, then each subitem's own list in turn; an item
        // with two images, one video and a subitem holding one audio yields [image, image, video,
        // audio]. Within one map the order follows its values() iteration.
        ArrayList<TellResource> arrayList = new ArrayList<>();
        if (getImageResources() == null) {
            this.imageResources = new HashMap();
        }
        if (getVideoResources() == null) {
            this.videoResources = new HashMap();
        }
        if (getAudioResources() == null) {
            this.audioResources = new HashMap();
        }
        // Text resources are given an empty map like the others but are never added to the
        // returned list.
        if (getTextResources() == null) {
            this.textResources = new HashMap();
        }
        if (getSubItems() == null) {
            this.subItems = new ArrayList();
        }
        arrayList.addAll(getImageResources().values());
        arrayList.addAll(getVideoResources().values());
        arrayList.addAll(getAudioResources().values());
        for (TellItem tellItem : getSubItems()) {
            // The recursive call also fills in nulls on each subitem.
            arrayList.addAll(tellItem.getResources());
        }
        return arrayList;
    }

    public Integer getSeq() {
        return this.seq;
    }

    public List<TellItem> getSubItems() {
        return this.subItems;
    }

    public Map<String, TellResource> getTextResources() {
        return this.textResources;
    }

    public String getType() {
        return this.type;
    }

    public Map<String, TellResource> getVideoResources() {
        return this.videoResources;
    }

    public void setAudioResources(Map<String, TellResource> map) {
        this.audioResources = map;
    }

    public void setGroup(Integer number) {
        this.group = number;
    }

    public void setImageResources(Map<String, TellResource> map) {
        this.imageResources = map;
    }

    public void setItemType(Integer number) {
        this.itemType = number;
    }

    public void setSubItems(List<TellItem> list) {
        this.subItems = list;
    }

    public void setTextResources(Map<String, TellResource> map) {
        this.textResources = map;
    }

    public void setVideoResources(Map<String, TellResource> map) {
        this.videoResources = map;
    }

    @Override
    public String toString() {
        // Fields are passed as they are, so unset ones print as "null", and subitems print through
        // their own toString, nested.
        return String.format("TELLItem with Resources: %s %s %s %s, SubItems: %s, Ansitem: %s Seq: %s, Timeouts: %s %s %s, Type: %s", this.videoResources, this.audioResources, this.imageResources, this.textResources, this.subItems, this.ansitem, getSeq(), getMaxTime(), getInitialTime(), getEndTime(), getType());
    }
}
