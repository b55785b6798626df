/*
 * Checks what happens when the card holding the resources is ejected. A media-eject broadcast for
 * the app's removable external folder must move the resources back to internal storage and get the
 * engine running again. On an open storage screen it must also show a dialog whose OK button
 * restarts the app at WelcomeActivity in a new task. A second test sends the eject while the app
 * is away through host.leaveAndReturn and checks that the switch has happened once it returns.
 * Both tests move the resources onto the card with StorageMgr.changeCARSL before ejecting.
 */
package com.melvivik.tell.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evsara.mdt.resources.StorageMgr;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.activities.SettingsStorageActivity;
import com.melvivik.tell.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import dialogs.ErrorDialog;

/** The SD card in use is ejected while a storage-critical screen is open. */
@RunWith(RobolectricTestRunner.class)
public class StorageEjectJobTest {

    @Test
    public void ejectingTheCardInUseSwitchesToInternalAndOkRestartsAtHome() throws Exception {
        // the app's folder on external storage is on a removable card
        File card = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        // Marks the folder as a removable volume, the condition under which these tests treat it
        // as an SD card.
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        AppHost host = new AppHost();
        // Reaching Settings first makes it the current activity, so host.current() below finds its
        // storage button.
        NavigationJobTest.settings(host);
        // the resources are on the card
        assertTrue(StorageMgr.get(RuntimeEnvironment.getApplication()).changeCARSL(StorageMgr.SDCardCARSLKey));
        assertTrue(StorageMgr.isCARSLSDCard());
        host.current().findViewById(R.id.btnStorage).performClick();
        Activity storage = host.follow(1000);
        assertTrue(storage instanceof SettingsStorageActivity);

        // The eject intent carries the card's file URI, so receivers can match it to the folder in
        // use.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card)));
        // Two seconds of looper time let the switch and the engine restart finish before the
        // checks.
        host.idle(2000);

        assertTrue(StorageMgr.isCARSLInternalStorage());
        assertTrue("the engine runs again after the switch", TellApplication.MDTinitialized.get());
        ErrorDialog dialog = (ErrorDialog) ((AppCompatActivity) storage).getSupportFragmentManager()
                .findFragmentByTag("DIALOG_storage changed");
        assertNotNull(dialog);
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        assertEquals(storage.getString(R.string.sdcard_storage_changed_restart), message.getText().toString());

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
        Intent next = shadowOf(storage).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals on the whole flag set requires exactly NEW_TASK plus CLEAR_TASK and no
        // other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(storage.isFinishing());
    }

    @Test
    public void ejectingTheCardWhileTheAppIsAwaySwitchesToInternalOnReturn() throws Exception {
        File card = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        AppHost host = new AppHost();
        NavigationJobTest.settings(host);
        assertTrue(StorageMgr.get(RuntimeEnvironment.getApplication()).changeCARSL(StorageMgr.SDCardCARSLKey));

        // The broadcast is sent inside leaveAndReturn, while the app is away, before it comes
        // back.
        host.leaveAndReturn(500, () -> RuntimeEnvironment.getApplication()
                .sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card))));
        host.idle(2000);

        assertTrue("the eject reaches the screen the user comes back to", StorageMgr.isCARSLInternalStorage());
    }
}
