/*
 * Binds a layout with a RelativeLayout root, five tagged buttons, an id-mapped button container
 * and two included layouts. mapBindings fills nine slots, using sIncludes to bind the includes as
 * children. The private constructor casts each slot to its base-class field and registers the
 * children. invalidateAll marks bit 4 and invalidates both children. executeBindings applies one
 * font to the five buttons, then runs each child.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;

public class GradeSelectionBinding extends GradeSelectionBaseBinding  {

    /**
     * There are nine binding slots: root 0, buttons 1 to 5, includes 6 and 7, container 8. The
     * static block attaches the includes to the view in slot 0, the root.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(9);
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // the two included toolbars take binding slots 6 and 7
        sIncludes.setIncludes(0,
                new String[] {"toolbar_blue", "toolbar_home"},
                new int[] {6, 7},
                new int[] {R.layout.toolbar_blue, R.layout.toolbar_home});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.svButtons, 8);
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.RelativeLayout mboundView0;

    @Override
    protected void executeBindings() {
        // The flags are snapshotted and cleared under the lock; the font calls and child passes
        // run outside it on the snapshot.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fonts are applied after invalidateAll()
        if ((dirtyFlags & 0x4L) != 0) {

            FontUtils.setFont(btnGradeK, "HelveticaBold");
            FontUtils.setFont(btnGrades12, "HelveticaBold");
            FontUtils.setFont(btnGrades35, "HelveticaBold");
            FontUtils.setFont(btnGrades68, "HelveticaBold");
            FontUtils.setFont(btnGrades912, "HelveticaBold");
        }
        // Runs the children after this binding's own work, so their pending bindings complete
        // within the same pass.
        executeBindingsOn(include);
        executeBindingsOn(include2);
    }

@Override
public boolean hasPendingBindings() {
synchronized(this) {
if (mDirtyFlags != 0) {
return true ;
}
}
    // The own-flag check releases the lock before the children are asked. A pending child makes
    // the whole binding report pending even when mDirtyFlags is zero.
    if (include.hasPendingBindings()) {
        return true;
    }
    if (include2.hasPendingBindings()) {
        return true;
    }
return false ;
}

        @Override
public void invalidateAll() {
        synchronized(this) {
                // Bit 4 is the only bit set here and the only one executeBindings tests; changing
                // one without the other would stop the fonts from being applied.
                mDirtyFlags = 0x4L;
                }
                include.invalidateAll();
                include2.invalidateAll();
                requestRebind();
                }

public GradeSelectionBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
        }
private GradeSelectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
                        , (com.melvivik.tell.components.MagicTextButton) bindings[1]
                        , (com.melvivik.tell.components.MagicTextButton) bindings[2]
                        , (com.melvivik.tell.components.MagicTextButton) bindings[3]
                        , (com.melvivik.tell.components.MagicTextButton) bindings[4]
                        , (com.melvivik.tell.components.MagicTextButton) bindings[5]
                        , (TitleBarBinding) bindings[6]
                        , (DownloadErrorBinding) bindings[7]
                        , (android.widget.LinearLayout) bindings[8]
                );
        this.btnGradeK.setTag(null);
        this.btnGrades12.setTag(null);
        this.btnGrades35.setTag(null);
        this.btnGrades68.setTag(null);
        this.btnGrades912.setTag(null);
        // Links each include to this binding as its container, so a rebind request from a child is
        // routed through this binding.
        setContainedBinding(this.include);
        setContainedBinding(this.include2);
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
