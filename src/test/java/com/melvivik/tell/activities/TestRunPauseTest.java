package com.melvivik.tell.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A short absence pauses the media and the timer and resumes them, sending RESUMED NO_ADMIN_ACTION. */
@RunWith(RobolectricTestRunner.class)
public class TestRunPauseTest extends TestRunFixture {
    @Test
    public void aShortAbsencePausesTheTimerAndResumesWithoutAdmin() throws Exception {
        Number first = firstItemAnswering();
        // 6 s of its 10 s, then away longer than the 4 s left, shorter than the 15 s that call the admin
        host.idle(6000);
        host.leaveAndReturn(12000);
        long back = SystemClock.uptimeMillis();
        assertTrue(host.current() instanceof TestContainerActivity);
        assertEquals("the item is still up", first, host.unitItem().getItemId());
        untilItemEnds(first, 20000);
        long took = SystemClock.uptimeMillis() - back;
        assertTrue("the 4 s left run after the return, not 10: " + took, took >= 2500 && took <= 7000);
        assertTrue(host.followUntilServerState(server, TEST, "RESUMED NO_ADMIN_ACTION", 10000));
    }
}
