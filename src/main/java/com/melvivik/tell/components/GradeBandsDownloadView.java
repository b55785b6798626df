/*
 * Draws a capsule-shaped bar split left to right into named segments, each as wide as its size's
 * share of totalSize, and animates segments appearing and disappearing. setTotalSize must come
 * before setGradeBands. setGradeBands marks dropped names HIDE and new ones SHOW (or FULL when not
 * animated), rebuilds every segment's rect and starts the shared ValueAnimator. On each frame the
 * fraction goes into animationProgress and segments behind a hiding one slide left; onDraw then
 * asks each DrawStatus for the visible right edge. When the animation ends, hidden segments are
 * removed and the rest become FULL; saved state keeps only segments that are not hidden.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.melvivik.tell.R;

import app.font.FontManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own animator listener, so frame updates and the end-of-animation cleanup both run on
 * this view.
 */
public class GradeBandsDownloadView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private Paint paint;
    private Paint separatorPaint;
    private Paint textPaint;
    private ValueAnimator animator;
    private Path clipPath;
    /**
     * Fraction of the current show/hide animation, from 0 to 1, shared by every segment's
     * DrawStatus in onDraw.
     */
    private float animationProgress;
    private long totalSize;

    /**
     * Insertion-ordered by name; this order fixes the left-to-right order of segments.
     */
    private Map<String, GradeBand> gradeBands;
    /**
     * Weak so that the view does not keep the listener alive, and callbacks are skipped once it is
     * gone. It starts as an empty reference so that get() returns null rather than the field
     * itself being null.
     */
    private WeakReference<DownloadAnimationListener> listener = new WeakReference<DownloadAnimationListener>(null);

    public GradeBandsDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradeBandsDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        gradeBands = new LinkedHashMap<String, GradeBand>();

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.grade_brand_download_color));
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.brand_circle_text_size));
        textPaint.setTypeface(FontManager.getInstance().get("Textbook"));

        separatorPaint = new Paint();
        separatorPaint.setColor(Color.BLACK);
        separatorPaint.setAntiAlias(true);
        separatorPaint.setStrokeWidth(1.0f);

        animator = new ValueAnimator();
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.setInterpolator(new DecelerateInterpolator(2));
        // Runs 700 ms from 0 to 1; the decelerate interpolator makes the motion fast at first and
        // slow at the end.
        animator.setDuration(700);
        animator.setFloatValues(0.0f, 1.0f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both the clip shape and the segment widths depend on the view size, so both are rebuilt.
        calculateClipPath();
        recalculateGradeBandsRect();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        int oldLeft = getLeft();
        int oldTop = getTop();
        int oldRight = getRight();
        int oldBottom = getBottom();

        super.layout(l, t, r, b);

        // Segments are recomputed only when the bounds actually moved or resized, not on every
        // layout pass.
        if (oldLeft != getLeft() || oldTop != getTop() || oldRight != getRight() || oldBottom != getBottom()) {
            recalculateGradeBandsRect();
        }
    }

    /**
     * Keeps segments contiguous from x=0 in map order, then resizes each one to its share of the
     * current width.
     */
    private void recalculateGradeBandsRect() {
        float previousRight = 0.0f;
        for(GradeBand gradeBand : gradeBands.values()) {
            if(gradeBand.rect.left != previousRight) {
                gradeBand.rect.offset(previousRight - gradeBand.rect.left, 0.0f);
            }
            recalculateGradeBandRectSize(gradeBand);
            previousRight = gradeBand.rect.right;
        }
    }


    private void calculateClipPath() {
        int w = getWidth();
        int h = getHeight();

        // Example w=200, h=40: the end ovals span x 0..40 and 160..200, giving semicircular caps
        // of radius 20 joined by straight edges at y 0 and 40.
        RectF left = new RectF(0.0f, 0.0f, h, h);
        RectF right = new RectF(w - h, 0.0f, w, h);

        Path path = new Path();
        path.moveTo(h * 0.5f, h);
        // The left cap sweeps 180 degrees from the bottom, round the left side, to the top.
        path.addArc(left, 90.0f, 180.0f);
        path.lineTo(w - h * 0.5f, 0.0f);
        path.addArc(right, -90.0f, 180.0f);
        path.lineTo(h * 0.5f, h);
        path.close();

        clipPath = path;
    }

    private void calculateGradeBandPositions() {
        float previousRight = 0.0f;
        for(GradeBand gradeBand : gradeBands.values()) {
            // Example: totalSize 1000, width 500 and size 300 give a 150-pixel segment. The right
            // edge is capped at the view width so that sizes beyond the total do not overflow.
            double ratio = gradeBand.size / (double) totalSize;

            RectF gradeBandRect = new RectF();
            gradeBandRect.left = previousRight;
            gradeBandRect.top = 0.0f;
            gradeBandRect.right = (float) Math.min(previousRight + ratio * getWidth(), getWidth());
            gradeBandRect.bottom = getHeight();
            // Taking the max keeps the running edge from ever moving left.
            previousRight = Math.max(previousRight, gradeBandRect.right);

            gradeBand.rect = gradeBandRect;
            // drawRect starts as a copy so that animation can shift it while rect stays the layout
            // position.
            gradeBand.drawRect = new RectF(gradeBandRect);
        }
    }

    /**
     * Moves each segment horizontally so its left edge meets the previous right edge, keeping
     * widths. In restore this closes the gaps left by segments dropped from saved state.
     */
    private void checkGradeBandPositions() {
        float previousRight = 0.0f;
        for (GradeBand gradeBand : gradeBands.values()) {
            if (gradeBand.rect.left != previousRight) {
                gradeBand.rect.offset(previousRight - gradeBand.rect.left, 0.0f);
            }
            previousRight = gradeBand.rect.right;
        }
    }

    /**
     * Animation
     *******************************************************************************************************************/

    @Override //ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator animation) {
        animationProgress = animation.getAnimatedFraction();
        recalculateGradeBandsDrawRect();
        invalidate();
    }

    @Override //Animator.AnimatorListener
    public void onAnimationCancel(Animator animation) {
    }

    @Override //Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        // An iterator is used so that entries can be removed while the map is walked.
        Iterator<Map.Entry<String, GradeBand>> iterator = gradeBands.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, GradeBand> entry = iterator.next();
            GradeBand band = entry.getValue();
            if (DrawStatus.HIDE.equals(band.drawStatus)) {
                iterator.remove();
            } else {
                // Finished SHOW segments become FULL, and the shifted drawRect becomes the new
                // layout rect, so the next animation starts from the slid position.
                band.drawStatus = DrawStatus.FULL;
                band.rect = new RectF(band.drawRect);
            }
        }

        if (listener.get() != null) {
            listener.get().onAnimationEnd();
        }
    }

    @Override //Animator.AnimatorListener
    public void onAnimationRepeat(Animator animation) {

    }

    @Override //Animator.AnimatorListener
    public void onAnimationStart(Animator animation) {
        if (listener.get() != null) {
            listener.get().onAnimationStart();
        }
    }

    private void startAnimator() {
        // A running animation is not restarted; status changes made meanwhile are picked up by its
        // remaining frames.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * Draw
     *******************************************************************************************************************/

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clipping to the capsule rounds off the segment corners at both ends.
        canvas.clipPath(clipPath);
        for (GradeBand gradeBand : gradeBands.values()) {
            RectF copyDrawRect = new RectF(gradeBand.drawRect);
            // A copy is used so that the status-specific right edge does not alter the stored
            // drawRect.
            copyDrawRect.right = gradeBand.drawStatus.calculateRight(gradeBand.drawRect, animationProgress);
            canvas.drawRect(copyDrawRect, paint);
            String bandName = gradeBand.name;
            // A separator is drawn at each segment's current right edge, which moves with SHOW and
            // HIDE.
            canvas.drawLine(copyDrawRect.right, 0, copyDrawRect.right, getHeight(), separatorPaint);
            // The label is centered on the full segment and drawn only once the visible edge
            // passes the label's right end. Adding (|ascent| - |descent|) / 2 to the center line
            // centers the glyphs vertically.
            if(copyDrawRect.right > gradeBand.drawRect.centerX() + (textPaint.measureText(bandName, 0, bandName.length()) / 2.0f)) {
                canvas.drawText(gradeBand.name,
                        gradeBand.drawRect.centerX() - (textPaint.measureText(bandName, 0, bandName.length()) / 2.0f),
                        gradeBand.drawRect.centerY() + ((Math.abs(textPaint.ascent()) - Math.abs(textPaint.descent())) / 2.0f),
                        textPaint);
            }
        }
    }

    // Bands after the first hiding band (unless it is the last one) slide left as it collapses
    private void recalculateGradeBandsDrawRect() {
        int i = 0;
        int gradeWithAnimatedHide = -1;
        RectF rectF = null;
        for (GradeBand gradeBand : gradeBands.values()) {
            if (DrawStatus.HIDE.equals(gradeBand.drawStatus)) {
                // A hiding last segment needs no slide; it simply shrinks through
                // HIDE.calculateRight.
                if(i != gradeBands.size() - 1) {
                    gradeWithAnimatedHide = i;
                    rectF = new RectF(gradeBand.rect);
                    break;
                }
            }
            i++;
        }
        if(gradeWithAnimatedHide == -1) {
            return;
        }

        i = 0;
        for (GradeBand gradeBand : gradeBands.values()) {
            if (i > gradeWithAnimatedHide) {
                // Example: a hiding segment 100 px wide at progress 0.4 moves every later segment
                // 40 px left.
                float offset = rectF.width() * animationProgress;
                gradeBand.drawRect.left = gradeBand.rect.left - offset;
                gradeBand.drawRect.right = gradeBand.rect.right - offset;
            }
            // The last segment's width is recomputed from its size ratio and capped at the view
            // width.
            if(i == gradeBands.size() - 1) {
                gradeBand.drawRect.right = (float) Math.min(gradeBand.drawRect.left + (gradeBand.size / (double) totalSize) * getWidth(), getWidth());
            }
            i++;
        }
    }

    /**
     * Keeps rect.left and recomputes height and width from the current view size, then resets
     * drawRect to match.
     */
    private void recalculateGradeBandRectSize(GradeBand gradeBand) {
        double ratio = gradeBand.size / (double) totalSize;

        gradeBand.rect.bottom = getHeight();
        gradeBand.rect.right = (float) Math.min(gradeBand.rect.left + ratio * getWidth(), getWidth());
        gradeBand.drawRect = new RectF(gradeBand.rect);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Captures the current segments minus the hidden ones.
        GradeBandsSavedState savedState = new GradeBandsSavedState(superState, this);
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable goes straight to the superclass.
        if (state instanceof GradeBandsSavedState) {
            GradeBandsSavedState savedState = (GradeBandsSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            savedState.restore(this);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Public
     *******************************************************************************************************************/

    public void setListener(DownloadAnimationListener animationListener) {
        // Passing null clears the listener.
        listener = new WeakReference<DownloadAnimationListener>(animationListener);
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setGradeBands(List<Pair<String, Long>> bands, boolean animated) {
        // Each current name missing from the new list is marked HIDE and is removed when an
        // animation ends.
        for (String gradeBandName : gradeBands.keySet()) {
            boolean isContainEqualName = false;
            for (Pair<String, Long> gradeBand : bands) {
                if (gradeBand.first.equals(gradeBandName)) {
                    isContainEqualName = true;
                    break;
                }
            }
            if (!isContainEqualName) {
                gradeBands.get(gradeBandName).drawStatus = DrawStatus.HIDE;
            }
        }
        for (Pair<String, Long> band : bands) {
            String bandName = band.first;
            long size = band.second;
            // Existing segments keep their draw status and map position, and only new names are
            // appended, so on-screen order is first-seen order, not list order.
            GradeBand gradeBand = gradeBands.get(bandName);
            if (gradeBand == null) {
                gradeBand = new GradeBand();
                gradeBand.drawStatus = (animated) ? DrawStatus.SHOW : DrawStatus.FULL;
            }
            gradeBand.name = bandName;
            gradeBand.size = size;
            gradeBands.put(bandName, gradeBand);
        }
        // All rects are rebuilt from the new sizes before the animation begins.
        calculateGradeBandPositions();
        checkGradeBandPositions();
        showChanges(animated);
    }

    private void showChanges(boolean animated) {
        if (animated) {
            startAnimator();
        } else if (!isAnimating()) {
            animationProgress = 1.0f;
            recalculateGradeBandsDrawRect();
            invalidate();
        }
    }

    public Map<String, GradeBand> getGradeBands() {
        return gradeBands;
    }

    public long getAvailableSize() {
        // Remaining capacity, clamped at 0; hidden segments still in the map count until they are
        // removed.
        long result = totalSize;
        for (GradeBand gradeBand : gradeBands.values()) {
            result -= gradeBand.size;
        }
        return (result <= 0) ? 0 : result;
    }

    public boolean isFull() {
        long currentSize = 0;
        for (GradeBand gradeBand : gradeBands.values()) {
            currentSize += gradeBand.size;
        }
        // True when the summed sizes reach or exceed totalSize, so an empty bar with totalSize 0
        // counts as full.
        return currentSize >= totalSize;
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    /**
     * Models & Interfaces
     *******************************************************************************************************************/
    public static class GradeBand implements Parcelable {
        String name;
        long size;
        /**
         * rect is the layout position; drawRect is where the segment is painted and may be shifted
         * during animation.
         */
        RectF rect;
        RectF drawRect;
        DrawStatus drawStatus;

        public GradeBand() {
        }

        public GradeBand(Parcel in) {
            // Fields are read in the exact order that writeToParcel writes them.
            name = in.readString();
            drawStatus = (DrawStatus) in.readSerializable();
            size = in.readLong();
            rect = in.readParcelable(RectF.class.getClassLoader());
            drawRect = in.readParcelable(RectF.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeSerializable(drawStatus);
            dest.writeLong(size);
            dest.writeParcelable(rect, flags);
            dest.writeParcelable(drawRect, flags);
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public GradeBand createFromParcel(Parcel in) {
                return new GradeBand(in);
            }

            public GradeBand[] newArray(int size) {
                return new GradeBand[size];
            }
        };
    }

    private enum DrawStatus {
        /**
         * Example for a 100 px segment at progress 0.25: FULL ends at left+100, SHOW at left+25
         * and growing, HIDE at left+75 and shrinking.
         */
        FULL {
            @Override
            public float calculateRight(RectF gradeBandRect, float animationProgress) {
                return gradeBandRect.right;
            }
        },
        SHOW {
            @Override
            public float calculateRight(RectF gradeBandRect, float animationProgress) {
                return gradeBandRect.left + (gradeBandRect.width() * animationProgress);
            }
        },
        HIDE {
            @Override
            public float calculateRight(RectF gradeBandRect, float animationProgress) {
                return gradeBandRect.left + (gradeBandRect.width() * (1.0f - animationProgress));
            }
        };

        public abstract float calculateRight(RectF gradeBandRect, float animationProgress);
    }

    /**
     * Saved Instance
     *******************************************************************************************************************/
    static class GradeBandsSavedState extends BaseSavedState {

        LinkedHashMap<String, GradeBand> gradeBandsToSave;

        public GradeBandsSavedState(Parcelable superState, GradeBandsDownloadView gradeBandsDownloadView) {
            super(superState);

            // The copy constructor makes a new map but shares the GradeBand objects. Hidden
            // segments are dropped so that restoring never replays a hide.
            gradeBandsToSave = new LinkedHashMap<String, GradeBand>(gradeBandsDownloadView.gradeBands);
            Iterator<Map.Entry<String, GradeBand>> iterator = gradeBandsToSave.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GradeBand> entry = iterator.next();
                GradeBand band = entry.getValue();
                if (DrawStatus.HIDE.equals(band.drawStatus)) {
                    iterator.remove();
                }
            }
        }

        void restore(GradeBandsDownloadView view) {
            // Replaces the view's map, realigns the segments and redraws at full progress without
            // animation.
            view.gradeBands = gradeBandsToSave;
            view.checkGradeBandPositions();
            view.showChanges(false);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Writes a count followed by name and segment pairs. The Parcel constructor reads them
            // back in the same order, which keeps the segment order.
            dest.writeInt(gradeBandsToSave.size());
            for (Map.Entry<String, GradeBand> gradeBandEntry : gradeBandsToSave.entrySet()) {
                dest.writeString(gradeBandEntry.getKey());
                dest.writeParcelable(gradeBandEntry.getValue(), flags);
            }
        }

        public GradeBandsSavedState(Parcel in) {
            super(in);

            gradeBandsToSave = new LinkedHashMap<String, GradeBand>();
            int countOfGradeBands = in.readInt();
            for (int i = 0; i < countOfGradeBands; i++) {
                gradeBandsToSave.put(in.readString(), (GradeBand) in.readParcelable(GradeBand.class.getClassLoader()));
            }
        }

        public static final Parcelable.Creator<GradeBandsSavedState> CREATOR = new Parcelable.Creator<GradeBandsSavedState>() {
            public GradeBandsSavedState createFromParcel(Parcel in) {
                return new GradeBandsSavedState(in);
            }

            public GradeBandsSavedState[] newArray(int size) {
                return new GradeBandsSavedState[size];
            }
        };
    }

    /**
     * Notified when the show/hide animation starts and when it ends.
     */
    public interface DownloadAnimationListener {
        public void onAnimationEnd();

        public void onAnimationStart();
    }
}
