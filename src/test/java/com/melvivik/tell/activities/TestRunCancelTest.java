package com.melvivik.tell.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evsara.mdt.test.TestMgr;
import com.google.gson.JsonObject;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test cancelled at the server ends on the cancelled done screen with nothing uploaded. */
@RunWith(RobolectricTestRunner.class)
public class TestRunCancelTest extends TestRunFixture {
    @Test
    public void aTestCancelledAtTheServerEndsCancelledWithNothingUploaded() throws Exception {
        firstItemAnswering();
        server.cancel(TEST);
        // the RESUMED update after a short absence is answered: this test has been cancelled
        host.leaveAndReturn(1000);
        long end = System.currentTimeMillis() + 10000;
        while (!TestMgr.getInstance().getCurrentTest().isCancelled() && System.currentTimeMillis() < end) {
            // app time as fast as wall time, so the item's timer does not run out meanwhile
            host.idle(50);
            Thread.sleep(45);
        }
        host.next();
        Activity done = host.followUntil(TestDoneActivity.class, 20000);
        assertTrue(AppHost.describe(done), done instanceof TestDoneActivity);
        assertEquals(done.getString(R.string.test_done_cancelled), text(done, R.id.tvTestDoneDesc));
        host.follow(5000);
        JsonObject session = AppHost.serverSession(server, TEST);
        assertEquals(0, session.getAsJsonArray("uploads").size());
        assertTrue(!session.has("finalization") || session.get("finalization").isJsonNull());
        assertTrue(!AppHost.serverStates(server, TEST).contains("FINISHED"));
    }
}
