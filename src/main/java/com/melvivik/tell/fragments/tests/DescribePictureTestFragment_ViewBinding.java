/*
 * Wires the picture-description fragment's image, text field, scroll view and image container by
 * looking each one up by ID in the inflated layout; unbind clears them again and then lets the
 * superclass release its own bindings.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class DescribePictureTestFragment_ViewBinding extends AbstractFragment_ViewBinding {

    private DescribePictureTestFragment target;

    public DescribePictureTestFragment_ViewBinding(DescribePictureTestFragment target, View source) {
        super(target, source);

        this.target = target;

        target.ivPictureToDescribe = Utils.findRequiredViewAsType(source, R.id.ivPictureToDescribe, "field 'ivPictureToDescribe'", ImageView.class);
        target.etDescription = Utils.findRequiredViewAsType(source, R.id.etDescription, "field 'etDescription'", EditText.class);
        // The field named svContent is bound to the R.id.svImageContent view; the names differ,
        // but this is the view that DescribePictureTestFragment resizes.
        target.svContent = Utils.findRequiredViewAsType(source, R.id.svImageContent, "field 'svContent'", ScrollView.class);
        target.vImageContent = Utils.findRequiredViewAsType(source, R.id.vImageContent, "field 'vImageContent'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        DescribePictureTestFragment target = this.target;
        // A second unbind call throws, since target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPictureToDescribe = null;
        target.etDescription = null;
        target.svContent = null;
        target.vImageContent = null;

        super.unbind();
    }
}
