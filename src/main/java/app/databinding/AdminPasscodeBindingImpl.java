/*
 * Binds the admin passcode layout and assigns its fonts. The constructor places six views in an
 * array with ViewDataBinding.mapBindings, clears their binding tags and calls invalidateAll, which
 * sets dirty bit 0 and requests a rebind. executeBindings then takes the flags and, when bit 0 is
 * set, hands the submit button, the passcode edit text and three text views a font name through
 * FontUtils.setFont. The layout declares no variables and no observed fields, so only
 * invalidateAll makes work pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.components.MagicTextButton;
import com.melvivik.tell.components.TestEditText;

public class AdminPasscodeBindingImpl extends PasscodeBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every view in this layout is found through its binding tag, not by ID.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    // variables
    private long mDirtyFlags = -1L;

    public AdminPasscodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Asks for six slots, and the private constructor reads indices 0 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing happen under the same lock as invalidateAll. A bit set
            // concurrently is therefore either consumed here or left for the next pass, never
            // dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Example: the constructor leaves the flags at 0x1, so the first pass applies the fonts. A
        // later pass with no new invalidateAll reads 0 and skips them.
        if ((dirtyFlags & 0x1L) != 0) {
            // main button
            FontUtils.setFont(btnSubmit, "HelveticaBold");

            // edit text
            FontUtils.setFont(etAdminPasscode, "Textbook");

            FontUtils.setFont(mboundView1, "Textbook");
            FontUtils.setFont(mboundView2, "Textbook");
            FontUtils.setFont(mboundView3, "HelveticaItalic");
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

    private AdminPasscodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 holds the submit button and slot 4 the edit text. The base class receives them,
        // and btnSubmit and etAdminPasscode below are read from it.
        super(bindingComponent, root, 0, (MagicTextButton) bindings[5], (TestEditText) bindings[4]);
        btnSubmit.setTag(null);
        etAdminPasscode.setTag(null);
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        mboundView1 = (TextView) bindings[1];
        mboundView1.setTag(null);
        mboundView2 = (TextView) bindings[2];
        mboundView2.setTag(null);
        mboundView3 = (TextView) bindings[3];
        mboundView3.setTag(null);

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
