package com.melvivik.tell.items;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.R;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** A touch item test's run: from the launcher into a small test, the user's finger on the screen, the answers on the server. */
final class TouchRun {
    final AppHost host = new AppHost();
    final StubServer server;

    TouchRun(StubServer server) {
        this.server = server;
    }

    /** Launch, sign in to the given test, watch the instruction videos; returns the first unit of the given type. */
    BaseTestFragment start(String testId, Class<?> unit) {
        host.home();
        host.signIn(testId, "135792");
        BaseTestFragment shown = host.playUntilUnit(unit, 60000);
        assertTrue(String.valueOf(shown), unit.isInstance(shown));
        return shown;
    }

    boolean nextEnabled() {
        return host.current().findViewById(R.id.btnNext).isEnabled();
    }

    /** A finger on the screen: down at the first point of the view, moving through the others, up at the last. */
    void touch(View view, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last + 1; i++) {
            int p = Math.min(i, last);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last + 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + xy[2 * p], at[1] + xy[2 * p + 1], 0);
            host.current().dispatchTouchEvent(event);
            event.recycle();
            host.idle(50);
        }
    }

    /** The response elements of the given tag in the file of the given name the server received for the test. */
    List<Element> uploadedElements(String tin, String fileName, String tag) throws Exception {
        String xml = uploaded(tin, fileName, 90000);
        assertNotNull(fileName + " uploaded", xml);
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /** The file of the given name the server received for the test, waiting up to the given time for the upload. */
    String uploaded(String tin, String fileName, long millis) throws IOException {
        long end = System.currentTimeMillis() + millis;
        do {
            JsonObject session = AppHost.serverSession(server, tin);
            if (session != null && session.has("uploads")) {
                for (JsonElement e : session.getAsJsonArray("uploads")) {
                    JsonObject upload = e.getAsJsonObject();
                    if (fileName.equals(upload.get("fileName").getAsString())) {
                        return new String(Files.readAllBytes(new File(server.storeDir(), upload.get("storedAs").getAsString()).toPath()), StandardCharsets.UTF_8);
                    }
                }
            }
            host.follow(500);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
