/*
 * Binds a test layout of thirteen mapped slots. The private constructor casts slots into the
 * parent's fields, and slot 0, the root, also serves as rlFullScreenTestContainer. Slot 1 is a
 * private MagicTextView that executeBindings gives the "HelveticaBold" font through FontUtils
 * whenever bit 0 of mDirtyFlags is set. No variables or observables exist, so that one bit is the
 * only thing that triggers work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MagicTextView;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.components.PaginationView;
import com.melvivik.tell.components.SpeakerView;
import com.melvivik.tell.components.SteppesBarView;
import com.melvivik.tell.components.TimerView;
import com.melvivik.tell.components.VolumeSeekBarView;

public class SpeakingTestBinding extends SpeakingTestLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Covers slots 2 to 12 only; slot 0 is the root and slot 1 is found through its binding tag, so
   * neither needs an ID entry.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rlTestActionBar, 2);
    sViewsWithIds.put(R.id.svSpeaker, 3);
    sViewsWithIds.put(R.id.tvTimer, 4);
    sViewsWithIds.put(R.id.btnNext, 5);
    sViewsWithIds.put(R.id.next_sign, 6);
    sViewsWithIds.put(R.id.sbVolume, 7);
    sViewsWithIds.put(R.id.mlvMic, 8);
    sViewsWithIds.put(R.id.flStandardTestContainer, 9);
    sViewsWithIds.put(R.id.rlTestPagination, 10);
    sViewsWithIds.put(R.id.pvPagination, 11);
    sViewsWithIds.put(R.id.sbvSteppes, 12);
  }

  private final MagicTextView textView;

  private long mDirtyFlags = -1L;

  public SpeakingTestBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private SpeakingTestBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[5]
        , (FrameLayout) bindings[9]
        , (MicLevelView) bindings[8]
        , (ImageView) bindings[6]
        , (PaginationView) bindings[11]
        , (LinearLayout) bindings[0]
        , (RelativeLayout) bindings[2]
        , (RelativeLayout) bindings[10]
        , (VolumeSeekBarView) bindings[7]
        , (SteppesBarView) bindings[12]
        , (SpeakerView) bindings[3]
        , (TimerView) bindings[4]
        );
    // The tag carried the marker mapBindings used to find this view; it is set to null once the
    // view is captured, leaving the tag free.
    this.textView = (MagicTextView) bindings[1];
    this.textView.setTag(null);
    this.rlFullScreenTestContainer.setTag(null);
    // Stores this binding on the root view so DataBindingUtil.getBinding(root) can return it
    // later.
    setRootTag(root);
    // Queues the first executeBindings so the font is applied after inflation without any caller
    // action.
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
    // The flags are copied and zeroed under the lock, so an invalidateAll that arrives while the
    // font is being set starts a new pass instead of being erased. For example, flags of 1 are
    // copied, the field drops to 0, and 1 & 1 = 1, so the font is set.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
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
