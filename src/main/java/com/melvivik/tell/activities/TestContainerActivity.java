/*
 * Hosts a TestContainerFragment for BaseActivity, marks storage changes as critical and paints the
 * status bar black.
 */
package com.melvivik.tell.activities;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.TestContainerFragment;

public class TestContainerActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return TestContainerFragment.TAG;
    }

    @Override
    public Fragment instantiateViewFragment() {
        // The loading flag is passed only when the "ShowLoadingKey" extra exists. Otherwise the
        // no-argument factory is used, and its default applies.
        if (getIntent().hasExtra("ShowLoadingKey")) {
            return TestContainerFragment.newInstance(getIntent().getBooleanExtra("ShowLoadingKey", false));
        } else {
            return TestContainerFragment.newInstance();
        }
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
    }
}
