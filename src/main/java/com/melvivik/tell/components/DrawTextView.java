/*
 * Lets the user draw freehand with one finger, following a single pointer even while others touch
 * the view. Each stroke is recorded as an ObjectPath with start and end points, scaled
 * intermediate points and times. The RecordingPath is what onDraw paints, while the trackers list
 * holds the finished strokes. cleanPath can keep a copy of both for one level of undo, which
 * undoPath restores only if nothing was drawn since; starting a new drawing after a clean drops
 * that copy. SavedState carries the paths, stroke lists and enable flag across view state saves.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.font.RecordingPath;
import tracking.ObjectPath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DrawTextView extends View {

    /**
     * Completed strokes in order; an empty list marks the start of a new drawing in touchStart.
     */
    private List<ObjectPath> trackers = Collections.emptyList();
    /**
     * Copy taken by cleanPath for undo; set to null once undo is used or a new drawing begins.
     */
    private List<ObjectPath> prevTrackers = Collections.emptyList();
    private Paint linePaint;
    private RecordingPath path;
    private RecordingPath prevPath;
    private ObjectPath currentTracker;
    private float prevX;
    private float prevY;
    private boolean drawEnable = false;
    /**
     * scale and fakeTopMargin apply only to the recorded points, not to the painted path.
     */
    private float scale = 1;
    private float fakeTopMargin = 0;

    private boolean tracking = false;
    /**
     * Index of the pointer being followed, or -1 when no stroke is in progress; it is shifted as
     * lower-indexed pointers go down or up.
     */
    private int trackedPointer = -1;

    private DrawStartListener drawTextListener;

    public DrawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shifts y by fakeTopMargin before scaling; for example, scale 0.5, margin 20 and touch (100,
     * 40) give (50, 30).
     */
    private Point getScaledPoint(float x, float y) {
        return new Point((int) (x * scale), (int) ((y + fakeTopMargin) * scale));
    }

    public boolean isPrevPath() {
        return prevPath != null;
    }

    private void init() {
        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // Converts 16 dp to pixels for the current display density.
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        path = new RecordingPath();
        trackers = new LinkedList();

        setWillNotDraw(false);
    }

    private void touchEnd(float y, float x) {
        currentTracker.setEndPoint(getScaledPoint(y, x));
        currentTracker.setEndTime(Calendar.getInstance().getTime());
        // When currentTracker reports a point stroke, the 0.1 px horizontal offset gives the path
        // a non-zero segment, so the round cap paints a dot.
        if (currentTracker.isPoint())
            path.lineTo(y + 0.1f, x);
        // Only finished strokes are added, so a stroke in progress never appears in getTrackers.
        trackers.add(currentTracker);
    }

    private void touchMove(float y, float x) {
        currentTracker.addPathPoint(getScaledPoint(y, x));
        path.lineTo(y, x);
    }

    private void touchStart(float y, float x) {
        // First stroke after a clean: notify the listener, drop the undo copy, and restore black,
        // since cleanPath left the paint transparent.
        if (trackers.isEmpty()) {
            if (drawTextListener != null)
                drawTextListener.onDrawStarted();
            if (prevTrackers != null) {
                prevTrackers.clear();
                prevTrackers = null;
            }
            prevPath = null;

            linePaint.setColor(Color.BLACK);
        }
        currentTracker = new ObjectPath();
        currentTracker.setStartTime(Calendar.getInstance().getTime());
        currentTracker.setStartPoint(getScaledPoint(y, x));
        path.moveTo(y, x);
    }

    public List<ObjectPath> getTrackers() {
        // Returns the live list, which cleanPath clears in place.
        return trackers;
    }

    public void restoreView(boolean drawEnable, RecordingPath path, RecordingPath prevPath, List<ObjectPath> trackers, List<ObjectPath> prevTrackers) {
        this.path = path;
        this.prevPath = prevPath;
        this.trackers = trackers;
        this.prevTrackers = prevTrackers;
        invalidate();
        this.drawEnable = drawEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // Only the current path is painted; the undo copy in prevPath is never drawn.
        canvas.drawPath(path, linePaint);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            savedState.restore(this);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnable)
            return false;
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int count = event.getPointerCount();
        int i = -1;
        MotionEvent.PointerCoords coord = new MotionEvent.PointerCoords();
        // Before a stroke starts, the pointer that caused the event is read. During a stroke the
        // tracked pointer is read, clamped to the last index if that index no longer exists.
        if (trackedPointer == -1) {
            i = index;
        } else {
            if (trackedPointer < count)
                i = trackedPointer;
            else
                i = count - 1;
        }
        event.getPointerCoords(i, coord);
        float x = coord.x;
        float y = coord.y;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //first pointer
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (tracking) {
                    // A new pointer landing below the tracked index pushes it up; for example,
                    // tracking index 1 with a new pointer at 0 makes the tracked index 2.
                    if (index < trackedPointer)
                        trackedPointer++;
                } else {
                    tracking = true;
                    trackedPointer = index;
                    touchStart(x, y);
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting an untracked pointer only shifts the index down if it was lower (tracked
                // 2, pointer 0 up gives 1), and the stroke continues.
                if (index != trackedPointer) {
                    if (index < trackedPointer)
                        trackedPointer--;
                    break;
                }
                // the tracked pointer went up: end the stroke like the last pointer
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                //last pointer
                if (tracking) {
                    tracking = false;
                    trackedPointer = -1;
                    touchEnd(x, y);
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves that repeat the last coordinates are dropped, so no duplicate points are
                // recorded.
                if (tracking && !(prevX == x && prevY == y)) {
                    touchMove(x, y);
                    invalidate();
                }
                break;
            }
        }
        // Stored for every event, including ignored ones, so the duplicate check compares against
        // the latest reported position.
        prevX = x;
        prevY = y;

        return true;
    }

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
    }

    public void setDrawTextListener(DrawStartListener drawTextListener) {
        this.drawTextListener = drawTextListener;
    }

    public void setFakeTopMargin(float fakeTopMargin) {
        this.fakeTopMargin = fakeTopMargin;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void cleanPath(boolean saveCurrentForUndo) {
        // The copies must be made before clear and reset, which empty the live list and path in
        // place.
        if (saveCurrentForUndo) {
            prevPath = new RecordingPath(path);
            prevTrackers = new LinkedList(trackers);
        }

        trackers.clear();
        path.reset();
        // The paint stays transparent until touchStart begins a new drawing or undoPath sets black
        // again.
        linePaint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    public void undoPath() {
        // The saved copy is restored only when nothing has been drawn since the clean; otherwise
        // the current drawing is kept. The copy is discarded either way.
        if (path.isEmpty()) {
            path = new RecordingPath(prevPath);
            trackers = new LinkedList(prevTrackers);
        }
        prevTrackers.clear();
        prevTrackers = null;
        prevPath = null;
        linePaint.setColor(Color.BLACK);
        invalidate();
    }

    public interface DrawStartListener {
        void onDrawStarted();
    }

    static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        List<ObjectPath> savedTrackers;
        List<ObjectPath> savedPrevTrackers;
        boolean savedDrawEnabled;
        RecordingPath savedPath;
        RecordingPath savedPrevPath;

        /**
         * Holds references to the view's live lists and paths; their contents are written out only
         * when writeToParcel runs.
         */
        public SavedState(Parcelable parcel, DrawTextView drawText) {
            super(parcel);
            this.savedTrackers = drawText.trackers;
            this.savedPrevTrackers = drawText.prevTrackers;
            this.savedPath = drawText.path;
            this.savedPrevPath = drawText.prevPath;
            this.savedDrawEnabled = drawText.drawEnable;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: trackers, previous trackers,
         * path, previous path, then the enable byte. Changing one side requires changing the
         * other.
         */
        public SavedState(Parcel in) {
            super(in);
            savedTrackers = new ArrayList<>();
            savedPrevTrackers = new ArrayList<>();
            in.readList(savedTrackers, ObjectPath.class.getClassLoader());
            in.readList(savedPrevTrackers, ObjectPath.class.getClassLoader());
            savedPath = (RecordingPath) in.readSerializable();
            savedPrevPath = (RecordingPath) in.readSerializable();
            savedDrawEnabled = in.readByte() != 0;
        }

        void restore(DrawTextView drawText) {
            drawText.restoreView(savedDrawEnabled, savedPath, savedPrevPath, savedTrackers, savedPrevTrackers);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeList(savedTrackers);
            dest.writeList(savedPrevTrackers);
            dest.writeSerializable(savedPath);
            dest.writeSerializable(savedPrevPath);
            dest.writeByte((byte) (savedDrawEnabled ? 1 : 0));
        }
    }
}
