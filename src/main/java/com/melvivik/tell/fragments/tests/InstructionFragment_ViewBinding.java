/*
 * Binds InstructionFragment's four view fields from the inflated layout. It also wires ivReply and
 * btnNext to onReplyClicked and onNextClicked through ButterKnife's debouncing click listener.
 * unbind reverses all of this and may be called only once.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InstructionFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private InstructionFragment target;

  private View viewIvReply;

  private View viewBtnNext;

  /**
   * Each required lookup throws if the id is missing or has the wrong type, so a layout without
   * these views fails here rather than later.
   */
  public InstructionFragment_ViewBinding(final InstructionFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", LinearLayout.class);
    target.pbVideoProgress = Utils.findRequiredViewAsType(source, R.id.pbVideoProgress, "field 'pbVideoProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ivReply, "field 'ivReply' and method 'onReplyClicked'");
    target.ivReply = Utils.castView(view, R.id.ivReply, "field 'ivReply'", ImageView.class);
    // Kept so unbind can remove the listener after the target's fields are nulled.
    viewIvReply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onReplyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNextClicked'");
    target.btnNext = view;
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InstructionFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;
    target.pbVideoProgress = null;
    target.ivReply = null;
    target.btnNext = null;

    viewIvReply.setOnClickListener(null);
    viewIvReply = null;
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;

    // The parent's unbind runs after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
