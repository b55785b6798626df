/*
 * Wires WelcomeFragment's four buttons to its click handlers and removes that wiring again. The
 * constructor finds each required button by id and gives it a debouncing listener that calls the
 * matching handler. unbind detaches each listener, drops its reference, and then lets the parent
 * binding clear its own part.
 */
package com.melvivik.tell.fragments;

import android.view.View;

import com.melvivik.tell.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WelcomeFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private WelcomeFragment target;

    /**
     * Each of the four view fields holds one button so unbind can detach its listener.
     */
    private View view7f0a0067;

    private View view7f0a006c;

    private View view7f0a006a;

    private View view7f0a0075;

    public WelcomeFragment_ViewBinding(final WelcomeFragment target, View source) {
        super(target, source);

        this.target = target;

        view7f0a0067 = Utils.findRequiredView(source, R.id.btnPractice, "method 'onPracticeClicked'");

        // The debouncing listener drops repeated clicks that arrive before the first one is
        // handled, so a fast double tap opens a single activity.
        view7f0a0067.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPracticeClicked();
            }
        });

        view7f0a006c = Utils.findRequiredView(source, R.id.btnStart, "method 'onStartClicked'");

        view7f0a006c.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStartClicked();
            }
        });

        view7f0a006a = Utils.findRequiredView(source, R.id.btnSettings, "method 'onSettingsClicked'");

        view7f0a006a.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingsClicked();
            }
        });

        view7f0a0075 = Utils.findRequiredView(source, R.id.btnUploadStatus, "method 'onUploadStatusClicked'");

        view7f0a0075.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUploadStatusClicked();
            }
        });
    }

    @Override
    public void unbind() {
        WelcomeFragment target = this.target;

        // Throws on a second call, because the first call nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            view7f0a0067.setOnClickListener(null);

            this.view7f0a0067 = null;
            view7f0a006c.setOnClickListener(null);

            this.view7f0a006c = null;
            view7f0a006a.setOnClickListener(null);

            this.view7f0a006a = null;
            view7f0a0075.setOnClickListener(null);

            this.view7f0a0075 = null;
            super.unbind();
        }
    }
}
