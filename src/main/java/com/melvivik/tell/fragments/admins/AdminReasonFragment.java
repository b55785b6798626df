/*
 * Four buttons each record a matching AdminActivity.ResumeReason on parent through
 * setAdminControlState, then advance through reasonChosen.
 */
package com.melvivik.tell.fragments.admins;

import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;

public class AdminReasonFragment extends AdminBaseFragment {

  public static final String TAG = AdminReasonFragment.class.getSimpleName() + "TAG";

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_admin_reason;
  }

  @OnClick(R.id.btnEmergency)
  protected void onEmergencyButtonClick() {
    // The reason is stored on parent before loadNextFragment runs, so it is already set when the
    // next fragment is loaded.
    parent.setAdminControlState(AdminActivity.ResumeReason.EMERGENCY);
    reasonChosen();
  }

  @OnClick(R.id.btnTimeEnded)
  protected void onTimeEndedButtonClick() {
    parent.setAdminControlState(AdminActivity.ResumeReason.TIME_ENDED);
    reasonChosen();
  }

  @OnClick(R.id.btnStudent)
  protected void onStudentButtonClick() {
    parent.setAdminControlState(AdminActivity.ResumeReason.STUDENT);
    reasonChosen();
  }

  @OnClick(R.id.btnOther)
  protected void onOtherButtonClick() {
    parent.setAdminControlState(AdminActivity.ResumeReason.OTHER);
    reasonChosen();
  }

  /**
   * Shared by all four handlers, so the advance step lives in one place.
   */
  private void reasonChosen() {
    parent.loadNextFragment();
  }

  public static AdminReasonFragment newInstance() {
    return new AdminReasonFragment();
  }
}
