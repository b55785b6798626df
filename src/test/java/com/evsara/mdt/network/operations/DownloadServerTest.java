/*
 * Integration tests of the app's download operations against an in-process stub server. Before
 * each test the server starts with the stub data folder and a new temporary store folder, and
 * pointAppAt copies the app's config plists with the server's real port. It then sets the URLs on
 * each operation class. These URLs live in static setters, so they are shared across the JVM and
 * are set again before every test. The tests cover downloading the test definition, refusing an
 * unknown id or a wrong access code, the rules for master calls from StartExam, and downloading
 * assets checked against the definition's sizes and checksums.
 */
package com.evsara.mdt.network.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.tell.model.TellResource;
import app.tell.model.TellTest;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.network.utils.ErrorServiceError;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.melvivik.tell.test.TELLTestMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import stubserver.StubServer;

/**
 * The app's download operations (test definition, start, asset service, asset) against the stub
 * test-delivery server, started in-process on a free port with the app's network config pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServerTest {

    /** The real test the stub serves (stubs/server/data/tests.json). */
    static final String TEST_ID = "24681357";
    /**
     * The stub accepts this code for TEST_ID; the refusal test uses "999999" to get
     * InvalidDomainCode.
     */
    static final String ACCESS_CODE = "135792";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which server.port() then gives back; the
        // TemporaryFolder rule gives each test its own store folder.
        server = StubServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        pointAppAt(server.port(), tmp.newFolder("config"));
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test starts its own server on a fresh port.
        server.stop();
    }

    /**
     * Writes the app's asset config plists, with the stub's port in place of 8080, into a config
     * folder, reads them the way the app does (NetworkConfig/AppConfig on that folder) and hands the
     * URLs to the operations as NetworkMgr does.
     */
    static void pointAppAt(int port, File configDir) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        for (String name : new String[] {NetworkConfig.getNetworkConfigFilename(), AppConfig.getAppConfigFilename()}) {
            try (InputStream in = context.getAssets().open(name)) {
                String plist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Files.write(new File(configDir, name).toPath(),
                        plist.replace("127.0.0.1:8080", "127.0.0.1:" + port).getBytes(StandardCharsets.UTF_8));
            }
        }
        // The folder paths must be set before the two configs below are constructed, or they would
        // read from another folder.
        NetworkConfig.setConfigDirPath(configDir.getPath());
        AppConfig.setConfigDirPath(configDir.getPath());
        NetworkConfig networkConfig = new NetworkConfig();
        AppConfig appConfig = new AppConfig();

        // These are static setters, so every later operation instance in the JVM uses these URLs.
        DownloadExam.setServiceRelativeUrl(networkConfig.getExamRelativeUrl());
        DownloadExam.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        StartExam.setServiceRelativeUrl(networkConfig.getStartRelativeUrl());
        StartExam.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        AssetDownloadUrl.setServiceRelativeUrl(networkConfig.getResourceFetchRelativeUrl());
        // This flag comes from AppConfig, while every URL comes from NetworkConfig.
        AssetDownloadUrl.isProctorCachingServiceEnabled(appConfig.getIsProctorCachingServiceEnabled());
        AssetDownloadUrl.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        UploadResponse.setServiceRelativeUrl(networkConfig.getUploadRelativeUrl());
        UploadResponse.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        FinalizeSession.setServiceRelativeUrl(networkConfig.getFinalizeRelativeUrl());
        FinalizeSession.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
    }

    /** Starts the test on the server with the app's StartExam; returns the master call. */
    static String startExam(String tin, boolean addNewCall, ServiceResponse[] responseOut) throws IOException {
        StartExam startExam = new StartExam();
        startExam.setUrl(ACCESS_CODE, tin, "1001", 1, com.evsara.mdt.system.System.getDeviceName(), addNewCall);
        // Runs the request at once on the calling thread and returns the parsed response.
        ServiceResponse response = startExam.execute();
        if (responseOut != null) {
            responseOut[0] = response;
        }
        // Returns null on failure, but the response is still stored in responseOut so the caller
        // can check the error.
        return response.isSuccess() ? response.getMastercall().toString() : null;
    }

    private TellTest downloadDefinition() throws IOException {
        // An empty temporary file; execute writes the downloaded definition into it, and the next
        // step parses it back.
        File definition = tmp.newFile();
        DownloadExam downloadExam = new DownloadExam();
        downloadExam.setUrl(TEST_ID, ACCESS_CODE);
        assertTrue(downloadExam.execute(definition.getPath()).isSuccess());
        return TELLTestMgr.getRepresentationFromFile(definition.getPath());
    }

    @Test
    public void downloadExamGivesTheTestDefinition() throws Exception {
        TellTest test = downloadDefinition();

        assertEquals(TEST_ID, test.getIdentifier());
        assertEquals("0", test.getErrorCode());
        // These counts match the stub's data for TEST_ID, so changing that data means changing
        // them.
        assertEquals(21, test.getSections().size());
        assertEquals(129, test.getResources().size());
    }

    @Test
    public void downloadExamRefusesAnUnknownIdAndAWrongAccessCode() throws Exception {
        DownloadExam unknown = new DownloadExam();
        // An id the stub does not serve gives TestIdDoesntExist, not a generic failure.
        unknown.setUrl("11223344", ACCESS_CODE);
        ServiceResponse response = unknown.execute(tmp.newFile().getPath());
        assertFalse(response.isSuccess());
        assertEquals(ErrorServiceError.TestIdDoesntExist, response.getError());

        DownloadExam wrongCode = new DownloadExam();
        wrongCode.setUrl(TEST_ID, "999999");
        response = wrongCode.execute(tmp.newFile().getPath());
        assertFalse(response.isSuccess());
        assertEquals(ErrorServiceError.InvalidDomainCode, response.getError());
    }

    @Test
    public void startExamGivesANewMasterCallOnceAndAnotherOnlyWhenAsked() throws Exception {
        ServiceResponse[] response = new ServiceResponse[1];
        String first = startExam(TEST_ID, false, response);
        assertNotNull(first);

        // A second start of the same test without addNewCall is refused with TestIdIsAlreadyUsed,
        // so null comes back.
        assertNull(startExam(TEST_ID, false, response));
        assertEquals(ErrorServiceError.TestIdIsAlreadyUsed, response[0].getError());

        // With addNewCall set, the server issues another master call that differs from the first.
        String second = startExam(TEST_ID, true, response);
        assertNotNull(second);
        assertNotEquals(first, second);
    }

    @Test
    public void downloadedAssetsMatchTheDefinitionChecksums() throws Exception {
        TellTest test = downloadDefinition();

        AssetDownloadUrl.setActiveServiceUrl(TEST_ID);
        // The refresh asks the asset service for the base URL of TEST_ID; the next line expects
        // the stub's /mdt/assets path on the chosen port.
        assertTrue(AssetDownloadUrl.refreshAssetDownloadBaseUrl().isSuccess());
        assertEquals("http://127.0.0.1:" + server.port() + "/mdt/assets", AssetDownloadUrl.getAssetDownloadBaseUrl());

        int encrypted = 0;
        for (TellResource resource : test.getResources()) {
            // Only these two resources are downloaded, which keeps the test short.
            if (!resource.getRid().equals("OverallVideo") && !resource.getRid().equals("t2089_1_pic_a")) {
                continue;
            }
            File file = tmp.newFile();
            DownloadAsset download = new DownloadAsset();
            download.setUrl(resource.getKey());
            assertTrue(download.execute(file.getPath()).isSuccess());

            byte[] bytes = Files.readAllBytes(file.toPath());
            assertEquals(resource.getEncBytes(), bytes.length);
            // The CRC-32 of the downloaded bytes is compared as a decimal string, the form the
            // definition stores.
            assertEquals(resource.getEncChecksum(), Long.toString(CRC.CRC32WithFile(file.getPath())));
            if (resource.getIsEncrypted()) {
                encrypted++;
                // Decrypting must give exactly the clear size, and its CRC-32 must match the
                // definition's clear checksum.
                byte[] clear = Cryptor.decryptData(bytes);
                assertEquals(resource.getClearBytes(), clear.length);
                CRC32 crc = new CRC32();
                crc.update(clear);
                assertEquals(resource.getClearChecksum(), Long.toString(crc.getValue()));
            } else {
                // For an unencrypted resource the definition gives the same checksum for both
                // forms.
                assertEquals(resource.getClearChecksum(), resource.getEncChecksum());
            }
        }
        // Exactly one of the two chosen resources must be encrypted, so both branches above run.
        assertEquals(1, encrypted);

        DownloadAsset missing = new DownloadAsset();
        missing.setUrl("no_such_key");
        // An unknown asset key must fail.
        assertFalse(missing.execute(tmp.newFile().getPath()).isSuccess());
    }
}
