/*
 * Exercises the storage size screen, whose SeekBar picks the resource cache size between a lower
 * and an upper bound, with capacity labels and grade band circles that follow the slider. The
 * first test moves the slider across its 0 to 10000 range, saves, and expects the cache resized to
 * the total for all bands. The second test registers 100 MB free on the data directory, which
 * fixes the slider's top at free space plus the current cache. Cache sizes are read through the
 * test resource manager that the app uses.
 */
package com.melvivik.tell.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsStorageActivity;
import com.melvivik.tell.components.GradeBandsCirclesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import ui.views.CircleProgressView;

/** The resource cache size, set with the slider between the sizes the grade bands need. */
@RunWith(RobolectricTestRunner.class)
public class StorageSizeTest {
    /**
     * 1 << 20 is 1,048,576 bytes, and gb divides by 1 << 30, so 310 MB shows as 310/1024 ≈ 0.30 GB
     * and 50 MB as 50/1024 ≈ 0.05 GB.
     */
    private static final long MB = 1 << 20;
    /** variants.json: the smallest band (K) and all five bands together. */
    private static final long SMALLEST_BAND = 50 * MB;
    private static final long ALL_BANDS = 310 * MB;

    @Test
    public void sliderAtItsEndSavesTheSizeOfAllBandsAndCloses() {
        AppHost host = new AppHost();
        Activity screen = SettingsPath.open(host, SettingsPath.settings(host), R.id.btnStorage);
        assertTrue(screen instanceof SettingsStorageActivity);
        SeekBar slider = screen.findViewById(R.id.sbSlider);

        // Setting 0 first makes the move to 10000 a real change, so the change listener fires even
        // if the slider already sat at its end.
        slider.setProgress(0);
        slider.setProgress(10000);
        assertTrue(text(screen, R.id.tvSelectedCapacity1).startsWith("0.30 GB"));
        // At the top of the range all five circles are full.
        assertEquals("11111", circles(screen));
        slider.setProgress(0);
        assertTrue(text(screen, R.id.tvSelectedCapacity1).startsWith("0.05 GB"));
        // At the bottom the first circle reads half and the other four are empty.
        assertEquals("50000", circles(screen));
        slider.setProgress(10000);

        SettingsPath.tap(host, screen.findViewById(R.id.btnSave));
        // Save finishes the screen once the resize completes, so waitFor polls isFinishing instead
        // of idling for a fixed time.
        SettingsPath.waitFor(host, screen::isFinishing);
        assertEquals(ALL_BANDS, cache().getResourceCacheSize());
    }

    @Test
    public void sliderRunsFromTheSmallestBandToTheFreeSpacePlusTheCache() {
        AppHost host = new AppHost();
        Activity settings = SettingsPath.settings(host);
        // The configured default size is applied to the cache first, so the bounds below come from
        // a known cache size.
        long cacheSize = Long.parseLong(AppConfig.getInstance().getCacheDefaultSize());
        cache().resizeResourceCache(cacheSize);
        // Dividing by ShadowStatFs.BLOCK_SIZE turns 100 MB into a block count; registering it as
        // total, free and available makes the data directory report exactly 100 MB free.
        int blocks = (int) (100 * MB / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
        Activity screen = SettingsPath.open(host, settings, R.id.btnStorage);
        SeekBar slider = screen.findViewById(R.id.sbSlider);

        slider.setProgress(10000);
        // The expected upper bound is the free space plus the cache already in use, and both
        // capacity labels must show it.
        assertTrue(text(screen, R.id.tvSelectedCapacity1).startsWith(gb(100 * MB + cacheSize)));
        assertTrue(text(screen, R.id.tvSelectedCapacity2).contains(gb(100 * MB + cacheSize)));
        slider.setProgress(0);
        // The lower bound is the smallest band unless the cache is already larger, in which case
        // it is the cache size.
        assertTrue(text(screen, R.id.tvSelectedCapacity1).startsWith(gb(Math.max(SMALLEST_BAND, cacheSize))));
    }

    private static SystemResourceMgr cache() {
        return com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr();
    }

    private static String gb(long bytes) {
        // Divides by 2^30 and keeps two decimals, so for example 50 MB gives "0.05 GB".
        return String.format("%.2f GB", bytes / (double) (1 << 30));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Each circle's fill: 0 empty, 5 half, 1 full. */
    private static String circles(Activity screen) {
        GradeBandsCirclesView view = screen.findViewById(R.id.brandCircles);
        StringBuilder fill = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            float progress = ((CircleProgressView) view.getChildAt(i)).getProgress();
            // Exact float comparison works for 1 and 0.5 because both are exactly representable;
            // any other fill, including partial ones, is written as 0.
            fill.append(progress == 1f ? "1" : progress == 0.5f ? "5" : "0");
        }
        return fill.toString();
    }
}
