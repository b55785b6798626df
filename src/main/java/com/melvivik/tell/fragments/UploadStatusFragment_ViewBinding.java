/*
 * Looks up the upload list view by id in the inflated layout and stores it in
 * UploadStatusFragment, and unbind clears it again. A second unbind throws, because target is
 * already null by then.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.ListView;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class UploadStatusFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private UploadStatusFragment target;


    public UploadStatusFragment_ViewBinding(UploadStatusFragment target, View source) {
        super(target, source);

        this.target = target;

        target.lvUploads = Utils.findRequiredViewAsType(source, R.id.lvUploads, "field 'lvUploads'", ListView.class);
    }

    @Override
    public void unbind() {
        UploadStatusFragment target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.lvUploads = null;

            super.unbind();
        }
    }
}
