/*
 * Binds the sentence container and the fake view of FindErrorsTestFragment by id. unbind nulls
 * both, then calls the parent's unbind, and throws if called twice.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.view.ViewGroup;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import butterknife.internal.Utils;

public class FindErrorsTestFragment_ViewBinding extends AbstractFragment_ViewBinding {

    private FindErrorsTestFragment target;

    public FindErrorsTestFragment_ViewBinding(FindErrorsTestFragment target, View view) {
        super(target, view);
        this.target = target;

        target.vSentenceContainer = Utils.findRequiredViewAsType(view, R.id.vSentenceContainer, "field 'vSentenceContainer'", ViewGroup.class);
        // The fake view needs no cast, so it is found as a plain View.
        target.fakeView = Utils.findRequiredView(view, R.id.fakeView, "field 'fakeView'");
    }

    @Override
    public void unbind() {
        FindErrorsTestFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.vSentenceContainer = null;
        target.fakeView = null;

        super.unbind();
    }
}
