/*
 * Launches the app from the splash screen twice, answering the microphone prompt each way. When it
 * is granted, the app must reach the welcome screen with its four buttons shown and the engine
 * flagged initialized. Its config, sessions and resources directories must exist under the app's
 * files directory, and the service root must read as the local address. When it is denied, an OK
 * dialog must explain, and its button must raise the prompt again on the splash screen. No stub
 * server is started here.
 */
package com.melvivik.tell.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.filesystem.FileStructure;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import dialogs.ErrorDialog;

/** Start and the microphone permission, and the engine's init at the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void grantedMicrophoneReachesHomeWithItsFourButtonsAndTheEngineReady() {
        AppHost host = new AppHost();
        assertTrue(host.launch() instanceof SplashActivity);
        // 1500 ms lets the splash screen raise the prompt before it is answered.
        host.follow(1500);
        host.answerMicrophonePrompt(true);
        Activity home = host.follow(3000);

        assertTrue(home instanceof WelcomeActivity);
        for (int id : new int[]{R.id.btnStart, R.id.btnPractice, R.id.btnSettings, R.id.btnUploadStatus}) {
            View button = home.findViewById(id);
            assertNotNull(button);
            // isShown also needs every ancestor to be visible and the view to be attached to a
            // window.
            assertTrue(button.isShown());
        }

        // the engine's folders under the app's files and its config read from the asset plists
        assertTrue(TellApplication.MDTinitialized.get());
        String files = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        for (String dir : new String[]{FileStructure.getInstance().getMDTVarConfigDirectory(),
                FileStructure.getInstance().getMDTVarSessionsDirectory(),
                FileStructure.getInstance().getMDTVarExamsResourcesDirectory()}) {
            // Each directory must lie inside the app's files directory and exist.
            assertTrue(dir, dir.startsWith(files) && new File(dir).isDirectory());
        }
        assertEquals("http://127.0.0.1:8080/mdt", NetworkConfig.getInstance().getPrimaryServiceRootUrl());
    }

    @Test
    public void deniedMicrophoneShowsTheDialogAndOkAsksAgain() {
        AppHost host = new AppHost();
        host.launch();
        host.follow(1500);
        Activity splash = host.current();
        assertNotNull("the prompt is up", host.prompt());
        host.answerMicrophonePrompt(false);

        // The denied case uses the tag "OK_DIALOG", not the tag of sign-in's error dialog.
        ErrorDialog dialog = (ErrorDialog) ((AppCompatActivity) splash).getSupportFragmentManager().findFragmentByTag("OK_DIALOG");
        assertNotNull(dialog);
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.microphone_perm_not_enabled), message.getText().toString());

        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow(200);
        // After the OK click and 200 ms of app time, the prompt is up once more, with the splash
        // screen still current.
        assertNotNull("asked again", host.prompt());
        assertTrue(host.current() instanceof SplashActivity);
    }
}
