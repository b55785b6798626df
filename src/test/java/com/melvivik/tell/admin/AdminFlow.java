package com.melvivik.tell.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.activities.TestContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * The admin screen the test screen (or its unit) started for a result, run as a device would: the
 * screen below is covered (paused, stopped) while it is up, and gets the result back before it resumes.
 */
class AdminFlow {
    private final AppHost host;
    private final ActivityController<? extends Activity> below;
    private final Intent intent;
    private final ActivityController<AdminActivity> admin;

    private AdminFlow(AppHost host, Intent intent, ActivityController<? extends Activity> below) {
        this.host = host;
        this.intent = intent;
        this.below = below;
        below.pause().stop();
        admin = Robolectric.buildActivity(AdminActivity.class, intent).setup();
        host.idle(200);
    }

    /** From the home screen, signed in to the given test, on its first unit. */
    static AppHost signIn(String testId) {
        AppHost host = new AppHost();
        host.home();
        Activity test = host.signIn(testId, "135792");
        assertTrue(AppHost.describe(test), test instanceof TestContainerActivity);
        host.follow(1000);
        return host;
    }

    /** The admin screen the current activity started, in the given state. */
    static AdminFlow open(AppHost host, AdminActivity.AdminState state) {
        Intent started = shadowOf(host.current()).getNextStartedActivity();
        assertNotNull("admin screen started", started);
        assertEquals(AdminActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(state, started.getSerializableExtra("ADMIN_STATE"));
        return new AdminFlow(host, started, host.controller());
    }

    AdminActivity activity() {
        return admin.get();
    }

    Fragment fragment() {
        return admin.get().getSupportFragmentManager().findFragmentById(R.id.flAdminFragmentContainer);
    }

    /** Filled bullets shown / all bullets, as "n/m". */
    String bullets() {
        ViewGroup filled = admin.get().findViewById(R.id.llFilledStepContainer);
        ViewGroup empty = admin.get().findViewById(R.id.llEmptyStepContainer);
        int shown = 0;
        for (int i = 0; i < filled.getChildCount(); i++) {
            shown += filled.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown + "/" + empty.getChildCount();
    }

    /** The admin taps the passcode field, types the code and taps Submit. */
    void passcode(String code) {
        EditText field = admin.get().findViewById(R.id.etAdminPasscode);
        // the tap focuses the field; Robolectric reports the window's focus only when told
        field.requestFocus();
        shadowOf(admin.get()).setCurrentFocus(field);
        field.setText("");
        for (char c : code.toCharArray()) {
            field.getText().append(c);
        }
        click(R.id.btnSubmit);
    }

    void click(int id) {
        admin.get().findViewById(id).performClick();
        host.idle(1200);
    }

    int resultCode() {
        assertTrue("admin screen finished", admin.get().isFinishing());
        return shadowOf(admin.get()).getResultCode();
    }

    Intent resultData() {
        return shadowOf(admin.get()).getResultIntent();
    }

    /** The finished admin screen goes; the screen below comes back with its result and resumes unless it finished. */
    void close() {
        admin.pause();
        below.restart();
        shadowOf(below.get()).receiveResult(intent, resultCode(), resultData());
        if (!below.get().isFinishing()) {
            below.resume();
        }
        admin.stop().destroy();
        host.idle(500);
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return condition.call();
    }
}
