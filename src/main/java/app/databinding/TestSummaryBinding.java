/*
 * Exposes six views of the test summary layout as public final fields: an upload status image and
 * five text views. Each is assigned once in the constructor, after ViewDataBinding receives the
 * component, root and field count.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TestSummaryBinding extends ViewDataBinding {
    // Views
    public final ImageView ivUploadStatus;
    public final TextView tvTellId;
    public final TextView tvTestCode;
    public final TextView tvTestEnd;
    public final TextView tvTestStart;
    public final TextView tvUploadStatus;

    protected TestSummaryBinding(Object bindingComponent, View root, int localFieldCount,
                                 ImageView ivUploadStatus,
                                 TextView tvTellId,
                                 TextView tvTestCode,
                                 TextView tvTestEnd,
                                 TextView tvTestStart,
                                 TextView tvUploadStatus
    ) {
        // Called first, as Java requires, before the view fields are assigned.
        super(bindingComponent, root, localFieldCount);
        this.ivUploadStatus = ivUploadStatus;
        this.tvTellId = tvTellId;
        this.tvTestCode = tvTestCode;
        this.tvTestEnd = tvTestEnd;
        this.tvTestStart = tvTestStart;
        this.tvUploadStatus = tvUploadStatus;
    }
}
