/*
 * Holds a test layout's views as public final fields: action bar, next button and sign, speaker,
 * volume, microphone level, timer, pagination, step bar and two containers. A subclass passes each
 * reference in by constructor position.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.components.PaginationView;
import com.melvivik.tell.components.SpeakerView;
import com.melvivik.tell.components.SteppesBarView;
import com.melvivik.tell.components.TimerView;
import com.melvivik.tell.components.VolumeSeekBarView;

public abstract class SpeakingTestLayoutBinding extends ViewDataBinding {
  /**
   * A LinearLayout rather than a Button, so it has no Button API and is handled as a plain View.
   */
  public final LinearLayout btnNext;

  public final FrameLayout flStandardTestContainer;

  public final MicLevelView mlvMic;

  public final ImageView nextSign;

  public final PaginationView pvPagination;

  /**
   * In SpeakingTestBinding this is filled from slot 0, so it is the layout root itself.
   */
  public final LinearLayout rlFullScreenTestContainer;

  public final RelativeLayout rlTestActionBar;

  public final RelativeLayout rlTestPagination;

  public final VolumeSeekBarView sbVolume;

  public final SteppesBarView sbvSteppes;

  public final SpeakerView svSpeaker;

  public final TimerView tvTimer;

  /**
   * Order must match the casts in SpeakingTestBinding. Two LinearLayouts and two RelativeLayouts
   * share types, so a swap would compile but bind the wrong views.
   */
  protected SpeakingTestLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnNext, FrameLayout flStandardTestContainer, MicLevelView mlvMic,
      ImageView nextSign, PaginationView pvPagination, LinearLayout rlFullScreenTestContainer,
      RelativeLayout rlTestActionBar, RelativeLayout rlTestPagination,
      VolumeSeekBarView sbVolume, SteppesBarView sbvSteppes, SpeakerView svSpeaker, TimerView tvTimer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.flStandardTestContainer = flStandardTestContainer;
    this.mlvMic = mlvMic;
    this.nextSign = nextSign;
    this.pvPagination = pvPagination;
    this.rlFullScreenTestContainer = rlFullScreenTestContainer;
    this.rlTestActionBar = rlTestActionBar;
    this.rlTestPagination = rlTestPagination;
    this.sbVolume = sbVolume;
    this.sbvSteppes = sbvSteppes;
    this.svSpeaker = svSpeaker;
    this.tvTimer = tvTimer;
  }
}
