/*
 * Binds the move-words layout. A static map lets ViewDataBinding.mapBindings find three views by
 * ID, and the rest are found by binding tag. All six go to MoveWordsBinding, and the constructor
 * then clears the tags of the tagged views and calls invalidateAll. executeBindings takes and
 * resets the dirty flags under a lock. When bit 0 is set, it gives the word view and its
 * placeholder one font name through FontUtils.setFont.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;

import app.font.FontUtils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.FlowWordView;

import org.apmem.tools.layouts.FlowLayout;

public class MoveWordsBindingImpl extends MoveWordsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps three view IDs to slots 3, 4 and 5, so mapBindings can place views that have an ID
        // instead of a binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topView, 3);
        sViewsWithIds.put(R.id.rlMoveWordContainer, 4);
        sViewsWithIds.put(R.id.flSentence, 5);
    }

    // variables
    private long mDirtyFlags = -1L;

    public MoveWordsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots, which cover the three tagged views at 0 to 2 and the three ID-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Example: the constructor's invalidateAll leaves 0x1, so the first pass sets both fonts
        // and later passes read 0 until the next invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            FontUtils.setFont(tvWordMove, "HelveticaTextbookBold");
            FontUtils.setFont(tvWordMoveSpaceholder, "HelveticaTextbookBold");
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

    private MoveWordsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root percent layout, slot 1 the placeholder text and slot 2 the word view.
        // Slots 5, 4 and 3 come from sViewsWithIds.
        super(bindingComponent, root, 0, (FlowLayout) bindings[5],
                (RelativeLayout) bindings[4],
                (PercentRelativeLayout) bindings[0],
                (RelativeLayout) bindings[3],
                (FlowWordView) bindings[2],
                (TextView) bindings[1]);

        // views
        rlTestMoveWordsContainer.setTag(null);
        // labels
        tvWordMove.setTag(null);
        // Only the three tagged views have their tags cleared here. Views found by ID are left as
        // they are.
        tvWordMoveSpaceholder.setTag(null);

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
