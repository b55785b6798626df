package com.melvivik.tell.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.AudioTouchMoveTestFragment;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.ReadTouchMoveTestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import java.util.List;

import stubserver.StubServer;

/**
 * Touch and move items on a scene (2056 heard prompts, 2061 read prompts): the first question of each item
 * takes taps on the objects, the second drags one; each answer goes to the server as its XML response.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class TouchMoveItemsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private TouchRun run;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
        run = new TouchRun(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void heardPromptsTapsThenADragEachUploadedAsItsXml() throws Exception {
        BaseTestFragment unit = run.start("20560001", AudioTouchMoveTestFragment.class);
        ViewGroup scene = unit.getView().findViewById(R.id.rlTestPicturesContainer);
        run.host.idle(1500);
        // while the first question's prompt plays the objects don't answer
        run.touch(scene, 500, 300);
        assertFalse(run.nextEnabled());
        run.host.finishAudio();
        assertTrue(run.nextEnabled());
        run.touch(scene, 500, 300);     // the second object lies on top there
        run.host.idle(1200);
        run.touch(scene, 100, 300);     // only the first reaches there
        run.host.next();
        run.host.follow(1500);
        // the second question's own prompt, then the objects can be dragged
        assertFalse(run.nextEnabled());
        run.host.finishAudio();
        run.touch(scene, 300, 300, 330, 330, 400, 390);   // the first object, brought to front by its tap
        run.host.next();

        List<Element> touches = run.uploadedElements("20560001", "20561.205611.xml", "touch");
        assertEquals(2, touches.size());
        assertTouch(touches.get(0), scaled(scene, 500), scaled(scene, 300), "1t205_1_el2");
        assertTouch(touches.get(1), scaled(scene, 100), scaled(scene, 300), "1t205_1_el1");
        List<Element> paths = run.uploadedElements("20560001", "20561.205612.xml", "path");
        assertEquals(1, paths.size());
        assertEquals("1t205_1_el1", paths.get(0).getAttribute("objectName"));
        assertPoint(paths.get(0), "startPoint", 0, scaled(scene, 300), scaled(scene, 300));
        assertPoint(paths.get(0), "point", 0, scaled(scene, 330), scaled(scene, 330));
        assertPoint(paths.get(0), "point", 1, scaled(scene, 400), scaled(scene, 390));
        // the path ends where the object was dropped
        assertPoint(paths.get(0), "endPoint", 0, scaled(scene, 400), scaled(scene, 390));
    }

    @Test
    public void readPromptsEveryTapKeptAndAPlainTouchInAMoveQuestionIsAPathWithoutPoints() throws Exception {
        BaseTestFragment unit = run.start("20610001", ReadTouchMoveTestFragment.class);
        ViewGroup scene = unit.getView().findViewById(R.id.rlTestPicturesContainer);
        ImageView prompt = unit.getView().findViewById(R.id.ivTestPrompt);
        Object firstPrompt = prompt.getDrawable();
        run.host.idle(1500);
        run.host.finishAudio();         // the item's instruction
        assertTrue(run.nextEnabled());
        run.touch(scene, 500, 300);
        run.host.idle(1200);
        run.touch(scene, 500, 300);     // the same object again: kept too
        run.host.next();
        run.host.follow(2000);
        // no audio for the second question: its prompt picture replaces the first and Next is back
        assertNotSame(firstPrompt, prompt.getDrawable());
        assertTrue(run.nextEnabled());
        run.touch(scene, 500, 300);     // touched, never moved
        run.host.next();

        List<Element> touches = run.uploadedElements("20610001", "20611.206111.xml", "touch");
        assertEquals(2, touches.size());
        assertTouch(touches.get(0), scaled(scene, 500), scaled(scene, 300), "1t206_1_el2");
        assertTouch(touches.get(1), scaled(scene, 500), scaled(scene, 300), "1t206_1_el2");
        List<Element> paths = run.uploadedElements("20610001", "20611.206112.xml", "path");
        assertEquals(1, paths.size());
        assertEquals(0, paths.get(0).getElementsByTagName("point").getLength());
        assertPoint(paths.get(0), "startPoint", 0, scaled(scene, 500), scaled(scene, 300));
        assertPoint(paths.get(0), "endPoint", 0, scaled(scene, 500), scaled(scene, 300));
    }

    /** Points are kept on a 1024-wide scene. */
    private static int scaled(View scene, float x) {
        return (int) (1024.0f / scene.getWidth() * x);
    }

    private static void assertTouch(Element touch, int x, int y, String objectName) {
        assertEquals(x, Integer.parseInt(touch.getAttribute("x")));
        assertEquals(y, Integer.parseInt(touch.getAttribute("y")));
        assertEquals(objectName, touch.getAttribute("objectName"));
    }

    static void assertPoint(Element path, String tag, int index, int x, int y) {
        Element point = (Element) path.getElementsByTagName(tag).item(index);
        assertEquals(tag, x, Float.parseFloat(point.getAttribute("x")), 0);
        assertEquals(tag, y, Float.parseFloat(point.getAttribute("y")), 0);
    }
}
