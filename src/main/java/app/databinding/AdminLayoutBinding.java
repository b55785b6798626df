/*
 * Holds four views (a FrameLayout, two LinearLayouts and a ScrollView) as public final fields, so
 * callers reach them without findViewById. A subclass looks the views up and passes them in, and
 * the constructor forwards the root and the observed-field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.ViewDataBinding;

public abstract class AdminLayoutBinding extends ViewDataBinding {
  public final FrameLayout flAdminFragmentContainer;

  public final LinearLayout llEmptyStepContainer;

  public final LinearLayout llFilledStepContainer;

  public final ScrollView svAdminActivity;

  protected AdminLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flAdminFragmentContainer, LinearLayout llEmptyStepContainer,
      LinearLayout llFilledStepContainer, ScrollView svAdminActivity) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flAdminFragmentContainer = flAdminFragmentContainer;
    this.llEmptyStepContainer = llEmptyStepContainer;
    this.llFilledStepContainer = llFilledStepContainer;
    this.svAdminActivity = svAdminActivity;
  }
}
