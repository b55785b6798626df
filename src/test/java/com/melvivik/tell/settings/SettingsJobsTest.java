/*
 * Drives the settings screens end to end under Robolectric through the SettingsPath helpers and an
 * AppHost. It checks that the passcode screen refuses a near-miss entry with an error dialog and
 * an emptied field, and that the exact passcode opens Settings with its five entries shown. It
 * also checks that each terms link opens TermsOfServiceActivity with the title and asset text that
 * belong to it. Each test builds its own AppHost, so no screen state carries from one test to the
 * next.
 */
package com.melvivik.tell.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsActivity;
import com.melvivik.tell.activities.SettingsSignInActivity;
import com.melvivik.tell.activities.TermsOfServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import dialogs.ErrorDialog;

/** The settings passcode and the terms texts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void wrongPasscodeIsRefusedAndClearedTheRightOneOpensSettings() {
        AppHost host = new AppHost();
        Activity signIn = SettingsPath.signIn(host);
        assertTrue(signIn instanceof SettingsSignInActivity);

        // A leading space makes the input differ from the passcode, so the sign-in screen must
        // stay in front rather than Settings opening; the entry is evidently compared without
        // trimming.
        assertTrue(SettingsPath.submit(host, signIn, " " + SettingsPath.PASSCODE) instanceof SettingsSignInActivity);
        // The refusal is looked up by its fragment tag on the sign-in activity; any other tag
        // makes the lookup return null and fails the next assertion.
        ErrorDialog dialog = (ErrorDialog) ((AppCompatActivity) signIn).getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG");
        assertNotNull(dialog);
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        assertEquals(signIn.getString(R.string.signin_passcode_incorrect), message.getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is run after the dismissal so its effects land before the field is read.
        host.idle(100);
        assertEquals("", ((EditText) signIn.findViewById(R.id.etTellId)).getText().toString());

        // The same sign-in activity takes the second attempt, which works because the refused
        // attempt left it open.
        Activity settings = SettingsPath.submit(host, signIn, SettingsPath.PASSCODE);
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(signIn.isFinishing());
        // isShown needs the view and all its ancestors to be visible, so this checks the entries
        // are on screen, not merely present in the layout.
        for (int id : new int[]{R.id.btnStorageSelection, R.id.btnStorage, R.id.btnDownload, R.id.tvTosAck, R.id.tvTosSub}) {
            assertTrue(settings.findViewById(id).isShown());
        }
    }

    @Test
    public void eachTermsLinkShowsItsText() throws Exception {
        AppHost host = new AppHost();
        Activity settings = SettingsPath.settings(host);
        SettingsPath.tap(host, settings.findViewById(R.id.tvTosAck));
        Activity terms = host.follow(500);
        // The acknowledgement link pairs with its title string and the asset TELL_General_Ack.txt.
        assertShows(terms, R.string.settings_tos_ack, "TELL_General_Ack.txt");
        // The terms screen's back view must finish it, which leaves Settings underneath to take
        // the second tap.
        SettingsPath.tap(host, terms.findViewById(R.id.vBack));
        assertTrue(terms.isFinishing());

        SettingsPath.tap(host, settings.findViewById(R.id.tvTosSub));
        assertShows(host.follow(500), R.string.settings_tos_sub, "TELL_Sub_Agreement.txt");
    }

    /**
     * Compares the title against the string resource and the body against the asset read from the
     * activity's AssetManager, so the expected text follows the asset file itself.
     */
    private static void assertShows(Activity terms, int title, String asset) throws Exception {
        assertTrue(terms instanceof TermsOfServiceActivity);
        assertEquals(terms.getString(title), ((TextView) terms.findViewById(R.id.title)).getText().toString());
        String text;
        try (InputStream in = terms.getAssets().open(asset)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Both sides are trimmed, so leading or trailing whitespace or a final newline in the
        // asset or the view cannot fail the comparison.
        assertEquals(text.trim(), ((TextView) terms.findViewById(R.id.tvTosContent)).getText().toString().trim());
    }
}
