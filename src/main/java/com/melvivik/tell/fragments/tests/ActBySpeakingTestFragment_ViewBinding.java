/*
 * Looks up the picture view of an ActBySpeakingTestFragment in the given root view and assigns it.
 * On unbind it clears that field before the base binding cleans up.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.ImageView;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;
import butterknife.internal.Utils;

public class ActBySpeakingTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private ActBySpeakingTestFragment target;

    public ActBySpeakingTestFragment_ViewBinding(ActBySpeakingTestFragment target, View source) {
        super(target, source);

        this.target = target;

        target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
    }

    @Override
    public void unbind() {
        ActBySpeakingTestFragment target = this.target;
        // A second unbind throws because the target reference is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPicture = null;

        super.unbind();
    }
}
