package com.melvivik.tell.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.PickPictureTestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dialogs.ErrorDialog;

/**
 * A short real test taken from sign-in to the done screen, uploaded, finalized, signed out;
 * at the next sign-in the access code is filled in and the finished test is refused (IdAlreadyUsed).
 */
@RunWith(RobolectricTestRunner.class)
public class TestRunJobTest extends TestRunFixture {
    @Test
    public void aTestTakenToTheEndIsUploadedFinalizedAndSignedOut() throws Exception {
        Number first = firstItemAnswering();
        host.next();
        untilItemEnds(first, 10000);
        host.playUntilUnit(PickPictureTestFragment.class, 10000);
        host.finishAudio();
        host.next();

        Activity done = host.followUntil(TestDoneActivity.class, 20000);
        assertTrue(AppHost.describe(done), done instanceof TestDoneActivity);
        assertEquals(done.getString(R.string.test_done), text(done, R.id.tvTestDoneDesc));
        long end = System.currentTimeMillis() + 20000;
        while (!done.getString(R.string.upload_answers_complete).equals(text(done, R.id.tvDownloadProgress)) && System.currentTimeMillis() < end) {
            host.follow(100);
        }
        assertEquals(done.getString(R.string.upload_answers_complete), text(done, R.id.tvDownloadProgress));

        // at the server: both responses decrypted, the test finalized, its states (queued, so in any order)
        assertTrue(host.followUntilServerState(server, TEST, "RESPONSES_UPLOADED", 20000));
        assertTrue(host.followUntilServerState(server, TEST, "DOWNLOADING", 20000));
        assertTrue(uploaded("20891.20891.xml").contains("itemId='20891' itemType='TouchResponse' completionReason='RESPONSE_USER_NEXT'"));
        assertTrue(uploaded("20891.20892.xml").contains("itemId='20892' itemType='TouchResponse' completionReason='RESPONSE_USER_NEXT'"));
        JsonObject session = AppHost.serverSession(server, TEST);
        assertEquals("FINALIZED", session.get("status").getAsString());
        assertEquals("COMPLETED", session.getAsJsonObject("finalization").get("status").getAsString());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("DOWNLOADING", "FINISHED", "RESPONSES_UPLOADED")),
                new java.util.HashSet<>(AppHost.serverStates(server, TEST)));

        // Sign out: home again; the access code is filled in, and the finished test is refused
        // (the done screen signs out by itself 27.5 s after the upload; the student is quicker)
        if (!done.isFinishing()) {
            done.findViewById(R.id.btnSignOut).performClick();
        }
        Activity home = host.follow(500);
        assertTrue(AppHost.describe(home), home instanceof WelcomeActivity);
        home.findViewById(R.id.btnStart).performClick();
        Activity signIn = host.follow(500);
        assertEquals("135-79-2", text(signIn, R.id.etAccessCode));
        ((TextView) signIn.findViewById(R.id.etTestId)).setText(TEST);
        signIn.findViewById(R.id.btnStart).performClick();
        host.follow(3000);
        ErrorDialog dialog = (ErrorDialog) ((AppCompatActivity) signIn).getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG");
        assertEquals(com.evsara.mdt.system.Error.IdAlreadyUsed.getMsg(),
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
