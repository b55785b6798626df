/*
 * Settings menu whose clickable views each open another activity: storage selection, storage and
 * download screens with the inherited entry animation, or the terms screen for one of two file
 * types. Click handling is attached by SettingsFragment_ViewBinding, which calls the
 * package-private methods here.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsDownloadActivity;
import com.melvivik.tell.activities.SettingsStorageActivity;
import com.melvivik.tell.activities.SettingsStorageSelectionActivity;
import com.melvivik.tell.activities.TermsOfServiceActivity;

public class SettingsFragment extends AbstractFragment {

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    /**
     * filetype goes into the int extra ToSFileKey; the clicks below pass 0 or 1. Unlike the other
     * screens, no entry animation is applied here.
     */
    public void lauchToSActivity(int filetype) {
        Intent tosIntent = new Intent(getContext(), TermsOfServiceActivity.class);
        tosIntent.putExtra("ToSFileKey", filetype);
        startActivity(tosIntent);
    }

    @OnClick({R.id.btnStorageSelection})
    void onStorageSelectionClicked() {
        // Each of these three handlers launches its activity and then applies the inherited entry
        // animation.
        Intent intent = new Intent(getActivity(), SettingsStorageSelectionActivity.class);
        startActivity(intent);
        overrideInAnimation();
    }

    @OnClick({R.id.btnStorage})
    void onStorageClicked() {
        Intent intent = new Intent(getActivity(), SettingsStorageActivity.class);
        startActivity(intent);
        overrideInAnimation();
    }

    @OnClick({R.id.btnDownload})
    void onDownloadClicked() {
        Intent intent = new Intent(getActivity(), SettingsDownloadActivity.class);
        startActivity(intent);
        overrideInAnimation();
    }

    @OnClick({R.id.tvTosAck})
    void onTosAckClick() {
        // The acknowledgement link opens file type 0, and the subscription link below opens type
        // 1.
        lauchToSActivity(0);
    }

    @OnClick({R.id.tvTosSub})
    void onTosSubClick() {
        lauchToSActivity(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen title is set once the base view setup in super.onViewCreated is done.
        setTitle(R.string.settings_title);
    }

    @Override
    public void prepareView(View rootView, @Nullable Bundle savedInstanceState) {
        // Hides the back control; nothing else is prepared.
        setBackVisible(false);
    }
}
