/*
 * Supplies BaseActivity with a SettingsFragment and its tag. It does not override
 * isStorageChangeCritical, so the base class behaviour applies.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return "SettingsFragmentTag";
    }

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsFragment.newInstance();
    }
}
