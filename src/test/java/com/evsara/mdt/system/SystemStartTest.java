package com.evsara.mdt.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.utils.PFileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The engine's start as the app runs it: the application hands SystemConfig its context and
 * managers, then the first System.getInstance() copies the config plists out of the assets and
 * the config singletons read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemStartTest {

    @Test
    public void startCopiesConfigFromAssetsAndReadsItBack() {
        Application app = RuntimeEnvironment.getApplication();
        SystemConfig.context = app.getApplicationContext();
        SystemConfig.packageManager = app.getPackageManager();
        SystemConfig.assetManager = app.getAssets();
        SystemConfig.packageName = app.getPackageName();
        // the device's free space (Robolectric reports none unless told): the resource cache
        // reserves its size on disk at start
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);

        System system = System.getInstance();
        assertNotNull(system);
        // what the home screen's init task checks
        assertNull(system.getInitError());
        assertTrue(System.isSystemInitialized());

        // writable copies in <files>/.../var/config, stamped with the running version
        String configDir = FileStructure.getInstance().getMDTVarConfigDirectory();
        assertTrue(configDir.startsWith(app.getFilesDir().getPath()));
        File appConfigCopy = new File(configDir, AppConfig.getAppConfigFilename());
        File networkConfigCopy = new File(configDir, NetworkConfig.getNetworkConfigFilename());
        assertTrue(appConfigCopy.isFile());
        assertTrue(networkConfigCopy.isFile());
        assertEquals("1.0", System.getAppVersion());
        assertEquals("1.0", new PFileUtility(appConfigCopy.getPath()).getPlistStringValueForKey("version"));
        assertEquals("1.0", new PFileUtility(networkConfigCopy.getPath()).getPlistStringValueForKey("version"));

        // every service URL on the local stub server
        NetworkConfig net = NetworkConfig.getInstance();
        assertEquals("http://127.0.0.1:8080/mdt", net.getPrimaryServiceRootUrl());
        assertEquals("exam", net.getExamRelativeUrl());
        assertEquals("gradeband", net.getDownloadResourceRelativeUrl());
        assertEquals("http://127.0.0.1:8080/mdt/logs", net.getLogUploadServiceRootUrl());
        assertEquals("http://127.0.0.1:8080/vrm/ping", net.getVRMServicePingUrl());

        // typed values: integers, booleans, strings and an empty string
        AppConfig appConfig = AppConfig.getInstance();
        assertEquals(3, appConfig.getDefaultLogLevel());
        assertEquals(104857600L, appConfig.getMinDiskSpaceForTestDownload());
        assertEquals("604800", appConfig.getExpiredTestDayLimit());
        assertFalse(appConfig.getIsProctorCachingServiceEnabled());
        assertTrue(appConfig.getUseCache());
        assertEquals("", appConfig.getProxyAddress());
        assertEquals(200, appConfig.getRetryLimit());
        assertTrue(appConfig.getPracticePins().isEmpty());

        // a setter writes through to the copy
        appConfig.setCurrentLogLevel(2);
        assertEquals("2", new PFileUtility(appConfigCopy.getPath()).getPlistStringValueForKey("currentLogLevel"));
    }
}
