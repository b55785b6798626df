/*
 * Base class for the admin-flow fragments. prepareView checks the hosting activity and stores it
 * in parent, so subclasses call super.prepareView before using parent.
 */
package com.melvivik.tell.fragments.admins;

import android.os.Bundle;
import android.view.View;

import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.fragments.AbstractFragment;

public abstract class AdminBaseFragment extends AbstractFragment {

  public static final String TAG = AdminBaseFragment.class.getSimpleName() + "TAG";

  protected AdminActivity parent;

  @Override
  public void prepareView(View view, Bundle savedInstanceState) {
    // Fails fast while the view is prepared, because the subclasses here call methods on parent
    // and need it to be an AdminActivity.
    if (!(getActivity() instanceof AdminActivity)) {
      throw new IllegalStateException(
          "This fragment should be only embedded into " + AdminActivity.class.getSimpleName());
    }
    parent = (AdminActivity) getActivity();
  }
}
