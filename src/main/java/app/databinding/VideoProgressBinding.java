/*
 * Holds a picture image view, a progress bar and a video container layout as public final fields.
 * Each is assigned once in the constructor, after ViewDataBinding receives the component, root and
 * field count.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class VideoProgressBinding extends ViewDataBinding {

    // Views
    public final ImageView ivPicture;
    public final ProgressBar pbVideoProgress;
    public final LinearLayout vVideoContainer;

    protected VideoProgressBinding(Object bindingComponent, View root, int localFieldCount,
                                   ImageView ivPicture, ProgressBar pbVideoProgress, LinearLayout vVideoContainer) {
        super(bindingComponent, root, localFieldCount);
        this.ivPicture = ivPicture;
        this.pbVideoProgress = pbVideoProgress;
        this.vVideoContainer = vVideoContainer;
    }

}
