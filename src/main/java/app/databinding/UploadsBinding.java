/*
 * Binds a layout with a list, a text view and three included layouts. The constructor maps six
 * slots, passes 3 as the local field count and registers each included binding as a child.
 * Invalidation, pending checks and executeBindings then fan out to all three children. With three
 * local fields declared, this binding's own font flag is bit 3 (value 8) instead of bit 0.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;

public class UploadsBinding extends UploadsLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0, the root, contains three includes. toolbar_blue lands at slot 2 as TitleBarBinding
    // include, row_upload_header at 3 as LabelsBinding header, and toolbar_home at 4 as
    // DownloadErrorBinding include2.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, new String[] {"toolbar_blue", "row_upload_header", "toolbar_home"},
        new int[] {2, 3, 4},
        new int[] {R.layout.toolbar_blue, R.layout.row_upload_header, R.layout.toolbar_home});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.lvUploads, 5);
  }

  private final RelativeLayout rootLayout;

  private long mDirtyFlags = -1L;

  public UploadsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private UploadsBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 3
        , (LabelsBinding) bindings[3]
        , (TitleBarBinding) bindings[2]
        , (DownloadErrorBinding) bindings[4]
        , (ListView) bindings[5]
        , (TextView) bindings[1]
        );
    // Each included binding gets this binding as its parent, so their rebind requests come through
    // here.
    setContainedBinding(this.header);
    setContainedBinding(this.include);
    setContainedBinding(this.include2);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.tvIssued.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 8L;
    }
    include.invalidateAll();
    header.invalidateAll();
    include2.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (include.hasPendingBindings()) {
        return true;
    }
    if (header.hasPendingBindings()) {
        return true;
    }
    if (include2.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // After invalidateAll the flags are 8, so 8 & 0x8 = 8 and the "Textbook" font is set; flags
    // holding only bits 0 to 2 would skip it.
    if ((dirtyFlags & 0x8L) != 0) {

        FontUtils.setFont(this.tvIssued, "Textbook");
    }
    // Runs for all three children on every pass, whether or not bit 3 was set.
    executeBindingsOn(include);
    executeBindingsOn(header);
    executeBindingsOn(include2);
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
