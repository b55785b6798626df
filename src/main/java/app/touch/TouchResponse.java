/*
 * Records a set of screen touches as a Response; each TouchData holds a time, a point and an
 * object name. toXML writes one touch element per entry. The Parcel path writes the superclass
 * fields, the background image filename and then the touch list, and the Parcel constructor reads
 * them back in that same order. backgroundImageFilename travels through parcels but never appears
 * in the XML.
 */
package app.touch;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TouchResponse extends Response {

    public static final Creator CREATOR = new Creator() {
        @Override
        public TouchResponse createFromParcel(Parcel source) {
            return new TouchResponse(source);
        }

        @Override
        public TouchResponse[] newArray(int size) {
            return new TouchResponse[size];
        }
    };

    private String backgroundImageFilename;

    /**
     * Stays null after the no-arg constructor until setTouchDataArray is called, and toXML
     * iterates it directly, so it must be set before toXML runs.
     */
    private List<TouchData> touchDataArray;

    public List<TouchData> getTouchDataArray() {
        return touchDataArray;
    }

    public void setBackgroundImageFilename(String backgroundImageFilename) {
        this.backgroundImageFilename = backgroundImageFilename;
    }

    public void setTouchDataArray(List<TouchData> touchDataArray) {
        this.touchDataArray = touchDataArray;
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();

        // Locale.US keeps the numeric output independent of device locale; item type and id are
        // dereferenced, so both must be non-null.
        builder.append(String.format(Locale.US, "<response itemTypeId='%d' itemId='%d' itemType='TouchResponse' completionReason='%s' startTime='%s' endTime='%s'>\n",
                getItemType().intValue(), getItemId().intValue(), getCompletionReason().name(), formatDate(getStartDate()), formatDate(getEndDate())));

        builder.append("  <touches>\n");

        for (TouchData touchData : getTouchDataArray()) {
            // %d matches Point's int coordinates. The date is read straight from the field because
            // TouchData offers no getter for it.
            builder.append(String.format(Locale.US, "    <touch timestamp='%s' x='%d' y='%d' objectName='%s'/>\n", formatDate(touchData.touchDate), touchData.getTouchPoint().x, touchData.getTouchPoint().y, htmlEntityEncode(touchData.getObjectName())));
        }

        builder.append("  </touches>\n");

        builder.append("</response>\n");

        return builder.toString();
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The filename goes right after the superclass data and before the list; the constructor
        // depends on this order.
        dest.writeString(backgroundImageFilename);
        dest.writeList(touchDataArray);
    }

    public TouchResponse() {

    }

    public TouchResponse(Parcel in) {
        super(in);
        backgroundImageFilename = in.readString();
        // readList appends into the list it receives, so an empty ArrayList is created first.
        touchDataArray = new ArrayList<>();
        in.readList(touchDataArray, TouchData.class.getClassLoader());
    }

    /**
     * Parcels a single touch as point, then time in milliseconds, then object name.
     */
    public static class TouchData implements Parcelable {

        public static final Creator<TouchData> CREATOR = new Creator<TouchData>() {
            @Override
            public TouchData createFromParcel(Parcel source) {
                return new TouchData(source);
            }

            @Override
            public TouchData[] newArray(int size) {
                return new TouchData[size];
            }
        };

        private Date touchDate;
        private Point touchPoint;
        private String objectName;

        public TouchData() {
        }

        public String getObjectName() {
            return objectName;
        }

        public Point getTouchPoint() {
            return touchPoint;
        }

        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }

        public void setTouchDate(Date touchDate) {
            this.touchDate = touchDate;
        }

        public void setTouchPoint(Point touchPoint) {
            this.touchPoint = touchPoint;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(touchPoint, flags);
            // A null date is encoded as -1, which the Parcel constructor turns back into null.
            dest.writeLong(this.touchDate != null ? this.touchDate.getTime() : -1);
            dest.writeString(this.objectName);
        }

        protected TouchData(Parcel in) {
            // Reads in exactly the order writeToParcel wrote: point, long timestamp, name.
            this.touchPoint = in.readParcelable(Point.class.getClassLoader());
            long tmpTouchDate = in.readLong();
            this.touchDate = tmpTouchDate == -1 ? null : new Date(tmpTouchDate);
            this.objectName = in.readString();
        }

    }
}
