package com.evsara.mdt.cryptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The content encryption and the checksums the uploads and downloads are checked with.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptThenDecryptGivesTheDataBack() throws Exception {
        byte[] clear = "{\"test\":{\"identifier\":\"12345678\"}}".getBytes(StandardCharsets.UTF_8);

        byte[] enc = Cryptor.encryptData(clear);
        // password-based v3 format: version 3, options 1, then 8+8 salts, 16 IV, data, 32 HMAC
        assertEquals(3, enc[0]);
        assertEquals(1, enc[1]);
        assertEquals(2 + 8 + 8 + 16 + 48 + 32, enc.length);
        assertArrayEquals(clear, Cryptor.decryptData(enc));

        // file to file, as responses and downloads go
        File in = tmp.newFile("r1.wav");
        Files.write(in.toPath(), clear);
        File encFile = new File(tmp.getRoot(), "r1.wav.enc");
        File outFile = new File(tmp.getRoot(), "r1.wav.out");
        Cryptor.encryptDataFromFileToFile(in.getPath(), encFile.getPath());
        Cryptor.decryptDataFromFileToFile(encFile.getPath(), outFile.getPath());
        assertArrayEquals(clear, Files.readAllBytes(outFile.toPath()));

        // a changed byte fails the HMAC: no data comes back
        enc[enc.length - 40] ^= 1;
        assertNull(Cryptor.decryptData(enc));
    }

    @Test
    public void crcOfUploadsIsXmodemAndCrc32() throws Exception {
        File f = tmp.newFile("check.txt");
        Files.write(f.toPath(), "123456789".getBytes(StandardCharsets.US_ASCII));
        // standard check values: CRC-16/XMODEM 0x31C3, CRC-32 0xCBF43926
        assertEquals(0x31C3, CRC.CRC16WithFile(f.getPath()));
        assertEquals(0xCBF43926L, CRC.CRC32WithFile(f.getPath()));

        File empty = tmp.newFile("empty.txt");
        assertEquals(0, CRC.CRC16WithFile(empty.getPath()));
    }
}
