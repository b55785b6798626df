/*
 * Binds a layout whose root is a GridLayout. The public constructor maps the view tree into a
 * one-slot array, and the private one passes slot 0 up as the container. No values are bound, so
 * the dirty-flag methods only track whether a rebind is pending.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CardsBinding extends CardsBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    /**
     * Starts with every bit set, so hasPendingBindings reports true before the constructor's
     * invalidateAll narrows the flags to bit 1.
     */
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

public CardsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
        }
private CardsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                        , (android.widget.GridLayout) bindings[0]
                );
        // Clears the binding tag that mapBindings matched, before setRootTag stores this binding
        // on the root.
        this.cardsContainer.setTag(null);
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
