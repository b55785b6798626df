/*
 * Supplies BaseActivity with a SettingsStorageFragment under the fragment's own TAG, and reports
 * storage changes as critical for this screen.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.SettingsStorageFragment;

public class SettingsStorageActivity extends BaseActivity {

    @Override
    public String getFragmentTag() {
        return SettingsStorageFragment.TAG;
    }

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsStorageFragment.newInstance();
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }
}
