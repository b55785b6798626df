package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.components.MagicTextButton;

/**
 * Binds a task item layout. The constructor places the root, a button and a description text view
 * in an array through ViewDataBinding.mapBindings. It passes the button and text view to
 * TaskBaseBinding, clears the binding tags and calls invalidateAll. executeBindings takes and
 * resets the dirty flags under a lock and, when bit 0 is set, gives the button one font name and
 * the description another through FontUtils.setFont.
 */
public class TaskItemBindingImpl extends TaskBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout mboundView0;
    // variables
    private long mDirtyFlags = -1L;

    public TaskItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: the root at 0, the button at 1 and the description text at 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Example: construction leaves the flags at 0x1, so the fonts are set on the first pass
        // and skipped afterwards until invalidateAll runs again.
        if ((dirtyFlags & 0x1L) != 0) {
            // main button
            FontUtils.setFont(btnTask, "HelveticaBold");
            FontUtils.setFont(tvTaskDescription, "TextbookItalic");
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

    private TaskItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // TaskBaseBinding receives the button and the text view. btnTask and tvTaskDescription,
        // used in this class, are read from it.
        super(bindingComponent, root, 0, (MagicTextButton) bindings[1], (TextView) bindings[2]);
        // views
        btnTask.setTag(null);
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        tvTaskDescription.setTag(null);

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
