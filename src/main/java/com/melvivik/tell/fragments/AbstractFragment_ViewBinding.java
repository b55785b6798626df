/*
 * Connects AbstractFragment to its layout: looks up the optional title, home and back views, wires
 * the two buttons to the fragment's click handlers, and undoes all of it on unbind. Views missing
 * from a layout are allowed and stay null.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivik.tell.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AbstractFragment_ViewBinding implements Unbinder {
    private AbstractFragment target;

    private View vHomeView;
    private View vBackView;

    public AbstractFragment_ViewBinding(final AbstractFragment target, View source) {
        this.target = target;

        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);

        View view;
        // findViewById is used so layouts without the buttons still bind; a listener is set only
        // when the view exists, and the debouncing listener filters rapid repeat clicks.
        view = source.findViewById(R.id.vHome);
        target.vHome = view;
        if (view != null) {
            vHomeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onHomeButtonClicked();
                }
            });
        }
        view = source.findViewById(R.id.vBack);
        target.vBack = view;
        if (view != null) {
            vBackView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onBackButtonClicked();
                }
            });
        }
    }

    /**
     * A second unbind throws; listeners are removed through vHomeView and vBackView because the
     * fragment's fields are already nulled.
     */
    @Override
    public void unbind() {
        AbstractFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.tvTitle = null;
            target.vHome = null;
            target.vBack = null;

            if (vHomeView != null) {
                vHomeView.setOnClickListener(null);
                vHomeView = null;
            }

            if (vBackView != null) {
                vBackView.setOnClickListener(null);
                vBackView = null;
            }
        }
    }
}
