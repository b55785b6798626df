package app.flags;

import com.melvivik.tell.R;

/**
 * Attribute sets read by the custom views. The views read the attributes by fixed index:
 * Timer 0 = full time, 1 = warning time; ProgressRotateView 0 = duration, 1 = frame count;
 * GradeBrandsCircles 0 = circle size, 1 = count of bands.
 */
public class GradeBandConstants {
    public static final int[] Timer = R.styleable.Timer;
    public static final int[] ProgressRotateView = R.styleable.ProgressRotateView;
    public static final int[] GradeBrandsCircles = R.styleable.GradeBrandsCircles;
}
