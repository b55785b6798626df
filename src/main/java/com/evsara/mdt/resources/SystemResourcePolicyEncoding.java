/*
 * Holds an encoding string of the form ageBand.referenceCount that gets placed into resource file
 * extensions. Two static flags, read from AppConfig when the class loads and shared by every
 * instance, decide whether reference counting and age-band caching are active. The reference count
 * changes only while counting is active, and the encoding string is rebuilt after every change.
 * adjustResourceFileExtension swaps the leading parts of an extension for the current encoding and
 * keeps the file-type and encryption parts.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.utils.StringUtils;

public class SystemResourcePolicyEncoding {
    static boolean isAgeBandCachingPolicy;
    static boolean isReferenceCountingPolicy;
    String ageBand; // for age band caching
    int referenceCount; // for age band caching and reference counting
    String encoding; // for age band caching and reference counting
    /**
     * Takes the last part as the count, or 0 when it is not a number, and everything before it as
     * the age band. Input without an extension becomes the age band whole, with count 0, so "NA"
     * yields "NA.0".
     */
    SystemResourcePolicyEncoding(String encoding) {
        this.ageBand = "NA";
        this.referenceCount = 0;
        this.encoding = String.format("%s.%d", this.ageBand, this.referenceCount);

        if ( FileMgr.isFileNonEmptyExtension(encoding)) {
            this.referenceCount = StringUtils.evaulate2intWithDefaultValue(FileMgr.getLastFileExtension(encoding), 0);
            this.ageBand = FileMgr.removeAllFileExtensions(encoding);
        }else {
            this.ageBand = encoding;
        }
        this.encoding = String.format("%s.%d", this.ageBand, this.referenceCount);
    }

    static {
        // These defaults are overwritten right away from AppConfig, so AppConfig.getInstance()
        // must work before this class is first used.
        isReferenceCountingPolicy = true;
        isAgeBandCachingPolicy = false; // default config

        if (AppConfig.getInstance().getUseRefCount()) {
            activateReferenceCountingPolicy();
        }else {
            deactivateReferenceCountingPolicy();
        }

        if (AppConfig.getInstance().getUseCache()) {
            activateAgeBandCachingPolicy();
        }else {
            deactivateAgeBandCachingPolicy();
        }
    }

    public static void activateAgeBandCachingPolicy() {
        isAgeBandCachingPolicy = true;
    }

    public static void activateReferenceCountingPolicy() {
        isReferenceCountingPolicy = true;
    }

    public static void deactivateAgeBandCachingPolicy() {
        isAgeBandCachingPolicy = false;
    }

    public static void deactivateReferenceCountingPolicy() {
        isReferenceCountingPolicy = false;
    }

    public static boolean isAgeBandMgmtPolicyActivated() {
        return isAgeBandCachingPolicy;
    }

    public static boolean isReferenceCountingPolicyActivated() {
        return isReferenceCountingPolicy;
    }
    /**
     * Keeps only the file-type part and the encryption part and puts the encoding in front of
     * them. With encoding "NA.0", type "mp4" and encryption part "x", the result is "NA.0.mp4.x".
     * Null comes back as null.
     */
    String adjustResourceFileExtension(String fileExtension) {
        if (fileExtension == null) {
            return fileExtension;
        }

        String extension = fileExtension;
        String encryptionExtensionSubstring = "";

        if (FileStructure.isFileEncrypted(extension)) {
            encryptionExtensionSubstring = FileMgr.getLastFileExtension(extension); // keep encryption extension
            extension = FileMgr.removeLastFileExtension(extension); // remove encryption extension
        }

        if (FileMgr.isFileNonEmptyExtension(extension)) {
            // Without an encryption part, only the type is kept; with one, the type goes in front
            // of it.
            encryptionExtensionSubstring = encryptionExtensionSubstring.isEmpty() ? FileMgr.getLastFileExtension(extension) : String.format("%s.%s", FileMgr.getLastFileExtension(extension), encryptionExtensionSubstring);
        }

        if (encryptionExtensionSubstring.length() > 0)  {
            fileExtension = String.format("%s.%s", this.encoding, encryptionExtensionSubstring);
        } else {
            fileExtension = this.encoding;
        }

        return fileExtension;
    }
    /**
     * The count is clamped at 0, so decreasing from 0 returns 0 and gives "NA.0". With counting
     * inactive, the count stays the same but the encoding is still rebuilt.
     */
    public int decreaseReferenceCount() {

        if (isReferenceCountingPolicy) {
            this.referenceCount--;
        }

        if (referenceCount < 0) {
            referenceCount = 0; // this is failsafe only
        }

        encoding = String.format("%s.%d", this.ageBand, this.referenceCount);

        return this.referenceCount;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getReferenceCount() {
        return this.referenceCount;
    }

    /**
     * With counting inactive, the count stays the same.
     */
    public int increaseReferenceCount() {

        if (isReferenceCountingPolicy) {
            this.referenceCount++;
        }

        encoding = String.format("%s.%d", this.ageBand, this.referenceCount);

        return this.referenceCount;
    }

    @Override
    public String toString() {
        return "SystemResourcePolicyEncoding{" +
                "encoding='" + encoding + '\'' +
                ", ageBand='" + ageBand + '\'' +
                ", referenceCount=" + referenceCount +
                '}';
    }
}
