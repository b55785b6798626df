/*
 * Binds AbstractDownloadFragment's three download views from the inflated layout, on top of the
 * NoNetworkFragment bindings, and clears them on unbind. Every lookup is required, so a layout
 * that lacks one of these ids fails in the constructor.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class AbstractDownloadFragment_ViewBinding extends NoNetworkFragment_ViewBinding {
    private AbstractDownloadFragment target;

    public AbstractDownloadFragment_ViewBinding(AbstractDownloadFragment target, View source) {
        super(target, source);
        this.target = target;

        target.llDownloadContainer = Utils.findRequiredView(source, R.id.llDownloadContainer, "field 'llDownloadContainer'");
        target.tvDownloadProgress = Utils.findRequiredViewAsType(source, R.id.tvDownloadProgress, "field 'tvDownloadProgress'", TextView.class);
        target.pbDownloadProgress = Utils.findRequiredViewAsType(source, R.id.pbDownloadProgress, "field 'pbDownloadProgress'", ProgressBar.class);
    }

    /**
     * A second unbind throws; this class's fields are nulled before the superclass clears its own.
     */
    @Override
    public void unbind() {
        AbstractDownloadFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.llDownloadContainer = null;
            target.tvDownloadProgress = null;
            target.pbDownloadProgress = null;

            super.unbind();
        }
    }
}
