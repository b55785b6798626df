/*
 * Supplies BaseActivity with a SettingsSignInFragment and its tag, leaving storage-change handling
 * to the base class.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.SettingsSignInFragment;

public class SettingsSignInActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return "SettingsSignInFragmentTag";
    }

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsSignInFragment.newInstance();
    }
}
