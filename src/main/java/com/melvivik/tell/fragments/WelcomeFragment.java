/*
 * Start screen whose four buttons each open another activity: practice, settings sign-in, test
 * sign-in and upload status. Each time its view is prepared, it hides the back control and resets
 * the logger's test logging tokens.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.PracticeActivity;
import com.melvivik.tell.activities.SettingsSignInActivity;
import com.melvivik.tell.activities.SignInActivity;
import com.melvivik.tell.activities.UploadStatusActivity;
import com.evsara.mdt.logger.Logger;

public class WelcomeFragment extends AbstractFragment {

    /**
     * Takes no arguments, since the screen keeps no state of its own.
     */
    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_welcome;
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {
        setBackVisible(false);
        Logger.resetTestLoggingTokens();
    }

    @OnClick(R.id.btnPractice)
    protected void onPracticeClicked() {
        Intent intent = new Intent(getActivity(), PracticeActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnSettings)
    protected void onSettingsClicked() {
        Intent intent = new Intent(getActivity(), SettingsSignInActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnStart)
    protected void onStartClicked() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnUploadStatus)
    protected void onUploadStatusClicked() {
        Intent intent = new Intent(getActivity(), UploadStatusActivity.class);
        startActivity(intent);
    }
}
