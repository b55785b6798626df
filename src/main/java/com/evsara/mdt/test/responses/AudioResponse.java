/*
 * Records one spoken answer as a Response whose XML names an audio file instead of holding the
 * answer itself. The file name is built from the group id, the item id and an extension chosen by
 * ExecutionDetour.isAudioTypeAU(). Building the name also stores that extension in the inherited
 * field. The audio path travels through a Parcel after the base fields.
 */
package com.evsara.mdt.test.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.evsara.mdt.test.ExecutionDetour;

public class AudioResponse extends Response {
    private String audioFilepath;

    /**
     * Each call overwrites the inherited extension, so getExtension() matches the current audio
     * type only after this has run. For example, group 3, item 12 and the wav type give
     * "3.12.wav".
     */
    public String audioFilename(){
        setExtension(getAudioExtension());
        return String.format("%s.%s.%s", this.getGroupId(), this.getItemId(), this.getExtension());
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getAudioExtension() {
        if (ExecutionDetour.isAudioTypeAU()) {
            return "au";
        } else {
            return "wav";
        }
    }

    public String getAudioFilepath() {
        return this.audioFilepath;
    }

    public void setAudioFilepath(final String audioFilepath) {
        this.audioFilepath = audioFilepath;
    }

    @Override
    public String toXML() {
        final StringBuilder result = new StringBuilder();
        // Both start and end dates pass through Response.formatDate, so they need to be set before
        // XML is built.
        result.append(String.format("<response itemTypeId='%s' itemId='%s' itemType='TELLAudioResponse' completionReason='%s' startTime='%s' endTime='%s'>\n", this.getGroupId(), this.getItemId(), this.completionReasonString(), Response.formatDate(this.getStartDate()), Response.formatDate(this.getEndDate())));
        result.append(String.format("  <filename>%s</filename>\n", audioFilename()));
        result.append("</response>\n");
        return result.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must come after super.writeToParcel, matching the order in which the Parcel constructor
        // reads fields back.
        dest.writeString(audioFilepath);
    }

    public AudioResponse() {
        super();
    }

    public AudioResponse(Parcel in) {
        super(in);
        // Read after super(in) has consumed the base fields, in the same order they were written.
        audioFilepath = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AudioResponse createFromParcel(Parcel in) {
            return new AudioResponse(in);
        }

        public AudioResponse [] newArray(int size) {
            return new AudioResponse[size];
        }
    };
}
