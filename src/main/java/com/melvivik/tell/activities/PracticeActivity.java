/*
 * Supplies BaseActivity with a PracticeFragment and its tag, and reports storage changes as
 * critical for this screen.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.PracticeFragment;

public class PracticeActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return "PracticeFragmentTag";
    }

    @Override
    public Fragment instantiateViewFragment() {
        return PracticeFragment.newInstance();
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }
}
