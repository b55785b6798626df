/*
 * Drives a five-bar microphone level meter from an AudioRecorder's average power. setup() builds a
 * table that maps -80 to 0 dB onto magnitudes from 0 to 1. startMicLevelTracking() then runs
 * timerRunnable every 100 ms on this view's queue, and each run turns a reading into a bar count
 * through magnitude() and setMicLevel(). Call setRecorder() and setup() before tracking, because
 * magnitude() reads mTable for every negative reading.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvivik.tell.R;
import com.evsara.mdt.media.AudioPlayer;
import com.evsara.mdt.media.AudioRecorder;
import com.evsara.mdt.media.MediaIndicator;

import java.util.ArrayList;

public class MicLevelView extends LinearLayout implements MediaIndicator {
  private static float inMinDecibels = -80.0f;
  private static int inTableSize = 400;
  private static float inRoot = 3.0f;

  private MicCalibrationListener calibrationListener;
  private AudioPlayer player;
  private AudioRecorder recorder;
  private boolean capturing;
  private boolean tracking;
  private boolean playing;

  private double[] mTable;
  private float mScaleFactor;

  private ArrayList<View> micLevels;
  private View micActive;
  private Runnable timerRunnable =
      new Runnable() {
        @Override
        public void run() {
          if (recorder != null) {
            // Power is halved and treated as decibels. The bars stay off until the first non-zero
            // reading; after that, a reading of 0 maps to magnitude 1 and lights every bar.
            double gainDouble = recorder.getAveragePower() / 2.0;

            if (!capturing && gainDouble != 0) {
              capturing = true;
            }

            if (capturing) {
              double magnitude = magnitude(gainDouble);
              // Magnitudes below 0.15 light nothing. Example: -40 dB reads table entry 199, which
              // gives a magnitude of about 0.215 and a level of 1.075. That shows 2 bars, which
              // also fires the listener.
              magnitude = (magnitude < 0.15) ? 0.0 : magnitude;
              double levelDouble = magnitude * micLevels.size();
              // The boost only changes the bar count for levels between about 0.87 and 1: 0.9
              // becomes 1.035 and rounds up to 2 bars.
              levelDouble = (levelDouble < 1.0) ? levelDouble * 1.15 : levelDouble; // boost level if it's weak
              int level = (int) Math.ceil(levelDouble);
              level = Math.min(level, micLevels.size());
              setMicLevel(level);
              if (level > 1 && calibrationListener != null) {
                calibrationListener.micCalibrationThresholdReached();
              }
            }
          }

          // The runnable reposts itself every time; only the removeCallbacks in
          // stopMicLevelTracking ends the chain.
          postDelayed(this, 100);
        }
      };

  public MicLevelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private double dbToAmp(double inDecibels) {
    return Math.pow(10., 0.05 * inDecibels);
  }

  private void init() {
    inflate(getContext(), R.layout.view_mic_level, this);
    micActive = findViewById(R.id.ivMicActive);
    micLevels = new ArrayList<View>();
    micLevels.add(findViewById(R.id.ivMicLevel1));
    micLevels.add(findViewById(R.id.ivMicLevel2));
    micLevels.add(findViewById(R.id.ivMicLevel3));
    micLevels.add(findViewById(R.id.ivMicLevel4));
    micLevels.add(findViewById(R.id.ivMicLevel5));
    setMicLevel(0);
  }

  private double magnitude(double inDecibels) {
    if (inDecibels >= 0) {
      return 1;
    }

    // mScaleFactor is about -4.99 per dB, so a negative input gives a non-negative index. Readings
    // at or below about -80 dB clamp to the last entry, which is about 0.
    int index = (int) (inDecibels * mScaleFactor);
    if (index >= inTableSize) {
      index = inTableSize - 1;
    }

    return mTable[index];
  }

  private void setMicLevel(int level) {
    if (level < 0 || level > micLevels.size()) {
      throw new IllegalArgumentException("Mic level is not appropriate.");
    }

    for (View micLevelView : micLevels) {
      micLevelView.setVisibility(View.INVISIBLE);
    }

    for (int i = 0; i < level; i++) {
      micLevels.get(i).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean getIsPlaying() {
    return this.playing;
  }

  @Override
  public void setIsPlaying(boolean inValue) {
    this.playing = inValue;
  }

  public void setMicCalibrationListener(MicCalibrationListener listener) {
    this.calibrationListener = listener;
  }

  @Override
  public void setPlayer(AudioPlayer inPlayer) {
    this.player = inPlayer;
  }

  @Override
  public void setRecorder(AudioRecorder inRecorder) {
    this.recorder = inRecorder;
  }

  @Override
  public void setup() {
    // Entry i stands for i * (-80/399) dB. The amplitude is rescaled so -80 dB gives 0 and 0 dB
    // gives 1, then the cube root is taken. So entry 0 is 1 and entry 399 is about 0.
    float decibelIncrement = inMinDecibels / (inTableSize - 1);
    double decibel;
    double amp;

    mScaleFactor = 1 / decibelIncrement;
    mTable = new double[inTableSize];
    double minAmp = dbToAmp(inMinDecibels);
    double ampRange = 1 - minAmp;
    double invAmpRange = 1 / ampRange;
    double root = 1 / inRoot;

    for (int index = 0; index < inTableSize; index++) {
      decibel = index * decibelIncrement;
      amp = dbToAmp(decibel);
      double adjAmp = (amp - minAmp) * invAmpRange;
      mTable[index] = Math.pow(adjAmp, root); // cache root
    }

    this.playing = true;
  }

  public void startMicLevelTracking() {
    // Stopping first keeps a single timer chain in the queue. The listener is saved here because
    // stopMicLevelTracking clears it.
    if (tracking) {
      MicCalibrationListener listener = calibrationListener;
      stopMicLevelTracking();
      setMicCalibrationListener(listener);
    }

    tracking = true;

    micActive.setVisibility(VISIBLE);
    capturing = false;
    // The first reading comes after 200 ms, then one every 100 ms.
    postDelayed(timerRunnable, 200L);
  }

  public void stopMicLevelTracking() {
    tracking = false;
    micActive.setVisibility(INVISIBLE);
    capturing = false;
    setMicLevel(0);
    calibrationListener = null;
    removeCallbacks(timerRunnable);
  }

  public interface MicCalibrationListener {
    public void micCalibrationThresholdReached();
  }
}
