/*
 * Tracks one resource file across three folders: download, storage and execution, with its clear
 * and encrypted checksums and sizes. The first constructor describes a file already in storage and
 * stops being a proxy once that file exists; the second builds a proxy from metadata and adds a
 * download path. completeDownload checks the downloaded file's CRC32 and moves it into storage.
 * prepareForExecution decrypts an encrypted stored file into the execution folder and checks the
 * clear CRC32, and finalizeAfterExecution deletes that decrypted copy again.
 * persistPropertiesWithAdjustedPolicyEncoding renames the stored file so that its extension
 * carries a policy encoding.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.system.Error;
import com.evsara.mdt.system.Output;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;

public class SystemResourceFile {
    /**
     * The extension fields start as empty strings so that
     * persistPropertiesWithAdjustedPolicyEncoding can call length() on them; only
     * extractExtensions fills encryptionExtension and fileTypeExtension.
     */
    private String fileExtension = "";
    private String encryptionExtension = "";
    private String fileTypeExtension = "";

    private boolean isEncrypted;
    private String checksumClear;
    private String checksumEncrypted;
    private int sizeClear;
    private int sizeEncrypted;
    private String downloadFilePath;
    private String fileName;
    private String storageFolder;
    private String storageFilePath;
    private String executionFilePath;
    /**
     * True while there is no stored file for this resource; only the first constructor clears it,
     * and only when the storage file exists.
     */
    boolean isProxy = true;
    public SystemResourceFile(String fileName, String storageFolder, String executionFolder) {
        this.fileName = fileName;
        this.storageFolder = storageFolder;
        storageFilePath = FileMgr.appendPathComponentToPath(fileName, storageFolder);
        // When the file is missing, executionFilePath and the sizes stay unset, so
        // prepareForExecution returns true at once because executionFilePath is null.
        if ( FileMgr.fileExists(storageFilePath) ) {
            isProxy = false;
            long length = FileMgr.getFileSize(storageFilePath);
            extractExtensions();
            if (FileMgr.isFileNonEmptyExtension(this.fileName)) {
                if (FileStructure.isFileEncrypted(this.fileName)) {
                    isEncrypted = true;
                    // The execution copy drops the last extension (the encryption one) and lives
                    // in executionFolder, which is where prepareForExecution writes the decrypted
                    // file.
                    executionFilePath = FileMgr.appendPathComponentToPath(FileMgr.removeLastFileExtension(this.fileName), executionFolder);
                    // The narrowing cast gives exact sizes only for files below 2^31 bytes.
                    sizeEncrypted = (int) length;
                } else {
                    isEncrypted = false;
                    // A clear file runs straight from storage, so executionFilePath equals
                    // storageFilePath; finalizeAfterExecution checks this equality and then keeps
                    // the file.
                    executionFilePath = FileMgr.appendPathComponentToPath(this.fileName, this.storageFolder);
                    sizeClear = (int) length;
                }
            } else{
                isEncrypted = false;
                sizeClear = (int) length;
                executionFilePath = FileMgr.appendPathComponentToPath(this.fileName, executionFolder);
                fileExtension = "";
                Logger.log(Logger.warn,"resource:{} does not have extension", storageFilePath);
            }
        }
        // default if no file - proxy
    }

    /**
     * Returns false with FatalChecksumMismatchError set when the CRC differs, and false with no
     * error set when the move fails. Both checksum strings are parsed as decimal longs, so the one
     * in use must be set.
     */
    public boolean completeDownload(CryptorMgr cryptorMgr, Output<Error> error)
    {
        String calculatedChecksum;
        long checksum;
        long expectedChecksum;
        String encopedClear = "encrypted";

        // calculate CRC
        calculatedChecksum = this.downloadFilePath;
        try {
            checksum = CRC.CRC32WithFile(calculatedChecksum);
        } catch (IOException e) {
            // A read failure turns into checksum 0, which fails the comparison below unless the
            // expected value is also 0.
            checksum = 0;
        }

        // The downloaded file is in its stored form, so an encrypted resource is checked against
        // checksumEncrypted rather than the clear checksum.
        if ( isEncrypted )
        {
            expectedChecksum = Long.parseLong(checksumEncrypted);
        }
        else
        {
            encopedClear = "clear";
            expectedChecksum = Long.parseLong(checksumClear);
        }

        if ( checksum != expectedChecksum )
        {
            Logger.log(Logger.error, "{} file ({}) checksum does not match expected checksum, expected:{} actual {}", encopedClear, calculatedChecksum, expectedChecksum, checksum);
            Logger.log(Logger.error, toString());
            Logger.log(Logger.warn, "removing encrypted file {}", this.downloadFilePath);
            // The mismatching download is deleted, so a retry has to download the file again from
            // the start.
            FileMgr.rmFile(calculatedChecksum);
            error.setValue(Error.FatalChecksumMismatchError);
            return false;
        }

        // The target is storageFilePath, which the second constructor built from the same
        // fileName, so the file keeps its name and only changes folder.
        if (! FileMgr.mvFile(calculatedChecksum, this.storageFilePath))
        {
            Logger.log(Logger.warn, "move failed, removing file {} and trying to re-download again", this.storageFilePath);
            return false;
        }

        return true;
    }

    /**
     * On success it nulls storageFilePath and fileName; after that, prepareForExecution returns
     * true at once and toString prints null for both.
     */
    public boolean delete() {
        boolean result = FileMgr.rmFile(storageFilePath);
        if ( result ) {
            Logger.log(Logger.debug, "removed content file {}", storageFilePath);
            storageFilePath = null;
            fileName = null;
        } else {
            Logger.log(Logger.warn, "could not remove resource:{} probably resource stored in read-only folder", toString());
        }
        return result;
    }

    /**
     * Strips the encryption part from fileExtension if present, then strips the last remaining
     * part when more than one is left, leaving what comes before the file type.
     */
    public String extractEncodingString() {
        String extension = this.fileExtension;
        String encoding;
        if (extension == null) {
            return "";
        }

        if (FileStructure.isFileEncrypted(extension)) {
            extension = FileMgr.removeLastFileExtension(extension); // remove encryption extension
        }

        if ( FileMgr.isFileNonEmptyExtension(extension)) {
            encoding = FileMgr.removeLastFileExtension(extension);
        }else {
            encoding = extension;
        }

        return encoding;
    }

    /**
     * Fills fileExtension with the full extension, encryptionExtension with its last part when the
     * name counts as encrypted, and fileTypeExtension with the last part that remains after that.
     */
    void extractExtensions() {
        // extract extension
        if (FileMgr.isFileNonEmptyExtension(fileName)) {
            String fileExtension = FileMgr.getFullFileExtension(fileName);
            this.fileExtension = fileExtension;

            // The encryption test looks at the whole fileName, while the parts are taken from the
            // extension string.
            if (FileStructure.isFileEncrypted(fileName)) {
                this.encryptionExtension = FileMgr.getLastFileExtension(fileExtension);
                fileExtension = FileMgr.removeLastFileExtension(fileExtension); // remove encryption extension
            }

            if ( FileMgr.isFileNonEmptyExtension(fileExtension)) {
                this.fileTypeExtension = FileMgr.getLastFileExtension(fileExtension);
            }
        }

        Logger.log(Logger.trace, "extracted extension:{} from filename:{}" +
                ", encryption extension:{}" +
                ", filetype extension:{}", fileExtension, fileName, encryptionExtension, fileTypeExtension);
    }

    /**
     * Always returns true. Only the decrypted copy of an encrypted resource is deleted, because
     * for clear files the execution path is the stored file itself.
     */
    public boolean finalizeAfterExecution() {
        //  we need to remove the temp file
        if (FileMgr.fileExists(executionFilePath)) {
            if ( isEncrypted ) {
                Logger.log(Logger.debug, "removing clear file {}", executionFilePath);
                FileMgr.rmFile(executionFilePath);
            }else {
                if ( executionFilePath.equals(storageFilePath) ) // is the same file
                    Logger.log(Logger.debug, "leaving clear file {} as storage path == execution path", executionFilePath);
                else
                    Logger.log(Logger.warn, "should not be here ... file {} not originally encrypted but storage path:{} != execution path", executionFilePath, storageFilePath);
            }
        } else {
            Logger.log(Logger.warn, "presented file {} does not exist anymore", executionFilePath);
        }

        return true;
    }

    public String getChecksumClear() {
        return checksumClear;
    }

    public String getChecksumEncrypted() {
        return checksumEncrypted;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public String getExecutionFilePath() {
        return executionFilePath;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Gives the size of the form that is transferred: the encrypted size for encrypted resources
     * and the clear size otherwise.
     */
    public int getFileSizeForDownload() {
        if (  isEncrypted) {
            return sizeEncrypted;
        } else {
            return sizeClear;
        }
    }

    public int getSize() {
        if (  isEncrypted) {
            return getSizeEncrypted();
        } else {
            return getSizeClear();
        }
    }

    public int getSizeClear() {
        return sizeClear;
    }

    public int getSizeEncrypted() {
        return sizeEncrypted;
    }

    public String getStorageFilePath() {
        return storageFilePath;
    }

    public String getStorageFolder() {
        return storageFolder;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public boolean isFile() {
        return !isProxy;
    }

    public boolean isProxy() {
        return isProxy;
    }

    /**
     * Rebuilds the extension as policyEncoding, then fileTypeExtension, then encryptionExtension,
     * skipping empty parts. For example, encoding "NA.2", type "mp4" and encryption part "x" give
     * "NA.2.mp4.x". Returns true only when a rename was needed and mvFile succeeded.
     */
    public boolean persistPropertiesWithAdjustedPolicyEncoding(String policyEncoding) {
        String newFileName;
        String oldFileName;
        String newStorageFilePath;
        String subExtension;
        boolean result = false;

        if (policyEncoding == null || policyEncoding.length() == 0) return result;

        oldFileName = this.storageFilePath;
        subExtension = fileTypeExtension;
        if ( subExtension.length() > 0 ) {
            subExtension = String.format("%s.%s", policyEncoding, subExtension);
        } else {
            subExtension = policyEncoding;
        }

        newFileName = subExtension;
        // fileExtension is updated even when no rename follows.
        this.fileExtension = newFileName;

         if (encryptionExtension.length() > 0) {
            newFileName = String.format("%s.%s", newFileName, encryptionExtension);
            this.fileExtension = newFileName;
        }

        // All old extensions are dropped before the new ones are added, so an earlier encoding is
        // replaced rather than stacked.
        newFileName = String.format("%s.%s", FileMgr.removeAllFileExtensions(this.fileName), newFileName);
        if (!newFileName.equals(this.fileName)) {
            this.fileName = newFileName;
            newStorageFilePath = FileMgr.appendPathComponentToPath(newFileName, storageFolder);
            // The execution path follows the rename only when it pointed at the stored file, which
            // is the clear-file case; an encrypted file's execution path stays in executionFolder.
            if (oldFileName.equals(this.executionFilePath)) this.executionFilePath = newStorageFilePath;
            this.storageFilePath = newStorageFilePath;
            result = FileMgr.mvFile(oldFileName, newStorageFilePath);
            Logger.log(Logger.debug, "adjusted resource file: from:{} to:{} for encoding:{} with result:{}", oldFileName, newStorageFilePath, policyEncoding, result);
        }else {
            Logger.log(Logger.trace,"no adjustment necessary for resource file:{} , encoding:{}", newFileName, policyEncoding);
        }

        return result;
    }

    public boolean prepareForExecution() {

        // checking persistence
        Logger.log(Logger.debug,"preparing for execution resource:{} execution path:{}", toString(), getExecutionFilePath());
        // Returns true when there is nothing to prepare: the resource was deleted, has no
        // execution path, or its execution file is already there, which is always the case for an
        // existing clear file.
        if (this.storageFilePath == null || executionFilePath == null || FileMgr.fileExists(executionFilePath)) return true; // nothing to do
        Logger.log(Logger.debug, "execution file not present yet");

        //creating clear file -  if necessary
        if (! this.isEncrypted) {
            Logger.log(Logger.error, "clear file {} does not have the right execution path set", storageFilePath);
            return false; // something is wrong
        }

        Stopwatch stopwatch = new Stopwatch();
        long checksum = 0;
        long expectedChecksum;

        // calculate decryption
        stopwatch.start();
        try {
            // The decrypted output goes to executionFilePath, which the constructors placed in
            // executionFolder without the encryption extension.
            Cryptor.decryptDataFromFileToFile(this.storageFilePath, this.executionFilePath);
            stopwatch.stop();
            Logger.log(Logger.debug, "CRYPT: decrypted file:{} of size:{}KB in:{}", FileMgr.getLastPathComponent(executionFilePath), getSizeEncrypted() / 1024, stopwatch.getRuntimeInString());
        } catch (IOException e) {
            Logger.log(Logger.error, "CRYPT: decrypting file {} failed {}...", storageFilePath, e.getLocalizedMessage());
            Logger.log(Logger.warn, "CRYPT: removing clear file {} if exists", executionFilePath);
            // rmFileIfExists is used because decryption may have failed before it created any
            // output.
            FileMgr.rmFileIfExists(executionFilePath);
            return false;
        }

        // calculate CRC
        try {
            checksum = CRC.CRC32WithFile(this.executionFilePath);
        } catch (IOException e) {
            checksum = 0;
        }

        // checksumClear must hold a decimal long; Long.parseLong throws NumberFormatException on
        // null or on non-numeric text.
        expectedChecksum = Long.parseLong(checksumClear);

        if ( checksum != expectedChecksum )
        {
            Logger.log(Logger.error, "clear file ({}) checksum does not match expected checksum, expected:{} actual {}", executionFilePath, expectedChecksum, checksum);
            Logger.log(Logger.warn, "removing clear file {}", executionFilePath);
            // A corrupt clear copy is deleted, so the next call decrypts again instead of taking
            // the early return at the top.
            FileMgr.rmFile(this.executionFilePath);
            return false;
        } else {
            Logger.log(Logger.debug, "clear file ({}) checksum matches expected checksum, expected:{} actual:{}", executionFilePath, expectedChecksum, checksum);
        }

        stopwatch.stop();
        Logger.log(Logger.trace, "decryption and checksum executed for file :{} of size:{} in:{}", executionFilePath, sizeEncrypted, stopwatch.getRuntimeInString());

        return true;
    }

    public void setChecksumClear(String checksumClear) {
        this.checksumClear = checksumClear;
    }

    public void setChecksumEncrypted(String checksumEncrypted) {
        this.checksumEncrypted = checksumEncrypted;
    }

    public void setSizeClear(int sizeClear) {
        this.sizeClear = sizeClear;
    }

    public void setSizeEncrypted(int sizeEncrypted) {
        this.sizeEncrypted = sizeEncrypted;
    }

    public void setStorageFolder(String storageFolder) {
        this.storageFolder = storageFolder;
    }

    @Override
    public String toString() {
        return "SystemResourceFile{" +
                ", fileName=" + fileName +
                ", fileExtension='" + fileExtension + '\'' +
                ", isEncrypted=" + isEncrypted +
                ", checksumClear='" + checksumClear + '\'' +
                ", checksumEncrypted='" + checksumEncrypted + '\'' +
                ", sizeClear=" + sizeClear +
                ", sizeEncrypted=" + sizeEncrypted +
                ", downloadFilePath='" + downloadFilePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", storageFolder='" + storageFolder + '\'' +
                ", storageFilePath='" + storageFilePath + '\'' +
                ", executionFilePath='" + executionFilePath + '\'' +
                ", downloadFilePath='" + downloadFilePath + '\'' +
                '}';
    }

    /**
     * Builds a proxy from metadata. For an encrypted resource that has an extension, the
     * encryption extension is appended to fileName, so storage and download names carry it while
     * the execution name does not. For example, "clip.mp4" is stored as "clip.mp4." followed by
     * that extension and runs as "clip.mp4".
     */
    public SystemResourceFile(String fileName, String downloadFolder, String storageFolder, String executionFolder, String clearChecksum, String cryptedChecksum, int sizeCleartext, int sizeEncryptedText, boolean isEncrypted) {
        this.fileName = fileName;
        this.storageFolder = storageFolder;
        this.checksumClear = clearChecksum;
        this.checksumEncrypted = cryptedChecksum;
        this.sizeClear = sizeCleartext;
        this.sizeEncrypted = sizeEncryptedText;
        this.isProxy = true;
        this.isEncrypted = isEncrypted;

        if (FileMgr.isFileNonEmptyExtension(fileName)) {

            if (this.isEncrypted) {
                // encrypted files carry the encryption extension on top of the file extension
                String encryptionExtension = FileStructure.getEncryptedFileExtension();
                fileName = String.format("%s.%s", fileName, encryptionExtension);
                this.fileName = fileName;
                this.executionFilePath = FileMgr.appendPathComponentToPath(FileMgr.removeLastFileExtension(fileName), executionFolder);
            } else {
                this.executionFilePath = FileMgr.appendPathComponentToPath(fileName, this.storageFolder);
            }
            fileExtension = FileMgr.getFullFileExtension(fileName);
        } else{
            fileExtension = "";
        }

        storageFilePath = FileMgr.appendPathComponentToPath(fileName, this.storageFolder);
        downloadFilePath = FileMgr.appendPathComponentToPath(fileName, downloadFolder);
        // Fills the three extension fields from the final fileName, overwriting the fileExtension
        // set just above.
        extractExtensions();
    }
}
