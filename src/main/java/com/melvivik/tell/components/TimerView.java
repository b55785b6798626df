/*
 * Shows a countdown made of a background bitmap, a shrinking arc and remaining-time text,
 * switching both to a warning color near the end. start builds a CountDownTimer that ticks each
 * second, stores the remaining milliseconds in currentTime and redraws; onDraw derives the arc and
 * color from time, currentTime and warningTime. A weakly held callback is told once when the
 * remaining time drops to the marker, and again when the countdown ends. pause cancels but keeps
 * currentTime, so resume continues from it, and saved state carries the times and marker but does
 * not restart the countdown.
 */
package com.melvivik.tell.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import app.flags.GradeBandConstants;
import app.font.FontManager;

import com.melvivik.tell.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class TimerView
		extends View
{
  private Bitmap background;
  private RectF backgroundRect = new RectF();
  private Paint circlePaint;
  private RectF circleRect = new RectF();
  private Paint textPaint;
  private CountDownTimer timer;
  /**
   * Total duration in milliseconds; the arc is scaled against it.
   */
  private long time;
  /**
   * Remaining milliseconds; 0 means finished or stopped, and in that case resume does nothing.
   */
  private long currentTime;
  /**
   * Threshold in milliseconds at or below which the warning color is used.
   */
  private long warningTime;
  private int warningColor;
  private int normalColor;
  private boolean started;
  /**
   * -1 means no marker is armed.
   */
  private long markerTime = -1L;
  private boolean showTimer = true;
  /**
   * Starts as an empty reference, so every callback check has a null target to test against; the
   * weak reference does not keep the callback alive.
   */
  private WeakReference<TimerCallback> callback = new WeakReference<TimerCallback>(null);

  public TimerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // Index 0 of these attributes is the total time and index 1 is the warning time, as read in
    // init.
    TypedArray attributes = context.obtainStyledAttributes(attrs, GradeBandConstants.Timer);

    init(attributes);

    attributes.recycle();
  }

  private void cancel()
  {
    if (timer != null)
    {
      timer.cancel();
      timer = null;
    }
  }

  private void drawBackground(Canvas canvas)
  {
    if (background != null) {
      canvas.drawBitmap(background, null, backgroundRect, null);
    }
  }

  private void drawCircle(Canvas canvas)
  {
    // The start angle is the elapsed fraction of a full turn. For example, time 60000 and
    // currentTime 45000 give a 90 degree start and a 270 degree sweep. The -90 offset makes the
    // arc end at the top, so it shrinks clockwise; the one-degree minimum keeps a dot at zero.
    float startAngle = (float)(time - currentTime) / (float)time * 360.0F;
    float sweepAngle = Math.max(1.0F, 360.0F - startAngle);
    canvas.drawArc(circleRect, startAngle - 90.0F, sweepAngle, false, circlePaint);
  }

  private void drawTime(Canvas canvas)
  {
    String text = getTextToDraw(currentTime);
    // x subtracts half the measured width; y shifts the baseline by half of ascent minus descent,
    // so the text sits centered in circleRect.
    canvas.drawText(text, circleRect
            .centerX() - textPaint.measureText(text, 0, text.length()) / 2.0F, circleRect
            .centerY() + (Math.abs(textPaint.ascent()) - Math.abs(textPaint.descent())) / 2.0F, textPaint);
  }

  @SuppressLint({"DefaultLocale"})
  private String getTextToDraw(long time)
  {
    long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
    // Seconds are truncated from milliseconds; above 60 the text is minutes and padded seconds.
    // For example, 125 gives "2:05", while exactly 60 gives "60s".
    if (seconds > 60L) {
      return seconds / 60L + ":" + String.format("%02d", new Object[] { Long.valueOf(seconds % 60L) });
    }
    return seconds + "s";
  }

  private void init(TypedArray attributes)
  {
    circlePaint = new Paint();
    circlePaint.setAntiAlias(true);
    circlePaint.setStyle(Paint.Style.STROKE);
    circlePaint.setStrokeCap(Paint.Cap.ROUND);

    textPaint = new Paint();
    // -1 is opaque white as an ARGB int; onDraw overwrites this color before any text is drawn.
    textPaint.setColor(-1);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(100.0F);
    textPaint.setTypeface(FontManager.getInstance().get("HelveticaBold"));

    background = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bg);
    warningColor = getResources().getColor(R.color.red);
    normalColor = getResources().getColor(R.color.white);

    // Without the attribute, time and currentTime stay 0 until setTime is called.
    if (attributes.hasValue(0)) {
      time = (this.currentTime = attributes.getInteger(0, -1));
    }
    if (attributes.hasValue(1)) {
      warningTime = attributes.getInteger(1, -1);
    }
  }

  /**
   * Only shrinks, one pixel at a time, until the full-duration text fits in 40% of the width. It
   * returns early before layout, and onSizeChanged calls it again once a width exists.
   */
  private void updateTextSize()
  {
    if (getWidth() == 0) {
      return;
    }
    float width = textPaint.measureText(getTextToDraw(time));
    float max = getWidth() * 0.4F;
    while (width > max)
    {
      textPaint.setTextSize(textPaint.getTextSize() - 1.0F);
      width = textPaint.measureText(getTextToDraw(time));
    }
  }

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    // Compares whole seconds. For example, warningTime 10000 and currentTime 10900 give 10 <= 10,
    // so the warning color is used.
    boolean isWarmingTime = currentTime / 1000L <= warningTime / 1000L;

    circlePaint.setColor(isWarmingTime ? warningColor : normalColor);
    textPaint.setColor(isWarmingTime ? warningColor : normalColor);

    drawBackground(canvas);

    // Before start, or after stop, only the background is drawn.
    if (!started) {
      return;
    }
    if (showTimer)
    {
      drawCircle(canvas);
      drawTime(canvas);
    }
  }

  protected void onRestoreInstanceState(Parcelable state)
  {
    if (!(state instanceof TimerViewSavedState))
    {
      super.onRestoreInstanceState(state);
      return;
    }
    TimerViewSavedState savedState = (TimerViewSavedState)state;
    super.onRestoreInstanceState(savedState.getSuperState());

    savedState.restore(this);
  }

  protected Parcelable onSaveInstanceState()
  {
    return new TimerViewSavedState(super.onSaveInstanceState(), this);
  }

  protected void onSizeChanged(int width, int height, int oldw, int oldh)
  {
    super.onSizeChanged(width, height, oldw, oldh);

    // The inset and the stroke width are both 15% of the width. For example, width 200 gives a
    // rect from 30 to 170 and a 30-pixel stroke.
    float padding = 0.15F * width;
    circleRect.set(padding, padding, width - padding, height - padding);
    backgroundRect.set(0.0F, 0.0F, width, height);
    circlePaint.setStrokeWidth(padding);

    updateTextSize();
  }

  public void pause()
  {
    cancel();
  }

  public void resume()
  {
    if (currentTime != 0L) {
      start(currentTime);
    }
  }

  public void setMarkerTime(long markerTime) {
    this.markerTime = markerTime;
  }

  public void setShowTimer(boolean showTimer) {
    this.showTimer = showTimer;
  }

  public void setTime(int time, int warningTime) {
    // The countdown restarts from the full time.
    setTime(time, warningTime, time);
  }

  public void setTimerCallback(TimerCallback timerCallback) {
    callback = new WeakReference(timerCallback);
  }

  /**
   * Always starts from the full duration; resume continues from currentTime instead.
   */
  public void start()
  {
    start(time);
  }

  /**
   * Clears the marker and remaining time and redraws, so only the background shows.
   */
  public void stop() {
    started = false;
    currentTime = 0L;
    markerTime = -1L;
    invalidate();

    cancel();
  }

  private void start(long time)
  {
    // The existing timer is canceled first, so at most one countdown drives this view.
    cancel();

    started = true;

    // Counts down time plus 100 ms, with a tick each second.
    timer = new CountDownTimer(time + 100L, 1000L)
    {
      public void onFinish()
      {
        if (callback.get() != null) {
          callback.get().timerDidFinished();
        }
        // The view stays started, so after finishing onDraw shows the one-degree arc and the zero
        // text.
        currentTime = 0L;
        markerTime = -1L;

        invalidate();
      }

      public void onTick(long millisUntilFinished)
      {
        // The marker fires at most once per arming; with no callback set, it stays armed.
        if ((markerTime != -1L) && (millisUntilFinished <= markerTime) && (callback.get() != null))
        {
          callback.get().onTimerMarkerReached();
          markerTime = -1L;
        }

        currentTime = millisUntilFinished;
        invalidate();
      }
    };
    timer.start();
  }

  /**
   * Only updates the values and redraws; it does not start or restart the countdown.
   */
  public void setTime(int time, int warningTime, int currentTime)
  {
    this.time = time;
    this.warningTime = warningTime;
    this.currentTime = currentTime;

    updateTextSize();

    invalidate();
  }

  public static abstract interface TimerCallback
  {
    public abstract void onTimerMarkerReached();

    public abstract void timerDidFinished();
  }

  static class TimerViewSavedState
          extends android.view.View.BaseSavedState
  {
    public static final Creator<TimerViewSavedState> CREATOR = new Creator()
    {
      public TimerView.TimerViewSavedState createFromParcel(Parcel in)
      {
        return new TimerView.TimerViewSavedState(in);
      }

      public TimerView.TimerViewSavedState[] newArray(int size)
      {
        return new TimerView.TimerViewSavedState[size];
      }
    };

    long savedCurrentTime;

    long savedMarkerTime;

    long savedTime;

    long savedWarningTime;

    public TimerViewSavedState(Parcelable superState, TimerView view)
    {
      super(superState);
      savedTime = view.time;
      savedCurrentTime = view.currentTime;
      savedWarningTime = view.warningTime;
      savedMarkerTime = view.markerTime;
    }

    public TimerViewSavedState(Parcel source)
    {
      super(source);
      savedTime = source.readLong();
      savedCurrentTime = source.readLong();
      savedWarningTime = source.readLong();
      savedMarkerTime = source.readLong();
    }

    void restore(TimerView view)
    {
      view.setMarkerTime(savedMarkerTime);
      // Restore sets values but does not start the countdown, so a caller has to call resume or
      // start afterwards.
      view.setTime((int)savedTime, (int)savedWarningTime, (int)savedCurrentTime);
    }

    public void writeToParcel(Parcel out, int flags)
    {
      super.writeToParcel(out, flags);

      // The field order here must match the Parcel constructor.
      out.writeLong(savedTime);
      out.writeLong(savedCurrentTime);
      out.writeLong(savedWarningTime);
      out.writeLong(savedMarkerTime);
    }
  }
}
