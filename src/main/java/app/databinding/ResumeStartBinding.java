/*
 * Binds the root of fragment_admin_resolution and its two buttons, btnResume and btnStartNew.
 * mapBindings finds the buttons by id, and the constructor hands them to ResumeBinding. The layout
 * has no variables or expressions, so a binding pass only clears the dirty flag that invalidateAll
 * sets.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MagicTextButton;

/**
 * Binds fragment_admin_resolution. The two buttons are found by id; there are no expressions.
 */
public class ResumeStartBinding extends ResumeBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each button id to its slot in the bindings array; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnResume, 1);
    sViewsWithIds.put(R.id.btnStartNew, 2);
  }

  private final LinearLayout mboundView0;

  /**
   * Starts at -1, so a rebind counts as pending even before the constructor calls invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public ResumeStartBinding(DataBindingComponent bindingComponent, View root) {
    // 3 slots: the root, then the two id-mapped buttons.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ResumeStartBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots 1 and 2 follow the indexes put into sViewsWithIds; changing those indexes changes
    // which button each ResumeBinding field gets.
    super(bindingComponent, root, 0
        , (MagicTextButton) bindings[1]
        , (MagicTextButton) bindings[2]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the tag mapBindings used to find the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // One bit covers the whole layout; hasPendingBindings reports true until executeBindings
        // resets it to 0.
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

  /**
   * The layout declares no variables.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
