/*
 * Animates a speaker icon made of four volume images. The first two stay visible while the other
 * two light up in turn on a 400 ms timer. startAnimation() begins the cycle, and stopAnimation()
 * ends it and hides every image.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivik.tell.R;

import java.util.ArrayList;

public class SpeakerView extends RelativeLayout {
  @BindView(R.id.ivVol0)
  protected ImageView ivVol0;

  @BindView(R.id.ivVol1)
  protected ImageView ivVol1;

  @BindView(R.id.ivVol2)
  protected ImageView ivVol2;

  @BindView(R.id.ivVol3)
  protected ImageView ivVol3;

  private ArrayList<Animator> animators;
  private Handler animationHandler;
  private boolean animating = false;
  private Runnable animationRunnable =
      new Runnable() {
        @Override
        public void run() {
          // A post that was already queued when stopAnimation ran exits here without rescheduling.
          if (!animating) {
            return;
          }

          // Each tick adds one more bar, then clears both extra bars: two, three, four, then back
          // to two bars, for a full cycle every 1200 ms.
          if (ivVol2.getVisibility() == INVISIBLE) {
            ivVol2.setVisibility(VISIBLE);
          } else if (ivVol3.getVisibility() == INVISIBLE) {
            ivVol3.setVisibility(VISIBLE);
          } else {
            ivVol2.setVisibility(INVISIBLE);
            ivVol3.setVisibility(INVISIBLE);
          }

          animationHandler.postDelayed(this, 400);
        }
      };

  public SpeakerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    View view = inflate(getContext(), R.layout.view_speaker, this);
    ButterKnife.bind(this, view);
    animators = new ArrayList<Animator>();

    ivVol0.setVisibility(INVISIBLE);
    ivVol1.setVisibility(INVISIBLE);
    ivVol2.setVisibility(INVISIBLE);
    ivVol3.setVisibility(INVISIBLE);
  }

  public synchronized boolean isAnimating() {
    return animating;
  }

  public void startAnimation() {
    if (animating) {
      return;
    }

    animating = true;
    ivVol0.setVisibility(VISIBLE);
    ivVol1.setVisibility(VISIBLE);
    ivVol2.setVisibility(INVISIBLE);
    ivVol3.setVisibility(INVISIBLE);
    // new Handler() binds to the calling thread's Looper, so this must be called on a thread that
    // has one, normally the UI thread.
    animationHandler = new Handler();
    animationHandler.postDelayed(animationRunnable, 400);
  }

  public void stopAnimation() {
    if (isAnimating()) {
      animating = false;
      animationHandler.removeCallbacks(animationRunnable);
    }

    // The images are hidden even when no animation was running.
    ivVol0.setVisibility(INVISIBLE);
    ivVol1.setVisibility(INVISIBLE);
    ivVol2.setVisibility(INVISIBLE);
    ivVol3.setVisibility(INVISIBLE);
  }
}
