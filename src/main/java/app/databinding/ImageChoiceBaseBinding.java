/*
 * Abstract binding base holding three SelectableImageView fields and their LinearLayout container,
 * each assigned once from constructor arguments in that order. Subclasses must keep that order,
 * since the three image views share a type and a swap would still compile.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ImageChoiceBaseBinding extends ViewDataBinding  {
        public final com.melvivik.tell.components.SelectableImageView ivImage1;
        public final com.melvivik.tell.components.SelectableImageView ivImage2;
        public final com.melvivik.tell.components.SelectableImageView ivImage3;
        public final android.widget.LinearLayout llImagesContainer;
protected ImageChoiceBaseBinding(Object bindingComponent, View root, int localFieldCount
        , com.melvivik.tell.components.SelectableImageView ivImage1
        , com.melvivik.tell.components.SelectableImageView ivImage2
        , com.melvivik.tell.components.SelectableImageView ivImage3
        , android.widget.LinearLayout llImagesContainer
        ) {
        super(bindingComponent, root, localFieldCount);
        this.ivImage1 = ivImage1;
        this.ivImage2 = ivImage2;
        this.ivImage3 = ivImage3;
        this.llImagesContainer = llImagesContainer;
        }



        }
