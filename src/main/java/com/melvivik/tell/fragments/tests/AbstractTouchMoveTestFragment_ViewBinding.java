/*
 * Looks up the background image view and the picture container of an AbstractTouchMoveTestFragment
 * in the given root view and assigns them to its fields. On unbind it clears those fields before
 * letting the base binding clean up its own.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;
import butterknife.internal.Utils;

public class AbstractTouchMoveTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private AbstractTouchMoveTestFragment target;

    public AbstractTouchMoveTestFragment_ViewBinding(AbstractTouchMoveTestFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and
        // the quoted field text is used in that error.
        target.ivTestBackground = Utils.findRequiredViewAsType(source, R.id.ivTestBackground, "field 'ivTestBackground'", ImageView.class);
        target.rlTestPicturesContainer = Utils.findRequiredViewAsType(source, R.id.rlTestPicturesContainer,
                "field 'rlTestPicturesContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        AbstractTouchMoveTestFragment target = this.target;
        // Unbinding works only once, and a second call throws because the target was already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivTestBackground = null;
        target.rlTestPicturesContainer = null;

        super.unbind();
    }
}
