/*
 * Wires the four views used by the fill-in-the-blank fragment: the constructor looks each one up
 * by ID in the inflated layout and assigns it to the fragment's field, and unbind clears those
 * fields before the superclass releases its own bindings.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import org.apmem.tools.layouts.FlowLayout;

public class CompleteSentenceTestFragment_ViewBinding extends AbstractFragment_ViewBinding {

    private CompleteSentenceTestFragment target;

    public CompleteSentenceTestFragment_ViewBinding(CompleteSentenceTestFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType makes a missing or wrongly typed view fail while binding, rather
        // than later as a null field.
        target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
        target.flSentence = Utils.findRequiredViewAsType(source, R.id.flSentence, "field 'flSentence'", FlowLayout.class);
        target.vgTestContainer = Utils.findRequiredViewAsType(source, R.id.vgTestContainer, "field 'vgTestContainer'", ViewGroup.class);
        target.svImageContent = Utils.findRequiredViewAsType(source, R.id.svImageContent, "field 'svImageContent'", ScrollView.class);
    }

    @Override
    public void unbind() {
        CompleteSentenceTestFragment target = this.target;
        // unbind may be called only once per binding; a second call throws, because target is
        // cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPicture = null;
        target.flSentence = null;
        target.vgTestContainer = null;
        target.svImageContent = null;

        super.unbind();
    }
}
