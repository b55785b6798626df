/*
 * Each test builds a descriptor in a fresh temporary folder and checks it through getReadOnlyCopy,
 * a separate instance loaded from that folder. Assertions therefore see what reached the file, not
 * the writer's in-memory state. One test covers the defaults and the setters that save at once.
 * The other covers an exclusive transaction that readers cannot see until commit, and the upload
 * counts derived from the stored counts and call state.
 */
package com.evsara.mdt.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.evsara.mdt.vrm.session.VRMSessionState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * descriptor.plist written and read back through the plist layer, as the test run and the upload
 * daemon share it.
 */
@RunWith(RobolectricTestRunner.class)
public class TestDescriptorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newDescriptorHoldsDefaultsAndReadsBackWhatWasSet() throws Exception {
        String dir = tmp.getRoot().getPath();
        // The constructor itself writes the file, as the exists check right after it shows.
        TestDescriptor td = new TestDescriptor(dir);
        assertTrue(TestDescriptor.exists(dir));

        // defaults, as a fresh copy reads them from the file
        TestDescriptor fresh = TestDescriptor.getReadOnlyCopy(dir);
        assertEquals(0, fresh.getCurrentSectionIndex());
        assertEquals(0, fresh.getExecutionQueueIndex());
        assertNull(fresh.getStartDate());
        assertEquals(10, fresh.getMaxInterruptionCount());
        assertEquals(-1, fresh.getMaxTestCrashResumeTimeInSec());
        assertFalse(fresh.isScoreVisible());
        assertEquals(VRMSessionState.NONE, fresh.getVRMSessionState());

        // non-transactional setters save at once
        Date start = new Date(1700000000000L);
        td.setPin("12345678");
        td.setCallState(TestMgr.getCallStateActiveName());
        td.setStartDate(new NSDate(start));
        td.setResponseCnt(new NSNumber(5));
        td.setCurrentSectionIndex(new NSNumber(2));
        td.setIsScoreVisible(true);
        td.setVRMSessionState(VRMSessionState.COMPLETED);
        // The dictionary is changed here and handed back to setResponses, which is the call that
        // saves it.
        NSDictionary responses = td.getResponses();
        NSArray record = new NSArray(2);
        record.setValue(0, new NSDate(start));
        record.setValue(1, new NSDate(new Date(start.getTime() + 5000)));
        responses.put("r1.wav", record);
        td.setResponses(responses);

        TestDescriptor back = TestDescriptor.getReadOnlyCopy(dir);
        assertEquals("12345678", back.getPin());
        // The name TestMgr gives for the active state is stored and read back as the literal
        // ACTIVE.
        assertEquals("ACTIVE", back.getCallState());
        assertEquals(start.getTime() / 1000, back.getStartDate().getDate().getTime() / 1000);
        assertEquals(5, back.getResponseCnt());
        assertEquals(2, back.getCurrentSectionIndex());
        assertTrue(back.isScoreVisible());
        assertEquals(VRMSessionState.COMPLETED, back.getVRMSessionState());
        NSArray backRecord = (NSArray) back.getResponses().get("r1.wav");
        assertEquals(start.getTime() / 1000, ((NSDate) backRecord.objectAtIndex(0)).getDate().getTime() / 1000);
    }

    @Test
    public void transactionKeepsChangesUntilCommit() throws Exception {
        String dir = tmp.getRoot().getPath();
        new TestDescriptor(dir);

        TestDescriptor tx = TestDescriptor.openForExclusiveTransaction(dir);
        tx.setResponseCnt(new NSNumber(3));
        tx.setUploadedResponseCnt(new NSNumber(3));
        // Before commit, a separate reader still sees the default 0.
        assertEquals(0, TestDescriptor.getReadOnlyCopy(dir).getUploadedResponseCnt());
        tx.commit();
        // The changes are already saved by commit; this call then gives up the exclusive hold.
        tx.closeTransactionReleaseDescriptor();
        assertEquals(3, TestDescriptor.getReadOnlyCopy(dir).getUploadedResponseCnt());

        // the counts the upload status shows: the finalization counts as one more item
        TestDescriptor.UploadStats stats = TestDescriptor.getReadOnlyCopy(dir).getUploadStats();
        // The 3 stored responses plus 1 for the finalization make 4 items.
        assertEquals(4, stats.numberOfTestItems);
        assertEquals(3, stats.numberOfUploadedTestItems);
        assertFalse(stats.isFinalized);

        // Even a read-only copy's setter saves at once, so the next copy sees the finalized state.
        TestDescriptor.getReadOnlyCopy(dir).setCallState(TestMgr.getCallStateFinalizedName());
        stats = TestDescriptor.getReadOnlyCopy(dir).getUploadStats();
        // Once finalized, the finalization counts as uploaded: 3 uploads plus 1 make 4.
        assertEquals(4, stats.numberOfUploadedTestItems);
        assertTrue(stats.isFinalized);
    }
}
