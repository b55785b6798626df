/*
 * Binds a layout whose root relative layout holds a video container and a picture view, both found
 * through a static ID map. The constructor passes the two views to VideoPictureBinding, clears the
 * root's binding tag and calls invalidateAll. Because there is nothing to apply, executeBindings
 * only clears the dirty flags. hasPendingBindings therefore reports true only between an
 * invalidateAll and the next pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.R;

public class VideoPictureBindingImpl extends VideoPictureBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Maps the two IDs to slots 1 and 2, so mapBindings can place these views by ID while the
        // root fills slot 0 by tag.
        sViewsWithIds.put(R.id.vVideoContainer, 1);
        sViewsWithIds.put(R.id.ivPicture, 2);
    }

    private final RelativeLayout mboundView0;
    // variables
    private long mDirtyFlags = -1L;

    public VideoPictureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        // Resetting to 0 makes hasPendingBindings return false afterwards, and no view is changed.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }

        requestRebind();
    }

    private VideoPictureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The constructor takes the picture first, from slot 2, and then the container, from slot
        // 1.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (LinearLayout) bindings[1]);
        // views
        mboundView0 = (RelativeLayout) bindings[0];
        mboundView0.setTag(null);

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
