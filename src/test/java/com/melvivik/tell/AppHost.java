package com.melvivik.tell;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import com.evsara.mdt.media.AudioPlayer;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.media.MoviePlayer;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.fragments.TestContainerFragment;
import com.melvivik.tell.fragments.tests.BaseTestFragment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer;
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
            // as the system does: the activity below pauses, the new one comes up, then the one below
            // stops (and goes, if it finished)
            ActivityController<? extends Activity> below = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (below != null) {
                below.stop();
                if (below.get().isFinishing()) {
                    below.destroy();
                    controllers.remove(below);
                }
            }
            controllers.add(controller);
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the launcher to the home screen: the microphone prompt granted, the engine initialised. */
    public Activity home() {
        launch();
        follow(1500);
        answerMicrophonePrompt(true);
        return follow(3000);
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
            } else if (current.isFinishing()) {
                returnToPrevious();
            }
        }
        return current;
    }

    /** The activity finished: the system destroys it and brings back the one below that is still alive. */
    private void returnToPrevious() {
        ActivityController<? extends Activity> finished = controllers.remove(controllers.size() - 1);
        finished.pause().stop().destroy();
        while (!controllers.isEmpty() && controllers.get(controllers.size() - 1).get().isFinishing()) {
            controllers.remove(controllers.size() - 1).destroy();
        }
        if (!controllers.isEmpty()) {
            ActivityController<? extends Activity> below = controllers.get(controllers.size() - 1);
            below.restart();
            // the result of an activity started for one goes back to the activity that asked
            Activity gone = finished.get();
            try {
                shadowOf(below.get()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started without asking for a result
            }
            below.resume();
            current = below.get();
        }
    }

    /** The device's Wi-Fi goes off (false) or on (true); the system tells the app (CONNECTIVITY_ACTION). */
    @SuppressWarnings("deprecation")
    public void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                online ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                online ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle(500);
    }

    /** The user leaves the app (home button) for the given time and comes back to it. */
    public void leaveAndReturn(long millis) {
        leaveAndReturn(millis, () -> { });
    }

    /** As leaveAndReturn, with what happens on the device while the app is away. */
    public void leaveAndReturn(long millis, Runnable whileAway) {
        ActivityController<? extends Activity> controller = controllers.get(controllers.size() - 1);
        controller.pause().stop();
        whileAway.run();
        idle(millis);
        controller.restart().resume();
        idle(100);
    }

    /** From the home screen: Start, then the test ID and access code typed and Start tapped on the sign-in screen. */
    public Activity signIn(String testId, String accessCode) {
        current.findViewById(R.id.btnStart).performClick();
        follow(500);
        typeSignIn(testId, accessCode);
        current.findViewById(R.id.btnStart).performClick();
        return followUntil(TestContainerActivity.class, 30000);
    }

    /** Types into the sign-in screen's two fields, one character at a time as a keyboard would. */
    public void typeSignIn(String testId, String accessCode) {
        type((EditText) current.findViewById(R.id.etAccessCode), accessCode);
        type((EditText) current.findViewById(R.id.etTestId), testId);
    }

    private static void type(EditText field, String text) {
        field.setText("");
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    /** Follows the app until an activity of the given type is current, or the time is up. */
    public Activity followUntil(Class<? extends Activity> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            follow(200);
        }
        return current;
    }

    /** Follows the app until the test's shown unit is of the given type (a fragment class), or the time is up. */
    public BaseTestFragment followUntilUnit(Class<?> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(testFragment()) && System.currentTimeMillis() < end) {
            follow(200);
        }
        return testFragment();
    }

    /**
     * Plays the test as a student would until the shown unit is of the given type: each instruction
     * video is played to its end and its own Next tapped, breathers are waited out. Returns the unit
     * reached (or whatever is shown when the time is up).
     */
    public BaseTestFragment playUntilUnit(Class<?> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        BaseTestFragment played = null;
        while (System.currentTimeMillis() < end) {
            BaseTestFragment unit = testFragment();
            if (type.isInstance(unit)) {
                return unit;
            }
            if (unit instanceof com.melvivik.tell.fragments.tests.InstructionFragment && unit != played
                    && unit.getView() != null && MediaManager.getInstance().getMovie().isPlaying()) {
                finishVideo();
                unit.getView().findViewById(R.id.btnNext).performClick();
                played = unit;
            }
            follow(200);
        }
        return testFragment();
    }

    /** The user presses the system Back key on the current activity. */
    public void back() {
        current.onBackPressed();
        follow(300);
    }

    /** The test container of the current activity, or null. */
    public TestContainerFragment container() {
        if (!(current instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
            if (f instanceof TestContainerFragment) {
                return (TestContainerFragment) f;
            }
        }
        return null;
    }

    /** The unit the test container shows now (its child tagged "#test_item_fragment"), or null. */
    public BaseTestFragment testFragment() {
        TestContainerFragment container = container();
        if (container == null || !container.isAdded()) {
            return null;
        }
        return (BaseTestFragment) container.getChildFragmentManager().findFragmentByTag("#test_item_fragment");
    }

    /** The item of the unit shown now (its "ItemKey" argument), or null. */
    public app.item.TestItem unitItem() {
        BaseTestFragment unit = testFragment();
        return unit == null || unit.getArguments() == null ? null : (app.item.TestItem) unit.getArguments().getSerializable("ItemKey");
    }

    /** Taps the container's Next (the bar above the item). */
    public void next() {
        View next = container().getView().findViewById(R.id.btnNext);
        if (!next.isEnabled()) {
            throw new IllegalStateException("Next is disabled");
        }
        next.performClick();
        idle(100);
    }

    /** The host's video player reaches the end of the video the app plays now (prepared first, as a device would). */
    public void finishVideo() {
        MoviePlayer movie = MediaManager.getInstance().getMovie();
        VideoView view = movie.getMovie();
        ShadowVideoView shadow = shadowOf(view);
        MediaPlayer player = movie.getMediaPlayer();
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(shadow.getVideoPath());
                player.prepare();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            shadow.getOnPreparedListener().onPrepared(player);
        }
        shadow.getOnCompletionListener().onCompletion(player);
        idle(100);
    }

    /** The host's audio track reaches the end marker of the .au clip the app plays now (mp3/wav end by themselves). */
    public void finishAudio() {
        AudioPlayer player;
        try {
            java.lang.reflect.Field field = MediaManager.class.getDeclaredField("player");
            field.setAccessible(true);
            player = (AudioPlayer) field.get(MediaManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the app may start the clip a moment after the unit shows
        long end = System.currentTimeMillis() + 10000;
        while (!player.isPlaying() || player.getAudioTrack() == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no audio clip is playing");
            }
            follow(100);
        }
        MediaManager.getInstance().onMarkerReached(player.getAudioTrack());
        idle(100);
    }

    /** The stub server on the port the app's config names (8080), serving stubs/server/data, storing in the given folder. */
    public static StubServer startServer(File store) throws IOException {
        // another run on this machine may hold the port for a while
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                return StubServer.start(8080, new File("stubs/server/data"), store);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    /** What the stub server holds about a test (its sessions.json entry: calls, uploads, states, finalization), or null. */
    public static JsonObject serverSession(StubServer server, String tin) throws IOException {
        File file = new File(server.storeDir(), "sessions.json");
        if (!file.isFile()) {
            return null;
        }
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        return all.has(tin) ? all.getAsJsonObject(tin) : null;
    }

    /** The states the stub server received for a test, in order, as "STATE" or "STATE reason". */
    public static List<String> serverStates(StubServer server, String tin) throws IOException {
        List<String> states = new ArrayList<>();
        JsonObject session = serverSession(server, tin);
        if (session != null) {
            for (com.google.gson.JsonElement e : session.getAsJsonArray("states")) {
                String reason = e.getAsJsonObject().has("reason") ? e.getAsJsonObject().get("reason").getAsString() : "";
                states.add((e.getAsJsonObject().get("state").getAsString() + " " + reason).trim());
            }
        }
        return states;
    }

    /** Follows the app until the stub server has received the given state ("STATE" or "STATE reason") for a test; true if it did. */
    public boolean followUntilServerState(StubServer server, String tin, String state, long millis) throws IOException {
        long end = System.currentTimeMillis() + millis;
        while (!serverStates(server, tin).contains(state)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            follow(200);
        }
        return true;
    }

    public Activity current() {
        return current;
    }

    /** The controller of the activity on top. */
    public ActivityController<? extends Activity> controller() {
        return controllers.get(controllers.size() - 1);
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
