package com.melvivik.tell.settings;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsActivity;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/** The way from the launcher to the settings screens, as the user goes it. */
final class SettingsPath {
    /** The passcode SettingsSignInFragment holds. */
    static final String PASSCODE = "200314";

    private SettingsPath() {
    }

    /** Launcher, microphone granted, home, Settings: the passcode screen. */
    static Activity signIn(AppHost host) {
        Activity home = host.home();
        tap(host, home.findViewById(R.id.btnSettings));
        return host.follow(500);
    }

    /** Types the text into the passcode field and submits it. */
    static Activity submit(AppHost host, Activity signIn, String passcode) {
        ((EditText) signIn.findViewById(R.id.etTellId)).setText(passcode);
        tap(host, signIn.findViewById(R.id.btnSubmit));
        return host.follow(500);
    }

    /** The settings screen, reached from the start with the passcode. */
    static Activity settings(AppHost host) {
        Activity settings = submit(host, signIn(host), PASSCODE);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /** The screen the settings entry with the given id opens. */
    static Activity open(AppHost host, Activity settings, int entryId) {
        tap(host, settings.findViewById(entryId));
        return host.follow(500);
    }

    /** Runs the looper until the condition holds, for at most 20 s. */
    static void waitFor(AppHost host, BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.idle(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A tap; the click listeners take one tap per looper turn, so the looper runs after it. */
    static void tap(AppHost host, View view) {
        view.performClick();
        host.idle(100);
    }
}
