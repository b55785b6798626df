/*
 * Hosts a GradeFragment for the base activity, built from the "GRADE_KEY" and "TEST_ID_KEY" string
 * extras, and marks storage changes as critical.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.GradeFragment;

public class GradeActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return "GradeFragmentTag";
    }

    @Override
    public Fragment instantiateViewFragment() {
        // Each string extra arrives as null when the starting intent lacks it.
        return GradeFragment.newInstance(getIntent().getStringExtra("GRADE_KEY"), getIntent().getStringExtra("TEST_ID_KEY"));
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }
}
