/*
 * Binds a home layout that maps vCenterButtons instead of vCenter onto HomeLayoutBinding. Slot 0
 * is the root, slots 1 to 7 are tagged buttons and text views, and slots 8 to 13 are found by id.
 * Construction maps fourteen slots, passes twelve views to the base class, clears tags and
 * invalidates. The following pass clears bit 1 and gives seven text views a font name through
 * FontUtils.setFont. Nothing else is bound, so setVariable and onFieldChange always return false.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;

public class TellHomeCenterButtonsBinding extends HomeLayoutBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivTellLogo, 8);
        sViewsWithIds.put(R.id.ivPearsonLogo, 9);
        sViewsWithIds.put(R.id.vBottomSeparator, 10);
        sViewsWithIds.put(R.id.rlUploadSettings, 11);
        // vTopSeparator takes slot 12 and vCenterButtons slot 13; the casts in the private
        // constructor rely on these exact numbers.
        sViewsWithIds.put(R.id.vTopSeparator, 12);
        sViewsWithIds.put(R.id.vCenterButtons, 13);
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Slots 4 and 6 are text views the base class does not expose; they are held only for the font
     * pass.
     */
    private final android.widget.TextView mboundView4;
    private final android.widget.TextView mboundView6;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The snapshot and reset happen under the lock; the fonts are then applied outside it,
            // based on the snapshot.
            mDirtyFlags = 0;
        }
        // fonts are applied after invalidateAll()
        if ((dirtyFlags & 0x1L) != 0) {

            FontUtils.setFont(btnPractice, "HelveticaBold");
            FontUtils.setFont(btnSettings, "Textbook");
            FontUtils.setFont(btnStart, "HelveticaBold");
            FontUtils.setFont(btnUploadStatus, "Textbook");
            FontUtils.setFont(mboundView4, "Textbook");
            FontUtils.setFont(mboundView6, "Textbook");
            FontUtils.setFont(tvCopyrights, "Textbook");
        }
    }

@Override
public boolean hasPendingBindings() {
// Only mDirtyFlags is checked, since this layout has no included bindings to ask.
synchronized(this) {
if (mDirtyFlags != 0) {
return true ;
}
return false ;
}
}

        @Override
public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
                }
                requestRebind();
                }

public TellHomeCenterButtonsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
        }
private TellHomeCenterButtonsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base arguments come in parameter order, not slot order. The tenth is null because this
        // layout maps vCenterButtons but not vCenter, so the base field in that position is null
        // for this binding.
        super(bindingComponent, root, 0
                        , (com.melvivik.tell.components.MagicTextButton) bindings[5]
                        , (android.widget.Button) bindings[3]
                        , (com.melvivik.tell.components.MagicTextButton) bindings[7]
                        , (android.widget.Button) bindings[2]
                        , (android.widget.ImageView) bindings[9]
                        , (android.widget.ImageView) bindings[8]
                        , (android.view.View) bindings[11]
                        , (android.widget.TextView) bindings[1]
                        , (android.view.View) bindings[10]
                        , null
                        , (android.view.View) bindings[13]
                        , (android.view.View) bindings[12]
                );
        // Untags the seven tag-mapped views and the root before setRootTag stores this binding on
        // the root view.
        this.btnPractice.setTag(null);
        this.btnSettings.setTag(null);
        this.btnStart.setTag(null);
        this.btnUploadStatus.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.tvCopyrights.setTag(null);
        setRootTag(root);
        invalidateAll();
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
