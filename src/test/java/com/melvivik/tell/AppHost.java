package com.melvivik.tell;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run under Robolectric: starts the app from the manifest's launcher activity,
 * plays the user at the permission prompt, gives the media player the facts a device would have, runs
 * the main looper and follows the app from screen to screen.
 */
public class AppHost {
    /** Length the host reports for every media file the app plays. */
    public static final int MEDIA_DURATION_MS = 500;

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity current;
    /** The system screen the app opened last, such as the permission prompt. */
    private Intent prompt;

    public AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        // a device with 4 GB free
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    /** Starts the activity the manifest names as MAIN/LAUNCHER. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user answers the system's microphone prompt that the current activity opened. */
    public void answerMicrophonePrompt(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        if (grant) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // the system prompt covers the activity while it is up
        ActivityController<? extends Activity> controller = controllers.get(controllers.size() - 1);
        controller.pause();
        shadowOf(current).receiveResult(prompt, Activity.RESULT_OK, answer);
        prompt = null;
        controller.resume();
        idle(100);
    }

    /** Runs the main looper for the given time, letting background threads post back to it. */
    public void idle(long millis) {
        long step = 50;
        for (long t = 0; t < millis; t += step) {
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the looper for the given time and opens each activity the current one starts. Returns the
     * activity the app reached.
     */
    public Activity follow(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(200);
            Intent next = shadowOf(current).getNextStartedActivity();
            // an intent without a component is a system screen, such as the permission prompt
            if (next != null && next.getComponent() != null) {
                start(next);
            } else if (next != null) {
                prompt = next;
            }
        }
        return current;
    }

    public Activity current() {
        return current;
    }

    public Intent prompt() {
        return prompt;
    }

    /** The activity and each shown view's id and text, a line each. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("activity: " + activity.getClass().getName() + "\n");
        describe(activity.getWindow().getDecorView(), activity.getResources(), out, "  ");
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    out.append("dialog: ").append(f.getTag()).append('\n');
                    describe(((DialogFragment) f).getDialog().getWindow().getDecorView(), activity.getResources(), out, "  ");
                }
            }
        }
        return out.toString();
    }

    private static void describe(View view, Resources res, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = null;
        if (view.getId() != View.NO_ID) {
            try {
                id = res.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = null;
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), res, out, indent + "  ");
            }
        }
    }
}
