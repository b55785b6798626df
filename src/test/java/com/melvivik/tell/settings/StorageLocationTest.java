/*
 * Checks the storage selection screen, which moves the test resources between internal storage and
 * a removable card. Robolectric shadows mark the app's external files folder as removable and, in
 * one test, report it as full. Taps on the rows and on Save then drive StorageMgr and the resource
 * manager's writable folder. The save helpers wait for Save to re-enable before anything is
 * asserted. When the card vanishes or has no space, the tests expect an error dialog found by its
 * fragment tag, internal storage kept, and the internal checkbox restored.
 */
package com.melvivik.tell.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evsara.mdt.resources.StorageMgr;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsStorageSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import dialogs.ErrorDialog;

/** The storage location of the test resources, internal or the SD card. */
@RunWith(RobolectricTestRunner.class)
public class StorageLocationTest {

    @Test
    public void resourcesMoveToTheCardAndBackAndARemovedCardLeavesThemInternal() {
        File card = insertCard();
        AppHost host = new AppHost();
        Activity screen = SettingsPath.open(host, SettingsPath.settings(host), R.id.btnStorageSelection);
        assertTrue(screen instanceof SettingsStorageSelectionActivity);
        // A fresh host starts with the resources internal, and the external row is enabled because
        // insertCard marked the folder removable.
        assertTrue(checked(screen, R.id.cbStorageInternal));
        assertTrue(screen.findViewById(R.id.llStorageExternal).isEnabled());

        save(host, screen, R.id.llStorageExternal);
        assertTrue(screen.findViewById(R.id.tvStorageChanged).isShown());
        assertTrue(checked(screen, R.id.cbStorageExternal));
        // Both the StorageMgr flag and the resource folder's path are checked, so a switch that
        // updates only one of them fails.
        assertTrue(StorageMgr.isCARSLSDCard());
        assertTrue(resourceFolder().startsWith(card.getPath()));

        // Choosing internal again must move the resources back off the card and show the changed
        // notice again.
        save(host, screen, R.id.llStorageInternal);
        assertTrue(screen.findViewById(R.id.tvStorageChanged).isShown());
        assertTrue(StorageMgr.isCARSLInternalStorage());
        assertFalse(resourceFolder().startsWith(card.getPath()));

        // the card is taken out after it was chosen
        SettingsPath.tap(host, screen.findViewById(R.id.llStorageExternal));
        // Marking the same folder non-removable after the external row was tapped makes the card
        // look gone by the time Save runs.
        ShadowEnvironment.setExternalStorageRemovable(card, false);
        save(host, screen);
        assertDialog(screen, "frag_dialog unknown error_TAG", R.string.settings_storage_change_unknown_error);
        assertTrue(StorageMgr.isCARSLInternalStorage());
        assertTrue(checked(screen, R.id.cbStorageInternal));
        // After the failure the external row is disabled, so the screen no longer offers the card.
        assertFalse(screen.findViewById(R.id.llStorageExternal).isEnabled());
    }

    @Test
    public void aFullCardFallsBackToInternal() {
        File card = insertCard();
        // registerStats with zero free and zero available blocks makes the card report no space,
        // so the move must be refused.
        ShadowStatFs.registerStats(card, 1000, 0, 0);
        AppHost host = new AppHost();
        Activity screen = SettingsPath.open(host, SettingsPath.settings(host), R.id.btnStorageSelection);

        save(host, screen, R.id.llStorageExternal);
        assertDialog(screen, "frag_dialog out of space_TAG", R.string.settings_storage_external_full_info);
        assertTrue(StorageMgr.isCARSLInternalStorage());
        assertFalse(resourceFolder().startsWith(card.getPath()));
        assertTrue(checked(screen, R.id.cbStorageInternal));
        // The changed notice stays hidden because nothing was moved.
        assertFalse(screen.findViewById(R.id.tvStorageChanged).isShown());
    }

    /** A removable card: the app's external files folder on a volume the host reports removable. */
    private static File insertCard() {
        // Index 0 of getExternalFilesDirs is the primary external folder; the same File is
        // returned so the tests can compare paths against it.
        File card = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        return card;
    }

    /**
     * Taps the row to select it, then saves.
     */
    private static void save(AppHost host, Activity screen, int row) {
        SettingsPath.tap(host, screen.findViewById(row));
        save(host, screen);
    }

    /** Save; the button stays disabled while the change runs. */
    private static void save(AppHost host, Activity screen) {
        View button = screen.findViewById(R.id.btnSave);
        SettingsPath.tap(host, button);
        // waitFor runs the looper in 200 ms steps for at most 100 rounds and fails the test if
        // Save is still disabled.
        SettingsPath.waitFor(host, button::isEnabled);
        // The extra idle lets anything the change posts after re-enabling the button run before
        // the caller asserts.
        host.idle(200);
    }

    private static String resourceFolder() {
        // The test resource manager's writable folder shows where the resources currently live.
        return com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().getWritableFolder();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    private static void assertDialog(Activity screen, String tag, int message) {
        // The tag is passed as the assertion message, so a failure names the dialog that was
        // missing.
        ErrorDialog dialog = (ErrorDialog) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        TextView text = dialog.getDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(message), text.getText().toString());
    }
}
