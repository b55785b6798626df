/*
 * Shows the fragment_breather layout with no extra setup, leaving inflation and toolbar binding to
 * AbstractFragment.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.view.View;

import com.melvivik.tell.R;

public class BreatherFragment extends AbstractFragment {
    @Override public int getLayoutResourceId() {
        return R.layout.fragment_breather;
    }

    @Override public void prepareView(View view, Bundle savedInstanceState) {
    }
}
