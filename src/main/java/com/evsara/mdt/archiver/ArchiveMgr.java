package com.evsara.mdt.archiver;

import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.filesystem.FileMgr;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.cryptonode.jncryptor.CryptorException;

public class ArchiveMgr {

    /**
     * Method to archive file using GZIP algorithm
     *
     * @param srcFile      - path of source file
     * @param archiveFile  - path of archived file
     * @return boolean     - true on successful file creation
     * @throws IOException - on failure in compression
     */
    public static boolean archiveFile(String srcFile, String archiveFile) throws IOException {
        FileMgr.rmFileIfExists(archiveFile);

        byte[] buf = new byte[10240];

        try (FileOutputStream fos = new FileOutputStream(archiveFile);
             GZIPOutputStream gzos = new GZIPOutputStream(fos);
             FileInputStream fis = new FileInputStream(srcFile)) {

            int len;
            // read returns -1 at end of file. A return of 0 also ends the loop, but that cannot happen
            // with a non-empty buffer.
            while ((len = fis.read(buf)) > 0){
                gzos.write(buf, 0, len);
            }

            fis.close();
            // Closing the GZIP stream writes the GZIP trailer and closes the underlying file stream.
            // The archive is incomplete before this call.
            gzos.close();
        } catch (IOException e) {
            FileMgr.rmFileIfExists(archiveFile);
            throw e;
        }

        // This only reports that the file exists. Any read or write failure has already surfaced
        // as an IOException.
        return FileMgr.fileExists(archiveFile);
    }


    /**
     * Method to encrypt archived file and save into file path.
     *
     * @param srcFile       - path of source file
     * @param encFile       - path of encrypted file
     * @return boolean      - true on successful file creation
     * @throws IOException         - on failure in compression
     * @throws CryptorException    - on failure in encryption
     */
    public static boolean archiveFileWithEncryption(String srcFile, String encFile) throws IOException, CryptorException {

        FileMgr.rmFileIfExists(encFile);
        // The intermediate file sits next to the source, for example "log.txt" gives
        // "log.txt.zip". Its content is GZIP despite the extension, and it is removed once
        // encrypted.
        String archiveFile = srcFile + ".zip";

        ArchiveMgr.archiveFile(srcFile, archiveFile);
        Cryptor.encryptDataFromFileToFile(archiveFile, encFile);

        FileMgr.rmFileIfExists(archiveFile);

        return FileMgr.fileExists(encFile);
    }

}
