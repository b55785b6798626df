/*
 * Adds the ivTestPrompt lookup to the bindings made by the touch-move parent and clears it in
 * unbind before the parent clears its own. A second unbind throws because target is nulled on the
 * first.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.ImageView;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class ReadTouchMoveTestFragment_ViewBinding extends AbstractTouchMoveTestFragment_ViewBinding {
    private ReadTouchMoveTestFragment target;

    public ReadTouchMoveTestFragment_ViewBinding(ReadTouchMoveTestFragment target, View source) {
        super(target, source);

        this.target = target;

        target.ivTestPrompt = Utils.findRequiredViewAsType(source, R.id.ivTestPrompt, "field 'ivTestPrompt'", ImageView.class);
    }

    @Override
    public void unbind() {
        ReadTouchMoveTestFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.ivTestPrompt = null;

        super.unbind();
    }
}
