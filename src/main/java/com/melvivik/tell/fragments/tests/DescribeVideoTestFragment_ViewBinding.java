/*
 * Wires the video container and the progress bar of the video-description fragment by looking each
 * one up by ID in the inflated layout; unbind clears them and then releases the superclass
 * bindings.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class DescribeVideoTestFragment_ViewBinding extends AbstractFragment_ViewBinding {

    private DescribeVideoTestFragment target;

    public DescribeVideoTestFragment_ViewBinding(DescribeVideoTestFragment target, View source) {
        super(target, source);

        this.target = target;

        target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", LinearLayout.class);
        target.videoProgress = Utils.findRequiredViewAsType(source, R.id.pbVideoProgress, "field 'videoProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        DescribeVideoTestFragment target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vVideoContainer = null;
        target.videoProgress = null;

        super.unbind();
    }
}
