/*
 * Binds a layout with a sign-out button, a description text and an included download toolbar.
 * Construction maps five slots and registers the included DownloadBinding as a child. Each rebind
 * sets this layout's two fonts and then runs the child's pending bindings. invalidateAll and
 * hasPendingBindings also forward to the child, so pending work is reported while either this
 * binding or the child is dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MagicTextButton;

public class TestDoneBinding extends TestDoneLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    // Five slots. The view at slot 3 holds one include of toolbar_download, whose binding is
    // stored at slot 4. sViewsWithIds is null, so the button at slot 2 and the text at slot 1 are
    // found through binding tags, not IDs.
    sIncludes = new ViewDataBinding.IncludedLayouts(5);
    sIncludes.setIncludes(3, new String[] {"toolbar_download"},
        new int[] {4},
        new int[] {R.layout.toolbar_download});
    sViewsWithIds = null;
  }

  private final RelativeLayout rootLayout;

  private final DownloadBinding includedLayout;

  private final RelativeLayout downloadLayout;

  private long mDirtyFlags = -1L;

  public TestDoneBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private TestDoneBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (MagicTextButton) bindings[2]
        , (TextView) bindings[1]
        );
    this.btnSignOut.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.downloadLayout = (RelativeLayout) bindings[3];
    this.downloadLayout.setTag(null);
    this.includedLayout = (DownloadBinding) bindings[4];
    // Makes this binding the child's parent, so rebind requests made by the child are routed
    // through this binding.
    setContainedBinding(this.includedLayout);
    this.tvTestDoneDesc.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    // Marks the child dirty too, so a full invalidation also refreshes the included toolbar.
    includedLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (includedLayout.hasPendingBindings()) {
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
    if ((dirtyFlags & 0x1L) != 0) {

        FontUtils.setFont(this.btnSignOut, "HelveticaBold");
        FontUtils.setFont(this.tvTestDoneDesc, "Textbook");
    }
    // Runs after the fonts on every pass, so the child's pending bindings are carried out even
    // when this binding's own flag is clear.
    executeBindingsOn(includedLayout);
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
