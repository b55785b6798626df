/*
 * Abstract binding base exposing one ImageView, set once in the constructor; subclasses hand it
 * the view they mapped from the layout.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PictureBaseBinding extends ViewDataBinding  {
        public final android.widget.ImageView ivPicture;
protected PictureBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView ivPicture
        ) {
        super(bindingComponent, root, localFieldCount);
        this.ivPicture = ivPicture;
        }



        }
