package com.melvivik.tell.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.test.TestMgr;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.GradeActivity;
import com.melvivik.tell.activities.PracticeActivity;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.PickPictureTestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;

/**
 * A grade's practice test downloaded, its tasks in a grid, one task run to its section's end and back
 * on the grid (a double tap starts it once); a dry run.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void gradeKDownloadsItsPracticeTestAndATaskRunsAndReturnsToTheGrid() throws Exception {
        AppHost host = new AppHost();
        host.home();
        host.current().findViewById(R.id.btnPractice).performClick();
        Activity practice = host.follow(500);
        assertTrue(practice instanceof PracticeActivity);
        practice.findViewById(R.id.btnGradeK).performClick();

        Activity grade = host.followUntil(GradeActivity.class, 30000);
        assertTrue(AppHost.describe(grade), grade instanceof GradeActivity);
        assertEquals("Practice: Grade K", ((TextView) grade.findViewById(R.id.title)).getText().toString());
        RecyclerView tasks = grid(grade);
        String[] sections = {"Pick Picture", "Recognize Letters", "Name Object", "Letter Sound"};
        assertEquals(sections.length, tasks.getAdapter().getItemCount());
        for (int i = 0; i < sections.length; i++) {
            assertEquals(String.valueOf(i + 1), taskButton(tasks, i).getText().toString());
            TextView description = tasks.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTaskDescription);
            assertEquals(sections[i], description.getText().toString());
        }

        // task 1, tapped twice, starts once; its section's two items run in one visit, then the grid shows again
        taskButton(tasks, 0).performClick();
        taskButton(tasks, 0).performClick();
        Intent started = shadowOf(grade).getNextStartedActivity();
        assertEquals(TestContainerActivity.class.getName(), started.getComponent().getClassName());
        assertNull("the second tap started nothing", shadowOf(grade).getNextStartedActivity());
        Activity container = host.start(started);
        BaseTestFragment first = host.followUntilUnit(PickPictureTestFragment.class, 20000);
        assertTrue(first instanceof PickPictureTestFragment);
        finishItem(host);
        for (long end = System.currentTimeMillis() + 10000; host.testFragment() == first && System.currentTimeMillis() < end; ) {
            host.follow(200);
        }
        assertSame("the section's second item, in the same run", container, host.current());
        assertTrue(host.testFragment() instanceof PickPictureTestFragment);
        finishItem(host);
        assertSame(AppHost.describe(host.current()), grade, host.followUntil(GradeActivity.class, 10000));

        // back on the grid, a task can be started again
        taskButton(grid(grade), 1).performClick();
        assertEquals(TestContainerActivity.class.getName(), shadowOf(grade).getNextStartedActivity().getComponent().getClassName());

        // a dry run: no session started, nothing stored on the device or sent to the server
        assertNull(AppHost.serverSession(server, "77490656"));
        assertFalse(new File(TestMgr.getTestPath("83547007", "77490656"), "descriptor.plist").exists());
        String[] sessions = new File(FileStructure.getInstance().getMDTVarSessionsDirectory()).list();
        assertEquals(0, sessions == null ? 0 : sessions.length);

        // back leaves the grid for the grade buttons
        grade.findViewById(R.id.vBack).performClick();
        assertTrue(host.follow(1000) instanceof PracticeActivity);
        assertTrue(grade.isFinishing());
    }

    /** The grade screen's task grid, laid out as on a screen. */
    static RecyclerView grid(Activity grade) {
        RecyclerView tasks = grade.findViewById(R.id.rvTasks);
        tasks.measure(0, 0);
        tasks.layout(0, 0, 1280, 800);
        return tasks;
    }

    static Button taskButton(RecyclerView tasks, int position) {
        return tasks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnTask);
    }

    /** The item's prompt plays to its end and the user taps Next. */
    static void finishItem(AppHost host) {
        host.follow(1500);
        host.finishAudio();
        host.follow(300);
        host.next();
    }
}
