/*
 * Connects TestDoneFragment's fields and sign-out button to views in the inflated layout, and
 * clears them again. The constructor looks up each required view by id and wires the button to
 * onSignOutClicked through a debouncing listener. unbind nulls the fields, which the fragment's
 * null checks rely on, and detaches the listener.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvivik.tell.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestDoneFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private TestDoneFragment target;

    /**
     * Kept so unbind can remove the sign-out button's click listener.
     */
    private View view7f0a006b;

    public TestDoneFragment_ViewBinding(final TestDoneFragment target, View source) {
        super(target, source);

        this.target = target;

        target.tvTestDoneDesc = Utils.findRequiredViewAsType(source, R.id.tvTestDoneDesc, "field 'tvTestDoneDesc'", TextView.class);
        target.llDownloadContainer = Utils.findRequiredView(source, R.id.llDownloadContainer, "field 'llDownloadContainer'");
        target.tvDownloadProgress = Utils.findRequiredViewAsType(source, R.id.tvDownloadProgress, "field 'tvDownloadProgress'", TextView.class);
        target.pbDownloadProgress = Utils.findRequiredViewAsType(source, R.id.pbDownloadProgress, "field 'pbDownloadProgress'", ProgressBar.class);
        view7f0a006b = Utils.findRequiredView(source, R.id.btnSignOut, "method 'onSignOutClicked'");

        view7f0a006b.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSignOutClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TestDoneFragment target = this.target;

        // A second unbind throws, because the first one nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tvTestDoneDesc = null;
            target.llDownloadContainer = null;
            target.tvDownloadProgress = null;
            target.pbDownloadProgress = null;
            view7f0a006b.setOnClickListener(null);

            this.view7f0a006b = null;
            super.unbind();
        }
    }
}
