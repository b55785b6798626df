/*
 * Builds the holder for one upload-status row. A static table maps six view ids to slots 1 to 6,
 * mapBindings fills a 7-slot array from the inflated root, and the private constructor passes
 * those views to the superclass. The dirty flag starts at -1, is set to 1 by invalidateAll and
 * cleared by executeBindings, and hasPendingBindings reports whether it is nonzero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.R;

/**
 * Binds one row_upload_status row. The six views are found by id; the adapter fills them.
 */
public class UploadStatusBinding extends TestSummaryBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot numbers must match the indexes cast in the private constructor; for example, tvTestEnd
    // in slot 4 is passed there before tvTestStart in slot 3.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvTellId, 1);
    sViewsWithIds.put(R.id.tvTestCode, 2);
    sViewsWithIds.put(R.id.tvTestStart, 3);
    sViewsWithIds.put(R.id.tvTestEnd, 4);
    sViewsWithIds.put(R.id.tvUploadStatus, 5);
    sViewsWithIds.put(R.id.ivUploadStatus, 6);
  }

  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1L;

  public UploadStatusBinding(DataBindingComponent bindingComponent, View root) {
    // 7 slots: the root, then the six id-mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private UploadStatusBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The base takes its views in alphabetical order, not in slot order.
    super(bindingComponent, root, 0
        , (ImageView) bindings[6]
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[5]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any nonzero value counts as pending, so both 1 and the initial -1 make
        // hasPendingBindings return true.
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
      // No expressions are bound, so the pass only clears the flag.
      mDirtyFlags = 0;
    }
  }
}
