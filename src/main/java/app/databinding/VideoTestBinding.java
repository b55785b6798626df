/*
 * Binds a nine-slot layout. Slots 2 to 8 go to the parent's fields by view ID, while the root
 * LinearLayout at slot 0 and a MagicTextView at slot 1 are kept privately. The only binding work
 * is giving that text view the "HelveticaBold" font through FontUtils when bit 0 of mDirtyFlags is
 * set. The constructor's invalidateAll sets that bit for the first pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MagicTextView;

public class VideoTestBinding extends VideoTestLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Covers slots 2 to 8. The root and the slot-1 text view are found through binding tags.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rlTestActionBar, 2);
    sViewsWithIds.put(R.id.btnNext, 3);
    sViewsWithIds.put(R.id.next_sign, 4);
    sViewsWithIds.put(R.id.vVideoContainer, 5);
    sViewsWithIds.put(R.id.ivReply, 6);
    sViewsWithIds.put(R.id.pbVideoProgress, 7);
    sViewsWithIds.put(R.id.vBottomToolbar, 8);
  }

  private final LinearLayout rootLayout;

  private final MagicTextView textView;

  private long mDirtyFlags = -1L;

  public VideoTestBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private VideoTestBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The parent's parameter order differs from the slot order (btnNext is slot 3, ivReply 6,
    // nextSign 4), so each cast follows the ID map rather than ascending indices.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[3]
        , (ImageView) bindings[6]
        , (ImageView) bindings[4]
        , (ProgressBar) bindings[7]
        , (RelativeLayout) bindings[2]
        , (View) bindings[8]
        , (LinearLayout) bindings[5]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.textView = (MagicTextView) bindings[1];
    this.textView.setTag(null);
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
    // Reading and zeroing under the lock means a rebind request made during setFont marks a new
    // pass instead of being erased.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // For example, flags of 1 after invalidateAll give 1 & 0x1 = 1, so the font is set; flags of 0
    // skip it.
    if ((dirtyFlags & 0x1L) != 0) {

        FontUtils.setFont(this.textView, "HelveticaBold");
    }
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
