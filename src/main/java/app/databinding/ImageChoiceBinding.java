/*
 * Binds a layout of three selectable images inside a LinearLayout. The container, as root, fills
 * slot 0, and the images are mapped by id to slots 1 to 3 of a four-slot array. The private
 * constructor passes the images before the container, matching the base constructor. No variables
 * or values are bound, so the flag methods only record whether a pass is pending.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.R;

public class ImageChoiceBinding extends ImageChoiceBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These slot numbers must match the casts in the private constructor. The array size 4
        // passed to mapBindings is one more than the highest slot.
        sViewsWithIds.put(R.id.ivImage1, 1);
        sViewsWithIds.put(R.id.ivImage2, 2);
        sViewsWithIds.put(R.id.ivImage3, 3);
    }
    private long mDirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        synchronized(this) {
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

public ImageChoiceBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
        }
private ImageChoiceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                        , (com.melvivik.tell.components.SelectableImageView) bindings[1]
                        , (com.melvivik.tell.components.SelectableImageView) bindings[2]
                        , (com.melvivik.tell.components.SelectableImageView) bindings[3]
                        , (android.widget.LinearLayout) bindings[0]
                );
        // Only the container is untagged; the images are found by id, so they carry no binding
        // tag.
        this.llImagesContainer.setTag(null);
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
