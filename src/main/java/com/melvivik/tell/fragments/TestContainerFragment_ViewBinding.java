/*
 * Connects the test container fragment's SteppesBarView, SpeakerView, MicLevelView,
 * PaginationView, TimerView, next button and VolumeSeekBarView fields to their views in the
 * layout, and undoes this on unbind. Only the next button gets a listener, a debouncing click
 * handler that calls onNextClicked, so it is the only view also kept here. unbind throws on a
 * second call, nulls every bound field, removes that click listener, and then lets the parent
 * binding release its own views.
 */
package com.melvivik.tell.fragments;

import android.view.View;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.components.PaginationView;
import com.melvivik.tell.components.SpeakerView;
import com.melvivik.tell.components.SteppesBarView;
import com.melvivik.tell.components.TimerView;
import com.melvivik.tell.components.VolumeSeekBarView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestContainerFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private TestContainerFragment target;

  private View viewNext;

  public TestContainerFragment_ViewBinding(final TestContainerFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup both finds the view and checks it is of the given class, failing with the field
    // name in the message if either check fails.
    target.sbvSteppes = Utils.findRequiredViewAsType(source, R.id.sbvSteppes, "field 'sbvSteppes'", SteppesBarView.class);
    target.svSpeaker = Utils.findRequiredViewAsType(source, R.id.svSpeaker, "field 'svSpeaker'", SpeakerView.class);
    target.mlvMic = Utils.findRequiredViewAsType(source, R.id.mlvMic, "field 'mlvMic'", MicLevelView.class);
    target.pvPagination = Utils.findRequiredViewAsType(source, R.id.pvPagination, "field 'pvPagination'", PaginationView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tvTimer, "field 'tvTimer'", TimerView.class);
    // The next button is stored without a cast, so any view type under this id is accepted.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNextClicked'");
    target.btnNext = view;
    viewNext = view;
    // The listener holds the fragment, so it must be removed in unbind to let the fragment go.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClicked();
      }
    });
    target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sbVolume, "field 'sbVolume'", VolumeSeekBarView.class);
  }

  @Override
  public void unbind() {
    TestContainerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbvSteppes = null;
    target.svSpeaker = null;
    target.mlvMic = null;
    target.pvPagination = null;
    target.tvTimer = null;
    target.btnNext = null;
    target.sbVolume = null;

    // The saved view is needed here because target.btnNext was already nulled above.
    viewNext.setOnClickListener(null);
    viewNext = null;

    super.unbind();
  }
}
