/*
 * Records one stroke or drag of a named object: its start point and time, a timed list of
 * intermediate points, and its end point and time. Integer Points are copied into new PointF
 * objects as they come in, and each time is read from Calendar when the call happens. The usual
 * order is the two-argument constructor, then addPathPoint for each move, then setEndTime and
 * setEndPoint; until then the end fields stay null. Parcel support writes and reads the fields in
 * one fixed order, with PathPoint as a nested Parcelable list.
 */
package tracking;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One stroke or drag: where and when it started, the points it passed (each with its time) and
 * where and when it ended. Points are kept as PointF, so the response XML prints them with %f.
 */
public class ObjectPath implements Parcelable {

    /**
     * Android looks up this static field to rebuild an ObjectPath from a Parcel through the
     * protected Parcel constructor.
     */
    public static final Creator<ObjectPath> CREATOR = new Creator<ObjectPath>() {
        @Override
        public ObjectPath createFromParcel(Parcel source) {
            return new ObjectPath(source);
        }

        @Override
        public ObjectPath[] newArray(int size) {
            return new ObjectPath[size];
        }
    };

    private String objectName;
    private Date startTime;
    private PointF startPoint;
    private Date endTime;
    private PointF endPoint;
    /**
     * Never reassigned, so it is never null; the Parcel constructor fills this same list.
     */
    private List<PathPoint> pathPoints = new ArrayList<>();

    public ObjectPath() {
    }

    /**
     * A drag of the named object that starts now at the given point.
     */
    public ObjectPath(String objectName, Point startPoint) {
        this.objectName = objectName;
        // The start time is the moment of construction, not the time of the touch that caused it.
        setStartTime(Calendar.getInstance().getTime());
        setStartPoint(startPoint);
    }

    public void addPathPoint(Point point) {
        // Each point is stamped with the current time when it is added, so the gaps between stamps
        // follow the caller's calls.
        pathPoints.add(new PathPoint(Calendar.getInstance().getTime(), new PointF(point)));
    }

    /**
     * True when nothing was recorded between the start and the end (a tap).
     */
    public boolean isPoint() {
        // A drag whose end differs from its start still counts as a point if addPathPoint was
        // never called.
        return pathPoints.isEmpty();
    }

    public String getObjectName() {
        return objectName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public Date getEndTime() {
        return endTime;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    /**
     * Returns the live list, so a caller's changes alter this path.
     */
    public List<PathPoint> getPathPoints() {
        return pathPoints;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStartPoint(Point startPoint) {
        // A copy, so later changes to the caller's Point do not reach this path.
        this.startPoint = new PointF(startPoint);
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = new PointF(endPoint);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; swapping any two would misread every later field.
        dest.writeString(objectName);
        dest.writeSerializable(startTime);
        dest.writeParcelable(startPoint, flags);
        dest.writeSerializable(endTime);
        dest.writeParcelable(endPoint, flags);
        dest.writeTypedList(pathPoints);
    }

    protected ObjectPath(Parcel in) {
        objectName = in.readString();
        startTime = (Date) in.readSerializable();
        // PointF's class loader is used to find PointF's Creator when reading.
        startPoint = in.readParcelable(PointF.class.getClassLoader());
        endTime = (Date) in.readSerializable();
        endPoint = in.readParcelable(PointF.class.getClassLoader());
        // Fills the list created by the field initializer, which has already run when this body
        // starts.
        in.readTypedList(pathPoints, PathPoint.CREATOR);
    }

    /**
     * One point of the path and the time it was reached.
     */
    public static class PathPoint implements Parcelable {

        public static final Creator<PathPoint> CREATOR = new Creator<PathPoint>() {
            @Override
            public PathPoint createFromParcel(Parcel source) {
                return new PathPoint(source);
            }

            @Override
            public PathPoint[] newArray(int size) {
                return new PathPoint[size];
            }
        };

        private final Date time;
        private final PointF point;

        public PathPoint(Date time, PointF point) {
            this.time = time;
            this.point = point;
        }

        public Date getTime() {
            return time;
        }

        public PointF getPoint() {
            return point;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the reads in the PathPoint Parcel constructor: time first, then point.
            dest.writeSerializable(time);
            dest.writeParcelable(point, flags);
        }

        protected PathPoint(Parcel in) {
            time = (Date) in.readSerializable();
            point = in.readParcelable(PointF.class.getClassLoader());
        }
    }
}
