/*
 * Connects ReadAndSummTestFragment's bound fields to views in the inflated layout and routes
 * fakeView's clicks to onSummaryClicked through a debouncing listener. Each required lookup throws
 * when its id is missing or has the wrong type, so the layout must contain every view. unbind
 * clears the fields and the click listener, then lets the parent binding clear its own.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReadAndSummTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private ReadAndSummTestFragment target;

    /**
     * Kept apart from the target's field so that unbind can still detach the listener after
     * target.fakeView is nulled.
     */
    private View viewFakeView;

    public ReadAndSummTestFragment_ViewBinding(final ReadAndSummTestFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.etSummary = Utils.findRequiredViewAsType(source, R.id.etSummary, "field 'etSummary'", EditText.class);
        target.tvPassage = Utils.findRequiredViewAsType(source, R.id.tvPassage, "field 'tvPassage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fakeView, "field 'fakeView' and method 'onSummaryClicked'");
        target.fakeView = view;
        viewFakeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSummaryClicked();
            }
        });
        target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tvQuestion, "field 'tvQuestion'", TextView.class);
        target.vSeparator = Utils.findRequiredView(source, R.id.vSeparator, "field 'vSeparator'");
        target.etAnswer = Utils.findRequiredViewAsType(source, R.id.etAnswer, "field 'etAnswer'", EditText.class);
        target.svMainScroll = Utils.findRequiredViewAsType(source, R.id.svMainScroll, "field 'svMainScroll'", ScrollView.class);
    }

    @Override
    public void unbind() {
        ReadAndSummTestFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.etSummary = null;
        target.tvPassage = null;
        target.fakeView = null;
        target.tvQuestion = null;
        target.vSeparator = null;
        target.etAnswer = null;
        target.svMainScroll = null;

        // Detaching the listener drops its reference to the fragment held by the anonymous class.
        viewFakeView.setOnClickListener(null);
        viewFakeView = null;

        super.unbind();
    }
}
