/*
 * Signs in to a test against a StubServer in a temporary folder, closes the test screen before the
 * test is finished, and checks that the upload status screen lists that one test as unfinished
 * with today's start date. Row strings come from UploadStatusRulesTest.rows, so each expected row
 * is ID, code, end and status joined by bars. The server is stopped in finally, so it ends even
 * when an assertion fails.
 */
package com.melvivik.tell.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.activities.UploadStatusActivity;
import com.melvivik.tell.activities.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Home -> Upload status lists the test signed in on this device. */
@RunWith(RobolectricTestRunner.class)
public class UploadStatusJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theTestStartedOnThisDeviceIsListedAsUnfinished() throws Exception {
        StubServer server = AppHost.startServer(tmp.newFolder());
        try {
            AppHost host = new AppHost();
            NavigationJobTest.home(host);
            // host.signIn is expected to land on TestContainerActivity.
            Activity test = host.signIn("20890001", "135792");
            assertTrue(test instanceof TestContainerActivity);
            // the test screen closes before the test is done
            test.finish();
            Activity home = host.follow(600);
            assertTrue(home instanceof WelcomeActivity);

            home.findViewById(R.id.btnUploadStatus).performClick();
            Activity screen = host.follow(600);
            assertTrue(screen instanceof UploadStatusActivity);
            List<String> rows = UploadStatusRulesTest.rows((ListView) screen.findViewById(R.id.lvUploads));
            assertEquals(1, rows.size());
            // The expected row shows the ID partly masked with X, "..." as its end and the
            // unfinished status.
            assertEquals("XXX-X0-001|135792|...|Test unfinished", rows.get(0));
            String start = UploadStatusRulesTest.text(((ListView) screen.findViewById(R.id.lvUploads)).getChildAt(0), R.id.tvTestStart);
            // Only the first ten characters, the MM-dd-yyyy date, are compared, so the time of day
            // does not matter.
            assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(new Date()), start.substring(0, 10));
        } finally {
            server.stop();
        }
    }
}
