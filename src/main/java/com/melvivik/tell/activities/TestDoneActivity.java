/*
 * Shows a TestDoneFragment that is told whether the test was cancelled, using the boolean extra
 * that TestDoneIntent sets.
 */
package com.melvivik.tell.activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.TestDoneFragment;

public class TestDoneActivity extends BaseActivity {

    public static class TestDoneIntent extends Intent {
        public TestDoneIntent(boolean testCancelled, final Context context) {
            super(context, TestDoneActivity.class);
            putExtra("TEST_CANCELLED", testCancelled);
        }
    }

    @Override
    public String getFragmentTag() {
        return TestDoneFragment.TAG;
    }

    @Override
    public Fragment instantiateViewFragment() {
        // Starting without TestDoneIntent, or without the "TEST_CANCELLED" extra, reads as not
        // cancelled.
        return TestDoneFragment.newInstance(getIntent().getBooleanExtra("TEST_CANCELLED", false));
    }
}
