/*
 * Supplies BaseActivity with a SignInFragment and its tag, and reports storage changes as critical
 * for this screen.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.SignInFragment;

public class SignInActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return "SignInFragmentTag";
    }

    @Override
    public Fragment instantiateViewFragment() {
        return SignInFragment.newInstance();
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }
}
