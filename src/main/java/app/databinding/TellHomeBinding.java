/*
 * Binds a home layout onto HomeLayoutBinding's fields from a fourteen-slot array. Slot 0 is the
 * root, slots 1 to 7 hold tagged buttons and text views, and slots 8 to 13 are views found by id.
 * The private constructor passes twelve views to the base class, untags the tagged ones and calls
 * invalidateAll. The next executeBindings reads and clears bit 1 and gives seven text views one of
 * two font names through FontUtils.setFont.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;

public class TellHomeBinding extends HomeLayoutBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 8 to 13 are matched by id; these numbers must equal the indices cast in the
        // private constructor.
        sViewsWithIds.put(R.id.ivTellLogo, 8);
        sViewsWithIds.put(R.id.ivPearsonLogo, 9);
        sViewsWithIds.put(R.id.vBottomSeparator, 10);
        sViewsWithIds.put(R.id.rlUploadSettings, 11);
        sViewsWithIds.put(R.id.vCenter, 12);
        sViewsWithIds.put(R.id.vTopSeparator, 13);
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The text views in slots 4 and 6 have no base-class field. They are kept here only so
     * executeBindings can set their fonts.
     */
    private final android.widget.TextView mboundView4;
    private final android.widget.TextView mboundView6;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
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

public TellHomeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
        }
private TellHomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. The eleventh is
        // null because this layout's id map has vCenter but no vCenterButtons, so code reading the
        // base field in that position must expect null here.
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
                        , (android.view.View) bindings[12]
                        , null
                        , (android.view.View) bindings[13]
                );
        // Clears the binding tags of slots 1 to 7 and the root, the views mapBindings found by
        // tag; views found by id are left alone.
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
