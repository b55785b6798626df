/*
 * Turns an inflated layout into a binding with typed view references. The public constructor runs
 * mapBindings over five slots. The private constructor passes slots 1 to 4 (a ScrollView, two
 * LinearLayouts and a FrameLayout) to the parent class and keeps the root RelativeLayout from slot
 * 0. Nothing in the layout is bound to data, so the dirty-flag methods only record whether a
 * rebind was requested, and executeBindings just clears that record.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.R;

public class AdminBinding extends AdminLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view ID to its slot in the mapBindings result, and the constructor's casts depend on
   * these numbers; for example, flAdminFragmentContainer is put at 4 and so is read back as
   * bindings[4].
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.svAdminActivity, 1);
    sViewsWithIds.put(R.id.llEmptyStepContainer, 2);
    sViewsWithIds.put(R.id.llFilledStepContainer, 3);
    sViewsWithIds.put(R.id.flAdminFragmentContainer, 4);
  }

  private final RelativeLayout rootLayout;

  /**
   * Starts with every bit set (-1), but the constructor's invalidateAll replaces it with 1; 0
   * means no pending work.
   */
  private long mDirtyFlags = -1L;

  public AdminBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private AdminBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[4]
        , (LinearLayout) bindings[2]
        , (LinearLayout) bindings[3]
        , (ScrollView) bindings[1]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The layout declares no variables.
    return false;
  }

  /**
   * No observables are registered, so a field change is never reported as needing a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
