/*
 * Leaves the first Pick Picture item unanswered until its timer moves it on, then answers the
 * second with Next; the first item's uploaded response must record a system next.
 */
package com.melvivik.tell.activities;

import static org.junit.Assert.assertTrue;

import com.melvivik.tell.fragments.tests.PickPictureTestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The item timer running out presses Next (a system next). */
@RunWith(RobolectricTestRunner.class)
public class TestRunTimerTest extends TestRunFixture {
    @Test
    public void theTimerRunningOutPressesNext() throws Exception {
        Number first = firstItemAnswering();
        long took = untilItemEnds(first, 20000);
        // 9500 ms of looper time, a margin under the item's 10 s.
        assertTrue("the item's 10 s ran out: " + took, took >= 9500);

        host.playUntilUnit(PickPictureTestFragment.class, 10000);
        host.finishAudio();
        host.next();
        assertTrue(host.followUntilServerState(server, TEST, "RESPONSES_UPLOADED", 30000));
        assertTrue(uploaded("20891.20891.xml").contains("completionReason='RESPONSE_SYSTEM_NEXT'"));
    }
}
