/*
 * Binds a layout whose RelativeLayout root holds an ImageView found by id. The public constructor
 * maps two slots, root at 0 and image at 1. The private one passes the image up, keeps the root
 * privately, clears its tag and calls invalidateAll. No variables or values are bound, so
 * executeBindings only clears the flags.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.R;

public class PictureBinding extends PictureBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 1 is matched by view id, so the image needs no binding tag and is not untagged in
        // the constructor.
        sViewsWithIds.put(R.id.ivPicture, 1);
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.RelativeLayout mboundView0;

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting to zero is what makes hasPendingBindings return false after a pass.
            mDirtyFlags = 0;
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

public PictureBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
        }
private PictureBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                        , (android.widget.ImageView) bindings[1]
                );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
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
