/*
 * Holds the recorded paths of moved objects as a Response and serializes them either to an XML
 * fragment or to a Parcel. Callers fill the list through setObjectsPaths. toXML then walks each
 * ObjectPath and writes its start point, its end point and every intermediate PathPoint in list
 * order. writeToParcel and the Parcel constructor must stay symmetric: superclass fields come
 * first, then the path list.
 */
package app.touch;

import android.os.Parcel;

import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tracking.ObjectPath;
import tracking.ObjectPath.PathPoint;

public class PathMoveResponse extends Response {

    /**
     * Rebuilds instances through the Parcel constructor, so the read order there must match
     * writeToParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public PathMoveResponse createFromParcel(Parcel source) {
            return new PathMoveResponse(source);
        }

        @Override
        public PathMoveResponse[] newArray(int size) {
            return new PathMoveResponse[size];
        }
    };

    /**
     * Defaults to an empty immutable list, so toXML and writeToParcel work before any setter call;
     * the setter stores the given list as-is.
     */
    private List<ObjectPath> objectsPaths = Collections.emptyList();

    public List<ObjectPath> getObjectsPaths() {
        return objectsPaths;
    }

    public void setObjectsPaths(List<ObjectPath> objectsPaths) {
        this.objectsPaths = objectsPaths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();

        // Locale.US fixes number formatting: %f writes 12.5 as 12.500000 with a dot on any device
        // locale. intValue dereferences item type and id, so both must be non-null here.
        builder.append(String.format(Locale.US, "<response itemTypeId='%d' itemId='%d' itemType='Path/MoveObject' completionReason='%s' startTime='%s' endTime='%s'>\n",
                getItemType().intValue(), getItemId().intValue(), getCompletionReason().name(), formatDate(getStartDate()), formatDate(getEndDate())));
        builder.append("  <paths>\n");

        for (ObjectPath objectPath : objectsPaths) {
            builder.append("    <path objectName='");
            // Names pass through htmlEntityEncode before they go inside the single-quoted
            // attribute.
            builder.append(objectPath.getObjectName() != null ? htmlEntityEncode(objectPath.getObjectName()) : null);
            builder.append("'>\n");

            // The %f conversions require the point's x and y to be float or double; an integer
            // argument makes String.format throw.
            builder.append(String.format(Locale.US, "      <startPoint time='%s' x='%f' y='%f' />\n",
                        formatDate(objectPath.getStartTime()),
                        objectPath.getStartPoint().x,
                        objectPath.getStartPoint().y));
            builder.append(String.format(Locale.US, "      <endPoint time='%s' x='%f' y='%f' />\n",
                    formatDate(objectPath.getEndTime()),
                    objectPath.getEndPoint().x,
                    objectPath.getEndPoint().y));

            builder.append("      <pathPoints>\n");

            // A path with no points still gets an empty pathPoints element.
            for (PathPoint pathPoint : objectPath.getPathPoints()) {
                builder.append(String.format(Locale.US, "        <point time='%s' x='%f' y='%f' />\n",
                        formatDate(pathPoint.getTime()),
                        pathPoint.getPoint().x,
                        pathPoint.getPoint().y));
            }

            builder.append("      </pathPoints>\n");

            builder.append("    </path>\n");
        }

        builder.append("  </paths>\n");
        builder.append("</response>\n");

        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, matching the order the Parcel constructor reads.
        dest.writeList(objectsPaths);
    }

    /**
     * Leaves objectsPaths as the empty default list.
     */
    public PathMoveResponse() {

    }

    public PathMoveResponse(Parcel in) {
        super(in);
        // A fresh ArrayList is needed because readList appends into the given list, and the
        // immutable empty default would reject additions.
        objectsPaths = new ArrayList<>();
        in.readList(objectsPaths, ObjectPath.class.getClassLoader());
    }
}
