package com.melvivik.tell.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.utils.Stopwatch;
import com.melvivik.tell.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import stubserver.StubServer;

/**
 * Background job: the log upload daemon sends the app's rolled log archives to the server's log endpoint,
 * and applies the log level it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadJobTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    /** The durations the logs give read their milliseconds as three digits after the point. */
    @Test
    public void aLoggedDurationKeepsItsMilliseconds() {
        assertEquals("0:0:0.005", Stopwatch.getRuntimeInString(5));
    }

    @Test
    public void aRolledLogArchiveIsUploadedStoredAndRemovedAndTheAnsweredLevelApplied() throws Exception {
        StubServer server = AppHost.startServer(store.getRoot());
        // the log endpoint asks for DEBUG for ten minutes
        server.setLogLevel("DEBUG", 600);
        try {
            // a log file the logging backend rolled into the archive folder
            File archived = new File(FileStructure.getInstance().getMDTLogsArchivedDirectory());
            archived.mkdirs();
            byte[] text = "12:00:01 INFO [dvn=x] home screen\n".getBytes(StandardCharsets.UTF_8);
            try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(archived, "tell.0.log.gz")))) {
                out.write(text);
            }

            AppHost host = new AppHost();
            NavigationJobTest.home(host);
            assertEquals(3, AppConfig.getInstance().getCurrentLogLevel());
            // the daemon's first pass comes 5 s after the engine started
            File logs = new File(store.getRoot(), "logs");
            for (int i = 0; i < 40 && !logs.isDirectory(); i++) {
                host.follow(500);
            }
            host.follow(500);
            File[] devices = logs.listFiles();
            assertNotNull("nothing reached the log endpoint", devices);
            assertEquals(1, devices.length);
            assertArrayEquals(text, Files.readAllBytes(new File(devices[0], "tell.0.log").toPath()));
            assertEquals(0, archived.list().length);
            assertEquals(0, new File(FileStructure.getInstance().getMDTLogsArchivedEncryptedDirectory()).list().length);
            // the level the endpoint answered is applied for the time it named
            assertEquals(2, AppConfig.getInstance().getCurrentLogLevel());
            assertEquals(600, AppConfig.getInstance().getCurrentLogLevelDurationInSecs());
        } finally {
            server.stop();
        }
    }
}
