package com.melvivik.tell.items;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evsara.mdt.media.MediaManager;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.InstructionFragment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * What a student does in a text item, through the screen: taps at a view's place (so whatever lies
 * on top takes the tap), keys of the app's own keyboard view, a drag as the system delivers it.
 */
class TextStudent {
    final AppHost host = new AppHost();

    /** From the launcher to the signed-in test, then on through its videos to the first unit of the given type. */
    <T extends BaseTestFragment> T signInAndReach(String testId, Class<T> type) {
        host.home();
        host.signIn(testId, "135792");
        return reach(type);
    }

    /** Follows the test (instruction videos played to their end) until a unit of the given type shows and its prompt ended. */
    <T extends BaseTestFragment> T reach(Class<T> type) {
        return reach(type, null);
    }

    /** As reach, for a unit other than the one given (the next item of the same type). */
    @SuppressWarnings("unchecked")
    <T extends BaseTestFragment> T reach(Class<T> type, BaseTestFragment not) {
        long end = System.currentTimeMillis() + 60000;
        BaseTestFragment video = null;
        int ends = 0;
        while ((!type.isInstance(host.testFragment()) || host.testFragment() == not) && System.currentTimeMillis() < end) {
            if (host.testFragment() instanceof InstructionFragment) {
                if (host.testFragment() != video) {
                    video = host.testFragment();
                    ends = 0;
                }
                // a video ends twice at most: the first end offers Next, the second goes on
                if (ends++ < 2) {
                    host.finishVideo();
                }
            }
            host.follow(600);
        }
        finishPrompt();
        return (T) host.testFragment();
    }

    /** The prompt the item starts now reaches its end (nothing happens if none plays). */
    void finishPrompt() {
        // a prompt starts after a delay of at most 1.5 s (the host's clock runs ahead of the wall clock)
        for (int t = 0; t < 3000 && !MediaManager.getInstance().isAudioPlaying(); t += 100) {
            host.idle(100);
        }
        if (MediaManager.getInstance().isAudioPlaying()) {
            host.finishAudio();
        }
        host.idle(500);
    }

    Activity activity() {
        return host.current();
    }

    /** A finger down and up at the middle of the view, delivered to the window as the screen would. */
    void tap(View view) {
        float[] p = centre(view);
        touch(p[0], p[1]);
        host.idle(150);
    }

    private void touch(float x, float y) {
        View window = activity().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle(50);
    }

    /** The app's keyboard view (added to the content frame by SoftKeyboardManager). */
    KeyboardView keyboard() {
        ViewGroup content = activity().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof KeyboardView) {
                return (KeyboardView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Presses the key with this label ("shift" for the shift key, which shows an icon) on the keyboard shown now. */
    void press(String label) {
        KeyboardView view = keyboard();
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label)) || ("shift".equals(label) && key.codes[0] == Keyboard.KEYCODE_SHIFT)) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                touch(at[0] + view.getPaddingLeft() + key.x + key.width / 2f, at[1] + view.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /** Types each character with its key (letters through shift where upper case). */
    void type(String text) {
        for (char c : text.toCharArray()) {
            if (c == ' ') {
                press("space");
            } else if (Character.isUpperCase(c)) {
                press("shift");
                press(String.valueOf(Character.toLowerCase(c)));
            } else {
                press(String.valueOf(c));
            }
        }
    }

    /** Taps the OK / Yes button of the dialog shown under this tag; false if none shows. */
    boolean confirm(String tag) {
        DialogFragment shown = dialog(tag);
        if (shown == null) {
            return false;
        }
        ((androidx.appcompat.app.AlertDialog) shown.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(300);
        return true;
    }

    /** The dialog shown under this tag, or null. */
    DialogFragment dialog(String tag) {
        for (Fragment f : ((FragmentActivity) activity()).getSupportFragmentManager().getFragments()) {
            DialogFragment found = find(f, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DialogFragment find(Fragment f, String tag) {
        if (f instanceof DialogFragment && tag.equals(f.getTag()) && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing()) {
            return (DialogFragment) f;
        }
        if (f.isAdded()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                DialogFragment found = find(child, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down on the view (and left there, as at the start of a drag). */
    void touchDown(View view) {
        float[] p = centre(view);
        long down = SystemClock.uptimeMillis();
        activity().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        host.idle(100);
    }

    /** The view's middle, in window coordinates. */
    static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A point just before the view's left edge, at its middle height, in window coordinates. */
    static float[] before(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] - 2, at[1] + view.getHeight() / 2f};
    }

    /** The system's drag of a word: started, moved over each point, dropped at the last, ended. Points in window coordinates. */
    void drag(float[][] points) {
        View root = activity().getWindow().getDecorView();
        send(root, DragEvent.ACTION_DRAG_STARTED, points[0], false);
        for (float[] p : points) {
            send(root, DragEvent.ACTION_DRAG_LOCATION, p, false);
            host.idle(100);
        }
        boolean dropped = send(root, DragEvent.ACTION_DROP, points[points.length - 1], false);
        send(root, DragEvent.ACTION_DRAG_ENDED, points[points.length - 1], dropped);
        host.idle(1500);
    }

    private static boolean send(View root, int action, float[] p, boolean result) {
        try {
            Method obtain = null;
            for (Method m : DragEvent.class.getMethods()) {
                if (m.getName().equals("obtain") && m.getParameterCount() == 12) {
                    obtain = m;
                }
            }
            DragEvent event = (DragEvent) obtain.invoke(null, action, p[0], p[1], 0f, 0f, 0, null, null, null, null, null, result);
            return root.dispatchDragEvent(event);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The response file the stub server received for the test (decrypted), waiting for the upload daemon; null if none came. */
    String uploaded(StubServer server, String testId, String fileName, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            File tests = new File(new File(server.storeDir(), "tests"), testId);
            File[] calls = tests.listFiles();
            if (calls != null) {
                for (File call : calls) {
                    File file = new File(call, fileName);
                    if (file.isFile()) {
                        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    }
                }
            }
            host.follow(1000);
        }
        return null;
    }
}
