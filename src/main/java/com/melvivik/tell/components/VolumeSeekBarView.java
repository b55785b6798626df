/*
 * Keeps a SeekBar in step with the music stream volume, using 10 progress units per volume step.
 * On attach it reads the max and current volume from AudioManager and registers a settings
 * observer, so that volume changes made elsewhere move the bar. User drags set the stream volume
 * and tell the listener the new fraction. fromAdjusting stops the listener from hearing about the
 * change made by adjustVolumeIfMuted, and trackingTouch stops the observer from moving the bar
 * during a drag.
 */
package com.melvivik.tell.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;

import app.font.DeviceUtils;

import com.melvivik.tell.R;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.media.MediaManager;

public class VolumeSeekBarView
		extends SeekBar
		implements SeekBar.OnSeekBarChangeListener
{
  private VolumeSeekBarView.VolumeListener listener;

  private Drawable whiteProgressDrawable;
  private Drawable grayProgressDrawable;
  private AudioManager audioManager;
  /**
   * Makes onProgressChanged ignore its first call.
   */
  private boolean firstLoad;
  private boolean trackingTouch = false;
  /**
   * Set when adjustVolumeIfMuted runs before attach, so the adjustment is done in
   * onAttachedToWindow.
   */
  private boolean adjustOnAttach = false;
  /**
   * Set before a self-made volume change, so the observer's next change skips the listener once.
   */
  private boolean fromAdjusting = false;
  private VolumeSeekBarView.VolumeContentObserver volumeContentObserver;

  public VolumeSeekBarView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    init();
  }

  private void init()
  {
    firstLoad = true;

    setOnSeekBarChangeListener(this);

    whiteProgressDrawable = getContext().getResources().getDrawable(R.drawable.seekbar_white_progress);
    grayProgressDrawable = getContext().getResources().getDrawable(R.drawable.seekbar_grey_progress);

    // A key press moves one whole volume step.
    setKeyProgressIncrement(10);
  }

  public void adjustVolumeIfMuted()
  {
    if (audioManager == null)
    {
      adjustOnAttach = true;
      return;
    }
    adjustOnAttach = false;
    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
    {
      fromAdjusting = true;
      // One third of the max, truncated; for example, max 15 gives volume 5 and progress 50.
      int goodVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, goodVolume, 0);
      setProgress(goodVolume * 10);

      if (DeviceUtils.isOnChrome(SystemConfig.context)) {
        MediaManager.getInstance().setVolume((float) goodVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
      }
    }
  }

  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    audioManager = ((AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE));

    // Max 15, for example, gives a range of 0 to 150.
    setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
    setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);

    // The deferred adjustment runs after max and audioManager are set, so its progress fits the
    // range.
    if (adjustOnAttach) {
      adjustVolumeIfMuted();
    }
    // Must be created after audioManager is assigned, because the observer's field initializer
    // reads the volume.
    volumeContentObserver = new VolumeContentObserver(new Handler());
    getContext().getContentResolver().registerContentObserver(
            android.provider.Settings.System.CONTENT_URI, true, volumeContentObserver);
  }

  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();

    getContext().getContentResolver().unregisterContentObserver(volumeContentObserver);
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // The first progress change after init is skipped, whatever its source.
    if (firstLoad)
    {
      firstLoad = false;
      return;
    }
    // Progress set from code, as on attach, in the observer or in the snap after a drag, never
    // changes the volume.
    if (!fromUser) {
      return;
    }
    // Integer division drops the fraction; for example, progress 47 sets volume 4.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 10, 0);

    if (DeviceUtils.isOnChrome(SystemConfig.context)) {
      MediaManager.getInstance().setVolume((float) (progress / 10) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }
    if (listener != null)
    {
      // Uses the raw progress, not the step; for example, 47 out of 150 gives about 0.313.
      float volumeResult = (float) progress / seekBar.getMax();
      listener.onVolumeAdjusted(volumeResult);
    }
  }

  public void onStartTrackingTouch(SeekBar seekBar)
  {
    trackingTouch = true;
    setProgressDrawable(whiteProgressDrawable);
  }

  public void onStopTrackingTouch(SeekBar seekBar)
  {
    trackingTouch = false;
    setProgressDrawable(grayProgressDrawable);

    int value = getProgress();
    // Snaps down to a whole step; for example, 47 becomes 40. Because this comes from code, the
    // volume is not set again.
    setProgress(value - value % 10);
  }

  public void setListener(VolumeSeekBarView.VolumeListener listener)
  {
    this.listener = listener;
  }

  public void setProgressDrawable(Drawable progressDrawable)
  {
    Drawable currentProgressDrawable = getProgressDrawable();

    super.setProgressDrawable(progressDrawable);

    if (currentProgressDrawable != null) {
      // The new drawable takes the old drawable's bounds; this is skipped when there was no
      // previous drawable.
      progressDrawable.setBounds(currentProgressDrawable.getBounds());
    }
  }

  public void wiggle(int wiggleCount)
  {
    // Moves translationY between 0 and 10% of the height. Mode 2 reverses each repeat, so 2n runs
    // of 50 ms end back at 0; for example, wiggle(3) gives 6 runs in 300 ms. A count of 0 gives
    // -1, which ValueAnimator treats as infinite.
    ValueAnimator wiggleAnimator = ValueAnimator.ofInt(new int[] { 0, (int)(getHeight() * 0.1F) });
    wiggleAnimator.setRepeatCount(wiggleCount * 2 - 1);
    wiggleAnimator.setRepeatMode(2);
    wiggleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    wiggleAnimator.setDuration(50L);
    wiggleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator arg0)
      {
        setTranslationY(((Integer)arg0.getAnimatedValue()).intValue());
      }
    });
    wiggleAnimator.start();
  }

  public static abstract interface VolumeListener
  {
    public abstract void onVolumeAdjusted(float paramFloat);
  }

  private class VolumeContentObserver
          extends ContentObserver
  {
    /**
     * Read once, when the observer is built during attach, so the first change is compared against
     * the volume at that moment.
     */
    private int previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    public VolumeContentObserver(Handler handler) {
      super(handler);
    }

    public boolean deliverSelfNotifications()
    {
      return super.deliverSelfNotifications();
    }

    public void onChange(boolean selfChange)
    {
      super.onChange(selfChange);

      if (trackingTouch) {
        return;
      }
      int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // A max of zero gives 0 rather than a division by zero.
      float currentPercent = streamMaxVolume != 0 ? (float) currentVolume / streamMaxVolume : 0.0F;

      // The observer fires for any system setting change under this URI, so it only acts when the
      // music volume really changed.
      if (previousVolume - currentVolume != 0)
      {
        previousVolume = currentVolume;

        if ((!fromAdjusting) && (listener != null)) {
          listener.onVolumeAdjusted(currentPercent);
        }
        // Cleared after the first change it sees, whether or not a listener is set.
        fromAdjusting = false;

        // Progress set from code, so onProgressChanged does not write the volume back.
        setProgress(previousVolume * 10);
      }
    }
  }
}
