/*
 * Each test gets its own stub server on a free port with an empty store folder, and the app is
 * pointed at that port through DownloadServerTest. A test starts an exam for the master call,
 * writes the fixed response in the clear, takes its CRC-16 and encrypts it into a second file,
 * then sends that file with UploadResponse. The checksum sent is taken from the clear bytes, not
 * from the encrypted file. Results are checked by reading the store folder directly.
 */
package com.evsara.mdt.network.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.network.utils.ErrorServiceError;
import com.evsara.mdt.network.utils.ServiceResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * A response uploaded with the app's UploadResponse, encrypted and named the way the app's session
 * does it, is checked, decrypted and stored by the stub server under its test and master call.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServerTest {

    /**
     * The name of the clear temp file, the name sent with the upload and the file name the server
     * stores under.
     */
    private static final String RESPONSE_NAME = "20891.20891.xml";
    /**
     * The stored file must match these bytes exactly after decryption.
     */
    private static final byte[] RESPONSE = ("<response itemTypeId='20891' itemId='20891' itemType='TouchResponse'>"
            + "<touches><touch timestamp='1' x='10' y='20' objectName='1t208_1_pic_a'/></touches></response>")
            .getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private File store;

    @Before
    public void startServer() throws Exception {
        store = tmp.newFolder("store");
        // Port 0 lets the system pick a free port, which server.port() then reports.
        server = StubServer.start(0, new File("stubs/server/data"), store);
        // This has to run after the server starts, because it needs the port the server got.
        DownloadServerTest.pointAppAt(server.port(), tmp.newFolder("config"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The clear response encrypted the way Session stores it for upload; returns its CRC-16. */
    private int encryptResponse(File encrypted) throws Exception {
        // TemporaryFolder refuses a name that already exists, so this helper can run only once per
        // test.
        File clear = tmp.newFile(RESPONSE_NAME);
        Files.write(clear.toPath(), RESPONSE);
        // The CRC is taken before encryption, so it covers the clear response.
        int crc16 = CRC.CRC16WithFile(clear.getPath());
        assertTrue(Cryptor.encryptDataFromFileToFile(clear.getPath(), encrypted.getPath()));
        return crc16;
    }

    private ServiceResponse upload(String masterCall, int checksum, File encrypted) throws Exception {
        UploadResponse upload = new UploadResponse();
        // Apart from the master call and checksum, the arguments are the same fixed values in
        // every upload.
        upload.setUrl(masterCall, RESPONSE_NAME, "TEXT", checksum, 1735787045L, DownloadServerTest.TEST_ID);
        return upload.execute(encrypted.getPath());
    }

    @Test
    public void uploadedResponseIsStoredDecryptedUnderTestAndMasterCall() throws Exception {
        String masterCall = DownloadServerTest.startExam(DownloadServerTest.TEST_ID, false, null);
        assertNotNull(masterCall);
        File encrypted = tmp.newFile("upload.enc");
        int crc16 = encryptResponse(encrypted);

        assertTrue(upload(masterCall, crc16, encrypted).isSuccess());

        File stored = new File(store, "tests/" + DownloadServerTest.TEST_ID + "/" + masterCall + "/" + RESPONSE_NAME);
        assertArrayEquals(RESPONSE, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void uploadWithAWrongChecksumOrAfterFinalizeIsRefused() throws Exception {
        String masterCall = DownloadServerTest.startExam(DownloadServerTest.TEST_ID, false, null);
        File encrypted = tmp.newFile("upload.enc");
        int crc16 = encryptResponse(encrypted);

        // XOR with 1 flips the lowest bit, so the checksum is always wrong by one, e.g. 0x1234
        // becomes 0x1235.
        ServiceResponse response = upload(masterCall, crc16 ^ 1, encrypted);
        assertFalse(response.isSuccess());
        assertEquals(ErrorServiceError.ChecksumMismatchOnUploadedResponse, response.getError());
        // A refused upload leaves no file behind.
        assertFalse(new File(store, "tests/" + DownloadServerTest.TEST_ID + "/" + masterCall + "/" + RESPONSE_NAME).exists());

        FinalizeSession finalizeSession = new FinalizeSession();
        finalizeSession.setUrl(masterCall, 1735787999L, "COMPLETED", DownloadServerTest.TEST_ID);
        assertTrue(finalizeSession.execute().isSuccess());

        // This time the checksum is correct, so the refusal comes only from the finalized session.
        response = upload(masterCall, crc16, encrypted);
        assertFalse(response.isSuccess());
        assertEquals(ErrorServiceError.TestIdAlreadyCompletedError, response.getError());
    }
}
