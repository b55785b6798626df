/*
 * Binds the buttons layout and assigns its fonts. The constructor places eleven views in an array
 * through ViewDataBinding.mapBindings. It passes the four buttons to ButtonsBinding, keeps the
 * root and six text views privately, clears their binding tags and calls invalidateAll. On each
 * rebind, executeBindings takes and clears the dirty flags. When bit 0 is set, it gives one font
 * name to the buttons, another to the first text view and a third to the remaining labels, all
 * through FontUtils.setFont. With no variables or observed fields, invalidateAll is the only
 * source of pending work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.components.MagicTextButton;

public class ButtonsBindingImpl extends ButtonsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView7;
    private final TextView mboundView8;

    // variables
    private long mDirtyFlags = -1L;

    public ButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eleven slots: 0 is the root, 1 to 4 and 7 to 8 are text views, and 5, 6, 9 and 10 are
        // buttons.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags under the lock that invalidateAll also uses means a
            // concurrent invalidation is either handled now or on the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Example: the flags start at 0x1 after construction, so 0x1 & 0x1 is nonzero and the
        // fonts are set. A second pass reads 0 and does nothing.
        if ((dirtyFlags & 0x1L) != 0) {
            // main buttons
            FontUtils.setFont(btnEmergency, "HelveticaBold");
            FontUtils.setFont(btnOther, "HelveticaBold");
            FontUtils.setFont(btnStudent, "HelveticaBold");
            FontUtils.setFont(btnTimeEnded, "HelveticaBold");

            FontUtils.setFont(mboundView1, "Textbook");

            // secondary labels
            FontUtils.setFont(mboundView2, "HelveticaItalic");
            FontUtils.setFont(mboundView3, "HelveticaItalic");
            FontUtils.setFont(mboundView4, "HelveticaItalic");
            FontUtils.setFont(mboundView7, "HelveticaItalic");
            FontUtils.setFont(mboundView8, "HelveticaItalic");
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

    private ButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order does not follow slot order. Emergency is slot 5, other is 10, student is
        // 9 and time-ended is 6, so reordering them would bind each field to the wrong button.
        super(bindingComponent, root, 0, (MagicTextButton) bindings[5], (MagicTextButton) bindings[10], (MagicTextButton) bindings[9], (MagicTextButton) bindings[6]);

        mboundView7 = (TextView) bindings[7];
        mboundView8 = (TextView) bindings[8];
        // Clears the binding tag each view carried in the inflated layout, now that it has served
        // to place the view in the array.
        btnEmergency.setTag(null);
        btnOther.setTag(null);
        btnStudent.setTag(null);
        btnTimeEnded.setTag(null);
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
        mboundView7.setTag(null);
        mboundView8.setTag(null);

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
