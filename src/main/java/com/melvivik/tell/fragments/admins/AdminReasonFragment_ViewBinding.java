/*
 * Looks up the four reason buttons in the inflated layout and points each click at the matching
 * AdminReasonFragment handler. unbind removes the listeners and drops the views, then defers to
 * AbstractFragment_ViewBinding.
 */
package com.melvivik.tell.fragments.admins;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AdminReasonFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private AdminReasonFragment target;

  private View btnEmergencyView;
  private View btnTimeEndedView;
  private View btnStudentView;
  private View btnOtherView;

  public AdminReasonFragment_ViewBinding(final AdminReasonFragment target, View source) {
    super(target, source);

    this.target = target;

    // One local view variable is reused for each lookup. The per-button fields keep each view so
    // unbind can reach it later.
    View view;
    // Throws at bind time if the layout lacks this id, naming onEmergencyButtonClick in the
    // message.
    view = Utils.findRequiredView(source, R.id.btnEmergency, "method \'onEmergencyButtonClick\'");
    btnEmergencyView = view;
    // The debouncing listener ignores a click that follows too closely on another handled click,
    // so one quick double tap cannot record two reasons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmergencyButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTimeEnded, "method \'onTimeEndedButtonClick\'");
    btnTimeEndedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeEndedButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStudent, "method \'onStudentButtonClick\'");
    btnStudentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStudentButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOther, "method \'onOtherButtonClick\'");
    btnOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is checked and nulled first, so a second unbind fails. No fragment fields are bound
    // here, so only the four listeners and view references need clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnEmergencyView.setOnClickListener(null);
    btnEmergencyView = null;
    btnTimeEndedView.setOnClickListener(null);
    btnTimeEndedView = null;
    btnStudentView.setOnClickListener(null);
    btnStudentView = null;
    btnOtherView.setOnClickListener(null);
    btnOtherView = null;

    super.unbind();
  }
}
