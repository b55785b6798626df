/*
 * Gates the start of the app on microphone access, or first shows a message passed in through
 * newMessageIntent. On a fresh launch with no message it waits one second and checks the
 * RECORD_AUDIO permission. Once the permission is granted, it opens WelcomeActivity and finishes.
 * A denial either ends the screen with a toast, when the system will no longer ask, or sets a flag
 * that onResume turns into an explanation dialog whose OK asks again. Dialog buttons come back
 * through onOkButtonClick, routed by the tag each dialog was shown with.
 */
package com.melvivik.tell.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;

import dialogs.ErrorDialog;

public class SplashActivity extends AppCompatActivity implements ErrorDialog.ErrorDialogListener {
    /**
     * Set by a denied or empty permission result and consumed in onResume, so the dialog is shown
     * from the resumed activity rather than inside the result callback.
     */
    private boolean showMicrophoneExplanationDialog;

    private void checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startWelcomeActivity();
        } else {
            requestMicrophonePermission();
        }
    }

    /**
     * Restarts the app at this screen with a message. The flags clear the existing task, and
     * closeAppOnConfirm decides whether OK closes the screen or continues to WelcomeActivity.
     */
    public static Intent newMessageIntent(final Context context, final String message, final boolean closeAppOnConfirm) {
        final Intent i = new Intent(context, SplashActivity.class);
        i.putExtra("display_message", message);
        i.putExtra("close_app_on_confirm", closeAppOnConfirm);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    private void requestMicrophonePermission() {
        // Request code 23 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 23);
    }

    private void showYesNoDialog() {
        // The "OK_DIALOG" tag makes this dialog's OK button request the permission again.
        final ErrorDialog dialog = ErrorDialog.newInstance(-1, R.string.microphone_perm_not_enabled, "OK_DIALOG", null);
        dialog.show(getSupportFragmentManager(), "OK_DIALOG");
    }

    private void startWelcomeActivity() {
        final Intent intent = new Intent(this, WelcomeActivity.class);

        // Passes on a "last_exception" extra when this screen was started with one.
        if (getIntent().hasExtra("last_exception")) {
            intent.putExtra("last_exception", getIntent().getSerializableExtra("last_exception"));
        }

        TellApplication.getInstance().setAppInitialized(true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final String displayMessage = getIntent().getStringExtra("display_message");
        if (displayMessage != null) {
            final String tag;
            if (getIntent().getBooleanExtra("close_app_on_confirm", false)) {
                tag = "MESSAGE_DIALOG_CLOSE";
            } else {
                tag = "MESSAGE_DIALOG_CONTINUE";
            }
            final ErrorDialog dialog = ErrorDialog.newInstance(-1, displayMessage, tag, null);
            dialog.show(getSupportFragmentManager(), tag);
        } else if (savedInstanceState == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAudioPermission();
                }
            }, 1000);
        }
    }

    @Override
    public void onOkButtonClick(final String tag) {
        if (tag == null) {
            return;
        }

        switch (tag) {
            case "MESSAGE_DIALOG_CONTINUE":
                startWelcomeActivity();
                break;

            case "MESSAGE_DIALOG_CLOSE":
                finish();
                break;

            case "OK_DIALOG":
                requestMicrophonePermission();
                break;

            default:
                // unknown tag
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 23) {
            // An empty grantResults array is handled like a denial that can still be explained.
            if (grantResults.length > 0) {
                final int rc = grantResults[0];
                if (rc == PackageManager.PERMISSION_GRANTED) {
                    startWelcomeActivity();
                } else if (rc == -1) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        Toast.makeText(this, R.string.enable_permissions, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        showMicrophoneExplanationDialog = true;
                    }
                }
            } else {
                showMicrophoneExplanationDialog = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (showMicrophoneExplanationDialog) {
            showYesNoDialog();
            // The flag is cleared so a later resume does not show the dialog again.
            showMicrophoneExplanationDialog = false;
        }
    }
}
