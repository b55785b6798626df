/*
 * Binds a layout whose root relative layout holds a picture view, a video container and a progress
 * bar, all found through a static ID map. The constructor passes the three views to
 * VideoProgressBinding, clears the root's binding tag and calls invalidateAll. executeBindings
 * applies nothing and only clears the dirty flags. hasPendingBindings is therefore true only from
 * an invalidateAll until the next pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.R;

public class VideoProgressBindingImpl extends VideoProgressBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // In this layout the picture is slot 1, the container slot 2 and the progress bar slot 3,
        // with the root at slot 0 found by tag.
        sViewsWithIds.put(R.id.ivPicture, 1);
        sViewsWithIds.put(R.id.vVideoContainer, 2);
        sViewsWithIds.put(R.id.pbVideoProgress, 3);
    }

    private final RelativeLayout mboundView0;
    // variables
    private long mDirtyFlags = -1L;

    public VideoProgressBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three ID-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole pass, and afterwards hasPendingBindings returns false.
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

    private VideoProgressBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order: picture from slot 1, progress bar from
        // slot 3, container from slot 2.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (ProgressBar) bindings[3], (LinearLayout) bindings[2]);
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
