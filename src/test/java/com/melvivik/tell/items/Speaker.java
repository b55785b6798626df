package com.melvivik.tell.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.evsara.mdt.media.MediaManager;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.BaseTestFragment;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * A student who answers aloud, and the host's microphone: the recorder reads a steady tone of the
 * given amplitude (0 = silence), a buffer each 40 ms.
 */
class Speaker {
    final AppHost host = new AppHost();

    /** The loudness of the student's voice, as the amplitude of the tone the microphone hears. */
    volatile int amplitude;

    Speaker(int amplitude) {
        this.amplitude = amplitude;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? Speaker.this.amplitude : -Speaker.this.amplitude);
                }
                sleep(40);
                return size;
            }
        });
    }

    /** From the launcher through sign-in; the test's videos played to their end up to the first unit of the given type. */
    <T extends BaseTestFragment> T signInAndReach(String testId, Class<T> type) {
        host.home();
        host.signIn(testId, "135792");
        return type.cast(host.playUntilUnit(type, 60000));
    }

    /**
     * Plays the item's prompts and videos to their end until its recorder runs: "a" per audio prompt,
     * "v" per video, in order. Next must stay off while each of them plays.
     */
    String playUntilRecording() {
        StringBuilder played = new StringBuilder();
        long end = System.currentTimeMillis() + 30000;
        MediaManager media = MediaManager.getInstance();
        // the previous answer's recorder winds down on its own thread first
        while (media.isRecorderPlaying() && System.currentTimeMillis() < end) {
            sleep(10);
        }
        while (!media.isRecorderPlaying() && System.currentTimeMillis() < end) {
            if (media.isAudioPlaying() || media.isMoviePlaying()) {
                assertEquals("Next while " + played, false, nextEnabled());
                if (media.isAudioPlaying()) {
                    host.finishAudio();
                    played.append('a');
                } else {
                    host.finishVideo();
                    played.append('v');
                }
            }
            tick();
        }
        return played.toString();
    }

    /** A short run of the looper (20 ms of its time), leaving the recorder's thread some real time. */
    void tick() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        sleep(10);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    boolean nextEnabled() {
        return host.current().findViewById(R.id.btnNext).isEnabled();
    }

    /** The uploaded .au file the server decrypted, waited for while the app runs on. */
    byte[] uploaded(StubServer server, String testId, String fileName) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end) {
            File[] calls = new File(new File(server.storeDir(), "tests"), testId).listFiles();
            for (File call : calls == null ? new File[0] : calls) {
                File file = new File(call, fileName);
                if (file.isFile()) {
                    return Files.readAllBytes(file.toPath());
                }
            }
            host.follow(1000);
        }
        return null;
    }

    /** The response reached the server as an .au recording with the header MediaManager writes (tel server 1, local call 1001). */
    void assertUploadedRecording(StubServer server, String testId, int group, int item) throws Exception {
        byte[] au = uploaded(server, testId, group + "." + item + ".au");
        assertNotNull(group + "." + item + ".au uploaded", au);
        ByteBuffer header = ByteBuffer.wrap(au);
        assertEquals(".snd", new String(au, 0, 4, "US-ASCII"));
        assertEquals(64, header.getInt(4));
        assertEquals("data size", au.length - 64, header.getInt(8));
        assertEquals("u-law", 1, header.getInt(12));
        assertEquals(8000, header.getInt(16));
        assertEquals(1, header.getInt(44));
        assertEquals(1001, header.getInt(48));
        assertEquals(group, header.getInt(52));
        assertEquals(item, header.getInt(56));
        // some of the voice, as u-law: not silence (0xFF)
        assertEquals(true, au.length > 64 + 800 && au[64 + 400] != (byte) 0xFF);
    }

    /** Taps the test's Next. */
    void next() {
        View next = host.current().findViewById(R.id.btnNext);
        next.performClick();
        host.idle(100);
    }
}
