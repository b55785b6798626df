/*
 * Holds a picture image view and a video container layout as public final fields, assigned once in
 * the constructor after the ViewDataBinding setup.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class VideoPictureBinding extends ViewDataBinding {

    // Views
    public final ImageView ivPicture;
    public final LinearLayout vVideoContainer;

    protected VideoPictureBinding(Object bindingComponent, View root, int localFieldCount,
                                  ImageView ivPicture, LinearLayout vVideoContainer) {
        super(bindingComponent, root, localFieldCount);
        this.ivPicture = ivPicture;
        this.vVideoContainer = vVideoContainer;
    }

}
