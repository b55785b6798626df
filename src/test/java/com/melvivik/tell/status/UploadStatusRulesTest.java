/*
 * Writes test descriptors straight into the test store to set up five tests in different states.
 * It then checks which of them the upload status screen lists, in what order, and how the list
 * reacts when the upload status manager reports progress. Pending tests come first, the unfinished
 * one next and uploaded ones last. Tests never started on the server, or uploaded too long ago,
 * are dropped. The rows and text helpers are shared with UploadStatusJobTest.
 */
package com.melvivik.tell.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.UploadStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The upload status's rules: which tests the upload status lists, in which order, and the reload on the daemon's report. */
@RunWith(RobolectricTestRunner.class)
public class UploadStatusRulesTest {
    /**
     * Milliseconds in a day; the long suffix makes DAY a long, so products such as 9 * DAY are
     * computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** A test on the device as its descriptor records it; a null master call = never started on the server. */
    private static TestDescriptor descriptor(String testId, String masterCall, String state, int responses, long startedDaysAgo, Long uploadedDaysAgo) {
        // Every descriptor sits under the same test code, each in its own folder created here.
        String dir = TestMgr.getTestPath("135792", testId);
        new File(dir).mkdirs();
        TestDescriptor td = new TestDescriptor(dir);
        td.setTestID(testId);
        // The pin is set to the test ID, which lets the progress reports below name a test by that
        // same string.
        td.setPin(testId);
        td.setTestCode("135792");
        if (masterCall != null) {
            td.setMasterCallId(masterCall);
        }
        td.setCallState(state);
        // Every test has four questions, so a response count of 4 means all answered and 1 means
        // unfinished.
        td.setNumberOfQuestions(new NSNumber(4));
        td.setResponseCnt(new NSNumber(responses));
        Date now = new Date();
        td.setStartDate(new NSDate(new Date(now.getTime() - startedDaysAgo * DAY)));
        if (uploadedDaysAgo != null) {
            // Uploaded tests get an end one hour after their start and an upload date the given
            // number of days ago; for example, started 3 days ago and uploaded 2 days ago gives an
            // end 3 days ago plus an hour.
            td.setEndDate(new NSDate(new Date(now.getTime() - startedDaysAgo * DAY + 3600 * 1000L)));
            td.setUploadCompletedDate(new NSDate(new Date(now.getTime() - uploadedDaysAgo * DAY)));
        }
        // The tests ignore the returned object; the screen sees the setters' effect through the
        // descriptor folder.
        return td;
    }

    /** Each row of the list as "ID|code|end|status". */
    static List<String> rows(ListView list) {
        // populateItems makes the shadow ListView create its row views, so getChildCount and
        // getChildAt can see them.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Fields are joined with bars, so an empty end date shows as two bars in a row.
            rows.add(text(row, R.id.tvTellId) + "|" + text(row, R.id.tvTestCode) + "|" + text(row, R.id.tvTestEnd)
                    + "|" + text(row, R.id.tvUploadStatus));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsStartedTestsPendingFirstDropsOldUploadsAndReloadsOnTheDaemonsReport() {
        String finalized = TestMgr.getCallStateFinalizedName();
        String active = TestMgr.getCallStateActiveName();
        descriptor("11122333", "m1", finalized, 4, 3, 2L);   // uploaded two days ago
        descriptor("22233444", "m2", active, 4, 2, null);     // all answered, not yet uploaded
        descriptor("33344555", "m3", active, 1, 1, null);     // unfinished
        descriptor("44455666", null, active, 4, 1, null);     // never started on the server
        descriptor("55566777", "m5", finalized, 4, 9, 8L);   // uploaded longer ago than expiredTestDayLimit (7 days)

        AppHost host = new AppHost();
        NavigationJobTest.home(host).findViewById(R.id.btnUploadStatus).performClick();
        Activity screen = host.follow(600);
        assertTrue(screen instanceof UploadStatusActivity);
        ListView list = screen.findViewById(R.id.lvUploads);
        List<String> rows = rows(list);
        // Of the five tests, the never-started one and the one uploaded eight days ago are left
        // out, which leaves three rows.
        assertEquals(3, rows.size());
        // The fully answered pending test comes first and shows no end date.
        assertEquals("222-33-444|135792||Pending", rows.get(0));
        // The unfinished test shows its ID masked with X and "..." as its end.
        assertEquals("XXX-X4-555|135792|...|Test unfinished", rows.get(1));
        // The uploaded test's end depends on the clock, so only the start and the end of its row
        // are checked.
        assertTrue(rows.get(2), rows.get(2).startsWith("111-22-333|135792|") && rows.get(2).endsWith("|Uploaded"));

        // the unfinished test gets its last answers, and the upload daemon reports it is sending them
        TestDescriptor.getReadOnlyCopy(TestMgr.getTestPath("135792", "33344555")).setResponseCnt(new NSNumber(4));
        NetworkMgr.getInstance().getUploadStatusMgr()
                .updateProgressInforForPin_totalResponses_uploadedResponses_isFinalized("33344555", 4, 1, false);
        // The report is handled on the looper, so the list is read again only after idling.
        host.idle(200);
        rows = rows(list);
        assertEquals("222-33-444|135792||Pending", rows.get(0));
        assertEquals("333-44-555|135792||Pending", rows.get(1));
        // The upload icon shows only on the row of the test the report named, here row 1.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ivUploadStatus).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.ivUploadStatus).getVisibility());

        // then it moves on to the other pending test: the icon follows it
        NetworkMgr.getInstance().getUploadStatusMgr()
                .updateProgressInforForPin_totalResponses_uploadedResponses_isFinalized("22233444", 4, 1, false);
        host.idle(200);
        // rows is called again only to repopulate the row views before the icons are read.
        rows(list);
        // After the second report the icon moves to row 0, the test now being sent, and leaves row
        // 1.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivUploadStatus).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.ivUploadStatus).getVisibility());
    }
}
