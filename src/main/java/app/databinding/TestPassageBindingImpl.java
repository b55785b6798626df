/*
 * Binds the test passage layout. ViewDataBinding.mapBindings fills eight slots, using binding tags
 * for the root, two text views and two edit texts, and a static ID map for the scroll view and two
 * plain views. The constructor passes seven views to TestPassageBinding, clears the tags of the
 * tagged views and calls invalidateAll. executeBindings takes and resets the dirty flags under a
 * lock. When bit 0 is set, it gives both edit texts and the passage one font name and the question
 * another.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.TestEditText;

public class TestPassageBindingImpl extends TestPassageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps three view IDs to slots 5, 6 and 7, so mapBindings can place views that carry no
        // binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.svMainScroll, 5);
        sViewsWithIds.put(R.id.vSeparator, 6);
        sViewsWithIds.put(R.id.fakeView, 7);
    }

    private final LinearLayout mboundView0;
    // variables
    private long mDirtyFlags = -1L;

    public TestPassageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eight slots: five tagged views at 0 to 4 and three ID-mapped views at 5 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Example: the flags are 0x1 after construction, so this block runs on the first pass and
        // not again until another invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            // edit text
            FontUtils.setFont(etAnswer, "Textbook");
            FontUtils.setFont(etSummary, "Textbook");

            // main labels
            FontUtils.setFont(tvPassage, "Textbook");
            FontUtils.setFont(tvQuestion, "HelveticaTextbookBold");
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

    private TestPassageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // etAnswer comes from slot 4, etSummary from 3, tvPassage from 2 and tvQuestion from 1.
        // Slots 7, 5 and 6 come from the ID map, so a wrong index would attach a field to the
        // wrong view.
        super(bindingComponent, root, 0,
                (TestEditText) bindings[4],
                (TestEditText) bindings[3],
                (View) bindings[7],
                (ScrollView) bindings[5],
                (TextView) bindings[2],
                (TextView) bindings[1],
                (View) bindings[6]);
        // edit text
        etAnswer.setTag(null);
        etSummary.setTag(null);
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        // text labels
        tvPassage.setTag(null);
        tvQuestion.setTag(null);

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
