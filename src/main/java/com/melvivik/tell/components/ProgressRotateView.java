/*
 * Starts a rotation animation on this image as soon as the view is built, moving it in discrete
 * frame steps instead of turning smoothly.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.melvivik.tell.R;

import app.flags.GradeBandConstants;

public class ProgressRotateView extends ImageView {
  public ProgressRotateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setAnimation(attrs);
  }

  private void setAnimation(AttributeSet attrs) {
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, GradeBandConstants.ProgressRotateView);
    // The defaults are 12 frames and 1000 ms when the attributes are absent. The TypedArray is
    // recycled once both values are read.
    final int frameCount = typedArray.getInt(1, 12);
    int duration = typedArray.getInt(0, 1000);
    typedArray.recycle();
    setAnimation(frameCount, duration);
  }

  public void setAnimation(final int frameCount, int duration) {
    Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), com.melvivik.tell.R.anim.rotate);
    rotateAnimation.setDuration(duration);
    rotateAnimation.setInterpolator(
        new Interpolator() {
          @Override
          public float getInterpolation(float input) {
            // Progress is rounded down to whole frames: with 12 frames, input 0.49 gives 5/12 and
            // input 0.5 gives 6/12.
            return ((float) Math.floor(input * frameCount)) / frameCount;
          }
        });
    startAnimation(rotateAnimation);
  }
}
