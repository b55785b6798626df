/*
 * Binds the labels layout and gives its text views one font name. The constructor places the root
 * and five text views in an array with ViewDataBinding.mapBindings, clears their binding tags and
 * calls invalidateAll to set dirty bit 0 and request a rebind. executeBindings takes and resets
 * the flags under a lock and, when bit 0 is set, passes each of the five text views to
 * FontUtils.setFont. The layout declares no variables or observed fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

public class LabelsBindingImpl extends LabelsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView5;
    // variables
    private long mDirtyFlags = -1L;

    public LabelsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: the root layout at 0 and the text views at 1 to 5. All are found by binding
        // tag, since sViewsWithIds is null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Example: after construction the flags are 0x1, so this branch runs once. Without another
        // invalidateAll the next pass reads 0 and skips it.
        if ((dirtyFlags & 0x1L) != 0) {
            FontUtils.setFont(mboundView1, "Textbook");
            FontUtils.setFont(mboundView2, "Textbook");
            FontUtils.setFont(mboundView3, "Textbook");
            FontUtils.setFont(mboundView4, "Textbook");
            FontUtils.setFont(mboundView5, "Textbook");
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

    private LabelsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes a field count of 0, which fits onFieldChange never reporting a change.
        super(bindingComponent, root, 0);
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        mboundView1 = (TextView) bindings[1];
        mboundView1.setTag(null);
        mboundView2 = (TextView) bindings[2];
        mboundView2.setTag(null);
        mboundView3 = (TextView) bindings[3];
        mboundView3.setTag(null);
        mboundView4 = (TextView) bindings[4];
        mboundView4.setTag(null);
        mboundView5 = (TextView) bindings[5];
        mboundView5.setTag(null);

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
