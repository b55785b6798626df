/*
 * Three tests each start a TouchRun over a fresh stub server and reach the first unit of a given
 * type. They send taps or strokes to its views, tap Next, and read back the answer XML the server
 * stored, element by element. Pick Picture taps are compared as given, while handwriting
 * coordinates are compared after multiplying by the picture's on-screen scale from scale(). The
 * screen qualifiers fix the width, height and density, so the layouts and that scale come out the
 * same on each run.
 */
package com.melvivik.tell.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.HalfAreaImageTextFragment;
import com.melvivik.tell.fragments.tests.ImageTextFragment;
import com.melvivik.tell.fragments.tests.PickPictureTestFragment;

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
 * Pick Picture (2089: every tap on the three pictures kept) and the handwriting items (2090/2091 on the
 * top half of the picture, 2092 on its lower part; eraser and undo), each answer on the server as its XML.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class PickAndDrawItemsTest {
    /**
     * Each test gets its own folder, so uploaded answers from one test never show in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private TouchRun run;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
        // TouchRun is built over this test's server, so it is rebuilt with every new server.
        run = new TouchRun(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pickPictureKeepsEveryTapWithItsPictureAndPoint() throws Exception {
        BaseTestFragment unit = run.start("20890001", PickPictureTestFragment.class);
        View b = unit.getView().findViewById(R.id.ivImage2);
        View c = unit.getView().findViewById(R.id.ivImage3);
        run.touch(b, 10, 10);           // the prompt still plays: not taken
        run.host.idle(1500);
        run.host.finishAudio();
        // Next comes on only once the prompt audio has ended.
        assertTrue(run.nextEnabled());
        run.touch(b, 20, 30);
        assertTrue(b.isSelected());
        run.host.idle(1200);
        run.touch(b, 40, 50);           // again: kept, the picture stays chosen
        assertTrue(b.isSelected());
        run.host.idle(1200);
        run.touch(c, 60, 70);           // one picture chosen at a time
        assertTrue(c.isSelected());
        assertFalse(b.isSelected());
        run.host.next();

        // Three touch elements, not four: the tap made during the prompt is not recorded.
        List<Element> touches = run.uploadedElements("20890001", "20891.20891.xml", "touch");
        assertEquals(3, touches.size());
        // Pick Picture points are stored as the view coordinates sent, unscaled, along with the
        // picture's object name.
        assertTouch(touches.get(0), 20, 30, "1t208_1_pic_b");
        assertTouch(touches.get(1), 40, 50, "1t208_1_pic_b");
        assertTouch(touches.get(2), 60, 70, "1t208_1_pic_c");
    }

    @Test
    public void celdtWritingErasedAndBroughtBackIsStoredWholeAndADotIsAPoint() throws Exception {
        BaseTestFragment unit = run.start("20920001", ImageTextFragment.class);
        View draw = unit.getView().findViewById(R.id.vDrawText);
        ImageView eraser = unit.getView().findViewById(R.id.ivEraser);
        // A stroke during the prompt leaves no ink, so the eraser stays disabled.
        run.touch(draw, 5, 5, 9, 9);    // the prompt still plays: no ink yet
        assertFalse(eraser.isEnabled());
        run.host.idle(1300);
        run.host.finishAudio();
        assertTrue(eraser.isEnabled());
        // Read after the prompt has ended, when the picture is laid out and its matrix is set.
        float scale = scale(unit);
        run.touch(draw, 20, 30, 40, 50, 60, 70);
        run.touch(draw, 100, 100);      // a dot
        run.touch(eraser, 5, 5);        // clears the writing, keeps it for undo
        // Level 2 while cleared writing is kept for undo; level 1 once it is shown again.
        assertEquals(2, eraser.getDrawable().getLevel());
        run.host.idle(100);
        run.touch(eraser, 5, 5);        // brings it back
        assertEquals(1, eraser.getDrawable().getLevel());
        run.host.next();

        // Two paths: the three-point stroke stores two point elements, and the dot stores none,
        // with start equal to end.
        List<Element> paths = run.uploadedElements("20920001", "20921.20921.xml", "path");
        assertEquals(2, paths.size());
        assertEquals(2, paths.get(0).getElementsByTagName("point").getLength());
        // Each expected value is the touch coordinate times the scale, cut to int; for instance a
        // scale of 1.5 turns 20 into 30.
        assertEquals((int) (20 * scale), x(paths.get(0), "startPoint"), 0);
        assertEquals((int) (60 * scale), x(paths.get(0), "endPoint"), 0);
        assertEquals(0, paths.get(1).getElementsByTagName("point").getLength());
        assertEquals((int) (100 * scale), x(paths.get(1), "startPoint"), 0);
        assertEquals((int) (100 * scale), x(paths.get(1), "endPoint"), 0);
    }

    @Test
    public void lwWritingOnTheTopHalfWritingAfterTheEraserDropsWhatWasErased() throws Exception {
        BaseTestFragment unit = run.start("20900001", HalfAreaImageTextFragment.class);
        View draw = unit.getView().findViewById(R.id.vDrawText);
        ImageView eraser = unit.getView().findViewById(R.id.ivEraser);
        ImageView picture = unit.getView().findViewById(R.id.ivDrawTextBg);
        run.host.idle(1300);
        float scale = scale(unit);
        // The drawing area is half the bitmap's height on screen: a 600-pixel bitmap at scale 1.0
        // gives a view 300 high.
        assertEquals((int) (((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() * 0.5f * scale), draw.getHeight());
        run.host.finishAudio();
        run.touch(draw, 20, 30, 40, 50);
        run.touch(eraser, 5, 5);
        assertEquals(2, eraser.getDrawable().getLevel());
        // Drawing after a clear drops the kept writing, so the eraser goes back to level 1.
        run.touch(draw, 200, 30, 240, 50);   // new writing: the erased one is gone for good
        assertEquals(1, eraser.getDrawable().getLevel());
        run.host.idle(100);
        run.touch(eraser, 5, 5);              // clears again
        run.host.idle(100);
        run.touch(eraser, 5, 5);              // and brings back only the new writing
        run.host.next();

        List<Element> paths = run.uploadedElements("20900001", "20901.20901.xml", "path");
        // Only the second stroke is stored; the first, erased before it, is gone.
        assertEquals(1, paths.size());
        assertEquals((int) (200 * scale), x(paths.get(0), "startPoint"), 0);
    }

    /** The picture's scale on screen; points are kept multiplied by it. */
    private static float scale(BaseTestFragment unit) {
        // getValues fills all nine entries of the 3x3 matrix; only the horizontal scale is read,
        // because only x coordinates are checked.
        float[] values = new float[9];
        ((ImageView) unit.getView().findViewById(R.id.ivDrawTextBg)).getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static float x(Element path, String tag) {
        // Takes the x attribute of the first element with this tag anywhere under the path.
        return Float.parseFloat(((Element) path.getElementsByTagName(tag).item(0)).getAttribute("x"));
    }

    private static void assertTouch(Element touch, int x, int y, String objectName) {
        // Compares the parsed x and y exactly and the picture's object name as a string.
        assertEquals(x, Integer.parseInt(touch.getAttribute("x")));
        assertEquals(y, Integer.parseInt(touch.getAttribute("y")));
        assertEquals(objectName, touch.getAttribute("objectName"));
    }
}
