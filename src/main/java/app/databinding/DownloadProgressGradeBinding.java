/*
 * Binds a download progress layout onto the fields of DownloadGradeLayoutBinding from a three-slot
 * array: the container is at 0, the text view at 1 and the progress bar at 2. invalidateAll sets
 * bit 1 and schedules a rebind. executeBindings then passes the text view and a font name to
 * FontUtils.setFont. No variables are declared, so setVariable rejects every id.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.font.FontUtils;

import com.melvivik.tell.R;

public class DownloadProgressGradeBinding extends DownloadGradeLayoutBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps the progress bar's id to slot 2. Slots 0 and 1 come from binding tags, which the
        // constructor clears.
        sViewsWithIds.put(R.id.pbDownloadProgressGrade, 2);
    }
    private long mDirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies the flags before clearing them under the lock. If invalidateAll runs during
            // the font call, it sets a fresh bit and requests another pass, so the invalidation is
            // not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fonts are applied after invalidateAll()
        if ((dirtyFlags & 0x1L) != 0) {

            FontUtils.setFont(tvDownloadProgressGrade, "TextbookItalic");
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

public DownloadProgressGradeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
        }
private DownloadProgressGradeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                        , (android.widget.ProgressBar) bindings[2]
                        , (android.widget.TextView) bindings[1]
                        , (android.widget.LinearLayout) bindings[0]
                );
        this.tvDownloadProgressGrade.setTag(null);
        this.vDownloadContainerGrade.setTag(null);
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
