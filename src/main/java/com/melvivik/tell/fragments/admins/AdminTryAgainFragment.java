/*
 * Shows two description texts taken from an AdminActivity.AdminState passed in through the
 * arguments. When the button is pressed, it hands that same state back to parent.tryAgain. Build
 * it with newInstance so the state is in the arguments before prepareView reads it.
 */
package com.melvivik.tell.fragments.admins;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;

public class AdminTryAgainFragment extends AdminBaseFragment {

  public static final String TAG = AdminTryAgainFragment.class.getSimpleName() + "TAG";

  /**
   * Bundle key for the serialized AdminState. newInstance writes it and prepareView reads it.
   */
  private static final String AdminStateKey = "AdminStateKey";

  private AdminActivity.AdminState state;

  @BindView(R.id.tvAdminDesc1) protected TextView tvAdminDesc1;
  @BindView(R.id.tvAdminDesc2) protected TextView tvAdminDesc2;

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_admin_tryagain;
  }

  @OnClick(R.id.btnTryAgain)
  protected void onTryAgainButtonClick() {
    parent.tryAgain(state);
  }

  @Override
  public void prepareView(View view, Bundle savedInstanceState) {
    super.prepareView(view, savedInstanceState);
    // The state is read from the arguments each time the view is prepared, so it is still
    // available when the system recreates the fragment.
    this.state = (AdminActivity.AdminState) getArguments().getSerializable(AdminStateKey);
    tvAdminDesc1.setText(this.state.getFirstDescriptionResId());
    tvAdminDesc2.setText(this.state.getSecondDescriptionResId());
  }

  public static AdminTryAgainFragment newInstance(AdminActivity.AdminState state) {
    AdminTryAgainFragment fragment = new AdminTryAgainFragment();
    Bundle args = new Bundle();
    args.putSerializable(AdminStateKey, state);
    fragment.setArguments(args);
    return fragment;
  }
}
