/*
 * Base class for test responses. It holds timing, ids, a file extension, a sequence number and a
 * completion reason, formats dates, and escapes text for XML. Subclasses call super.writeToParcel
 * and super(Parcel) first and then append their own fields, so the base field order here fixes the
 * start of every subclass parcel. The completion reason crosses the parcel as its enum name and
 * reaches XML through a static map to short strings.
 */
package com.evsara.mdt.test.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

// Super class for all Response classes
public class Response implements Parcelable {
    private CompletionReason completionReason;
    private Date startDate;
    private Date endDate;
    private Number groupId;
    private Number itemId;
    private String extension;
    private Number itemType;
    private Number seq;
    public enum CompletionReason { RESPONSE_USER_NEXT, RESPONSE_SYSTEM_NEXT,RESPONSE_USER_ANSWER}
    /**
     * Filled once in the static block below; get returns null for any key not in it, including
     * null.
     */
    private static HashMap<CompletionReason,String> completionReasonMap = new HashMap<>();
    static {
        completionReasonMap.put(CompletionReason.RESPONSE_SYSTEM_NEXT, "SYSTEM_NEXT");
        completionReasonMap.put(CompletionReason.RESPONSE_USER_NEXT, "USER_NEXT");
        completionReasonMap.put(CompletionReason.RESPONSE_USER_ANSWER, "USER_ANSWER");
    }

    /**
     * Defaults the reason to SYSTEM_NEXT, but unlike the no-argument constructor it leaves seq
     * null.
     */
    public Response(Number itemType, Number itemId) {
        this.setItemType(itemType);
        this.setItemId(itemId);
        this.setCompletionReason(CompletionReason.RESPONSE_SYSTEM_NEXT);
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone. The output has
     * millisecond precision and a numeric zone offset such as -0800.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat();
        String fmt = "yyyy-MM-dd HH:mm:ss.SSS ZZZ";
        dateFormatter.applyPattern(fmt);
        return dateFormatter.format(date);
    }

    public String completionReasonString(){
        return this.completionReasonTypeEnumToString(this.getCompletionReason());
    }

    public String completionReasonTypeEnumToString(CompletionReason type){
        return completionReasonMap.get(type);
    }

    /**
     * In SimpleDateFormat, a year pattern of any length other than two is not truncated, so "yyy"
     * prints the full year.
     */
    public static String formatDemographicDate(Date date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat();
        String fmt = "EEE MMM dd HH:mm:ss zzz yyy";
        dateFormatter.applyPattern(fmt);
        return dateFormatter.format(date);
    }

    /**
     * The ampersand is replaced first so that the entities added later are not escaped again. For
     * example, a&b becomes a&amp;b and a<b becomes a&lt;b.
     */
    public static String htmlEntityEncode(String value){
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&apos;").
                replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CompletionReason getCompletionReason() {
        return completionReason;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getExtension() {
        return extension;
    }

    public Number getGroupId() {
        return groupId;
    }

    public Number getItemId() {
        return itemId;
    }

    public Number getItemType() {
        return itemType;
    }

    public Number getSeq() {
        return seq;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setCompletionReason(CompletionReason completionReason) {
        this.completionReason = completionReason;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGroupId(Number groupId) {
        this.groupId = groupId;
    }

    public void setItemId(Number itemId) {
        this.itemId = itemId;
    }

    public void setItemType(Number itemType) {
        this.itemType = itemType;
    }

    public void setSeq(Number seq) {
        this.seq = seq;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
	public String toString() {
		return "Response{" +
				"extension='" + extension + '\'' +
				", completionReason=" + completionReason +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", itemType=" + itemType +
				", itemId=" + itemId +
				", groupId=" + groupId +
				", seq=" + seq +
				'}';
	}


    //CHECKSTYLE:OFF
    public String toXML() {
        return "<response itemTypeId='565' itemId='695' itemType='TELLTouchResponse' completionReason='USER_NEXT' startTime='2016-02-25 16:24:59.089 -0800' endTime='2016-02-25 16:25:01.140 -0800'>\n  <touches>\n  </touches>\n</response>\n";
    }
    //CHECKSTYLE:ON

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Response(Parcel). Dates and Numbers go as
        // Serializable, so nulls and the concrete Number type come back as written.
        dest.writeString(extension);
        // Stored by enum name, with a null reason kept as a null string.
        dest.writeString(completionReason == null ? null : completionReason.name());
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeSerializable(itemType);
        dest.writeSerializable(itemId);
        dest.writeSerializable(groupId);
        dest.writeSerializable(seq);
    }

	public Response() {
		// Only this constructor starts seq at 1.
		setSeq(1);
	}

    public Response(Parcel in) {
        String temp;
        this.extension = in.readString();
        temp = in.readString();
        // valueOf throws IllegalArgumentException if the parcel holds a name that is not one of
        // the enum's constants.
        this.completionReason = temp == null ? null : CompletionReason.valueOf(temp);
        this.startDate = (Date) in.readSerializable();
        this.endDate = (Date) in.readSerializable();
        this.itemType = (Number) in.readSerializable();
        this.itemId = (Number) in.readSerializable();
        this.groupId = (Number) in.readSerializable();
        this.seq = (Number) in.readSerializable();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        public Response [] newArray(int size) {
            return new Response[size];
        }
    };
}
