/*
 * Screen with two choices that hand control back to the hosting admin activity: resume moves on to
 * the next fragment, and start new restarts the test.
 */
package com.melvivik.tell.fragments.admins;

import butterknife.OnClick;

import com.melvivik.tell.R;

public class AdminChooseResolutionFragment extends AdminBaseFragment {

  public static final String TAG = AdminChooseResolutionFragment.class.getSimpleName() + "TAG";

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_admin_resolution;
  }

  @OnClick(R.id.btnResume)
  protected void onResumeButtonClick() {
    parent.loadNextFragment();
  }

  @OnClick(R.id.btnStartNew)
  protected void onStartNewButtonClick() {
    parent.restartTest();
  }

  /**
   * The fragment takes no arguments, so the factory only constructs it.
   */
  public static AdminChooseResolutionFragment newInstance() {
    return new AdminChooseResolutionFragment();
  }
}
