/*
 * Checks in-app navigation. The toolbar's home view returns to WelcomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and its back view finishes the current screen. The system back key never
 * leaves a screen and only hides the in-app KeyboardView. The static home and settings helpers,
 * which other tests in this package also call, bring an AppHost to the home screen and through the
 * passcode to Settings, picking up each started activity with host.follow. The test walks the
 * upload status, sign-in and storage screens in one AppHost, so its steps must run in order.
 */
package com.melvivik.tell.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsActivity;
import com.melvivik.tell.activities.SettingsSignInActivity;
import com.melvivik.tell.activities.SettingsStorageActivity;
import com.melvivik.tell.activities.UploadStatusActivity;
import com.melvivik.tell.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The toolbar's home and back views, and the system back key that only hides the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

    /** Launcher, microphone granted, home screen. */
    static Activity home(AppHost host) {
        // Fails early if launch ends anywhere but WelcomeActivity, so callers can rely on the home
        // layout.
        Activity home = host.home();
        assertTrue(home instanceof WelcomeActivity);
        return home;
    }

    /** Home -> Settings -> passcode -> the Settings screen. */
    static Activity settings(AppHost host) {
        home(host).findViewById(R.id.btnSettings).performClick();
        Activity signIn = host.follow(600);
        assertTrue(signIn instanceof SettingsSignInActivity);
        ((EditText) signIn.findViewById(R.id.etTellId)).setText("200314");
        signIn.findViewById(R.id.btnSubmit).performClick();
        Activity settings = host.follow(600);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /**
     * Searches only the direct children of the content frame and returns the first KeyboardView
     * found; if there is none, it throws an assertion failure rather than returning null.
     */
    private static KeyboardView keyboard(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof KeyboardView) {
                return (KeyboardView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no in-app keyboard");
    }

    @Test
    public void backKeyOnlyHidesTheKeyboardAndTheToolbarLeadsHomeOrBack() {
        AppHost host = new AppHost();
        Activity home = home(host);
        home.findViewById(R.id.btnUploadStatus).performClick();
        Activity uploads = host.follow(600);
        assertTrue(uploads instanceof UploadStatusActivity);
        // onBackPressed is called directly, and one looper idle lets any posted finish happen
        // before isFinishing is read.
        uploads.onBackPressed();
        host.idle(100);
        assertFalse("the back key never leaves a screen", uploads.isFinishing());
        uploads.findViewById(R.id.vHome).performClick();
        // Robolectric records started intents instead of launching them, so the home view's intent
        // is inspected rather than followed.
        Intent next = shadowOf(uploads).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The flag is checked through a mask, so other flags may be set as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The home activity from the start of the test is reused to open Settings.
        host.idle(300);
        home.findViewById(R.id.btnSettings).performClick();
        Activity signIn = host.follow(600);
        assertTrue(signIn instanceof SettingsSignInActivity);
        EditText passcode = signIn.findViewById(R.id.etTellId);
        // Focus plus a click brings up the in-app keyboard, and the idle lets it become visible
        // before it is checked.
        passcode.requestFocus();
        passcode.performClick();
        host.idle(100);
        assertEquals(View.VISIBLE, keyboard(signIn).getVisibility());
        signIn.onBackPressed();
        host.idle(100);
        // After back the keyboard must be GONE, not just INVISIBLE, and the sign-in screen must
        // stay open.
        assertEquals(View.GONE, keyboard(signIn).getVisibility());
        assertFalse(signIn.isFinishing());

        passcode.setText("200314");
        signIn.findViewById(R.id.btnSubmit).performClick();
        Activity settings = host.follow(600);
        assertTrue(settings instanceof SettingsActivity);
        settings.findViewById(R.id.btnStorage).performClick();
        Activity storage = host.follow(1000);
        assertTrue(storage instanceof SettingsStorageActivity);
        // Unlike the system back key, the toolbar back view does finish the screen.
        storage.findViewById(R.id.vBack).performClick();
        host.idle(100);
        assertTrue("back finishes the screen", storage.isFinishing());
    }
}
