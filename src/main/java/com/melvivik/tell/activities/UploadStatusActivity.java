/*
 * Supplies BaseActivity with an UploadStatusFragment under the tag "UploadStatusFragment", leaving
 * storage-change handling to the base class.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.fragments.UploadStatusFragment;

public class UploadStatusActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return "UploadStatusFragment";
    }

    @Override
    public Fragment instantiateViewFragment() {
        return UploadStatusFragment.newInstance();
    }
}
