/*
 * Supplies BaseActivity with a SettingsStorageSelectionFragment and rebuilds the whole screen
 * whenever a storage event reports media as mounted.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;
import storage.StorageStateEvent;

import com.melvivik.tell.fragments.SettingsStorageSelectionFragment;

public class SettingsStorageSelectionActivity extends BaseActivity {

    @Override
    public String getFragmentTag() {
        return SettingsStorageSelectionFragment.TAG;
    }

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsStorageSelectionFragment.newInstance();
    }

    @Override
    public void receiveStorageStateChangedEvent(StorageStateEvent ssu) {
        // The base handling runs first. recreate() then builds a new activity instance and
        // fragment, so the selection reflects the newly mounted storage.
        super.receiveStorageStateChangedEvent(ssu);
        if (ssu.mounted) {
            recreate();
        }
    }
}
