/*
 * Supplies BaseActivity with a SettingsDownloadFragment under the fragment's own TAG, and reports
 * storage changes as critical for this screen.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.SettingsDownloadFragment;

public class SettingsDownloadActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return SettingsDownloadFragment.TAG;
    }

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsDownloadFragment.newInstance();
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }
}
