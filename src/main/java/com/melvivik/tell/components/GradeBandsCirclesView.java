/*
 * Shows a centered horizontal row of CircleProgressView children, one per band, each filled to 0,
 * 0.5 or 1. The band count comes from a styled attribute or from setCountOfBands, and either one
 * rebuilds the row. setCountOfVisibleBands and setProgress only update the circles already there,
 * so they expect the child count to match countOfBands.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.melvivik.tell.R;

import app.flags.GradeBandConstants;

import ui.views.CircleProgressView;

public class GradeBandsCirclesView extends LinearLayout {
    private int bandCircleSize;
    private int countOfBands;
    /**
     * Percentage covered by half a band, set in initBandCircles; updateCirclesByProgress divides
     * by it to count filled halves.
     */
    private float progressForPart;

    public GradeBandsCirclesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradeBandsCirclesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read once here, and the TypedArray is recycled even if init throws.
        TypedArray a = context.obtainStyledAttributes(attrs, GradeBandConstants.GradeBrandsCircles);
        try {
            init(a);
        } finally {
            a.recycle();
        }
    }

    private void addBrandCircle(int number, int offset) {
        CircleProgressView circleProgressView = new CircleProgressView(getContext());
        circleProgressView.setNumber(number);
        MarginLayoutParams lp = new LinearLayout.LayoutParams(bandCircleSize, bandCircleSize);
        lp.setMargins(offset, offset, offset, offset);
        addView(circleProgressView, lp);
    }

    private void init(TypedArray a) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Index 0 is the circle diameter in pixels and index 1 the band count. A count of 0 leaves
        // the row empty until setCountOfBands is called.
        bandCircleSize = (int) a.getDimension(0, 0);
        countOfBands = a.getInt(1, 0);
        if (countOfBands != 0) {
            initBandCircles();
        }
    }

    private void initBandCircles() {
        // Integer division: 3 bands give 100 / 6 = 16, so each half circle needs 16 progress
        // points.
        progressForPart = 100 / (countOfBands * 2);
        // Old circles are cleared first so that repeated calls replace the row instead of
        // appending to it.
        removeAllViews();
        int circleOffset = (int) getResources().getDimension(R.dimen.brand_circle_margin);
        for (int i = 1; i <= countOfBands; i++) {
            addBrandCircle(i, circleOffset);
        }
    }

    /**
     * Example with 3 bands and 2.5 visible: circles 1 and 2 are full, and circle 3 is half because
     * 2.5 >= 2.5.
     */
    private void updateCirclesByCountOfVisibleBands(float countOfVisibleBands) {
        for (int i = 1; i <= countOfBands; i++) {
            CircleProgressView circle = (CircleProgressView) getChildAt(i - 1);
            float circleProgress = 0.0f;
            if (countOfVisibleBands >= i) {
                circleProgress = 1.0f;
            } else if (countOfVisibleBands >= i - 0.5f) {
                circleProgress = 0.5f;
            }
            // Only circles whose fill actually changes are redrawn.
            if (circle.getProgress() != circleProgress) {
                circle.setProgress(circleProgress);
                circle.invalidate();
            }
        }
    }

    private void updateCirclesByProgress(float progress) {
        // Counts completed halves. With 3 bands (16 per half) and progress 50, progressCount is 3,
        // so circle 1 is full (3 >= 2), circle 2 is half (3 >= 3) and circle 3 is empty.
        int progressCount = (int) (progress / progressForPart);
        for (int i = 1; i <= countOfBands; i++) {
            CircleProgressView circle = (CircleProgressView) getChildAt(i - 1);
            float circleProgress = 0.0f;
            if (progressCount >= 2 * i) {
                circleProgress = 1.0f;
            } else if (progressCount >= (2 * i) - 1) {
                circleProgress = 0.5f;
            }
            if (circle.getProgress() != circleProgress) {
                circle.setProgress(circleProgress);
                circle.invalidate();
            }
        }
    }


    public void setCountOfBands(int count) {
        countOfBands = count;
        initBandCircles();
    }

    public void setCountOfVisibleBands(float countOfBands) {
        updateCirclesByCountOfVisibleBands(countOfBands);
    }

    public void setProgress(float progress) {
        updateCirclesByProgress(progress);
    }
}
