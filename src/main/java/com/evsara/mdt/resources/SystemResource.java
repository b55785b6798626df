/*
 * Models one exam resource: its key, name and grade band, plus flags for its lifecycle (local,
 * provisioned, cached, pinned, in execution). It hands paths, checksums, sizes and file operations
 * to a SystemResourceFile. One constructor makes an empty placeholder with no file. A second wraps
 * an existing local file and decodes the key from its FAT-safe form. A third describes a resource
 * still to be fetched, building its file name from the encoded id. When the reference-counting
 * policy is active, a policy encoding is parsed from the file and written back after every count
 * change. For encrypted files, inUseCnt counts concurrent users of the clear copy so only the last
 * release finalizes it.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;
import com.evsara.mdt.system.Output;
import com.evsara.mdt.test.ExecutionUnit;

import java.util.ArrayList;
import java.util.List;

public class SystemResource {
    /**
     * Marks the start of a two-hex-digit escape in FAT-safe encoded names.
     */
    private static final char SPECIAL_CHAR = '$';
    private String key;
    private String name;
    private String URN;
    private String gradeBand;
    private String resourceFolder;
    private String serviceURI;

    /**
     * Null only for resources built by the no-arg constructor; the guarded getters then return -1,
     * null or false.
     */
    SystemResourceFile resourceFile;
    /**
     * Set only when the reference-counting policy was active at construction; otherwise null, and
     * the reference count methods return -1.
     */
    SystemResourcePolicyEncoding policyEncoding;

    private boolean isLocal;
    private int fetchCount;

    private int numberOfChecksumMismatchRetries; // initial value zero
    public int numberOfDownloadRetries; // initial value zero
    /**
     * Returned by getMaxNumberOfDownloadRetries; nothing in this class compares the retry counter
     * against it.
     */
    private static int MAX_NUMBER_OF_DOWNLOAD_RETRIES = 1000_000; // default value is a million

    private boolean isCachePinned;

    private boolean isProvisioned;
    private boolean isInProvisionalCache; // in provisional cache
    private boolean isInExecution; // in concurrent execution

    // in grade band processing
    private boolean isGradeBandDownload;


    private boolean isCached;	//is in cache

    private boolean isEmpty;

    private ExecutionUnit executionUnit;
    /**
     * Number of executions currently using the clear copy of an encrypted file; changed only
     * inside synchronized blocks on this object.
     */
    private volatile int inUseCnt = 0; //multi thread; incr/decr must be in sync block

    /**
     * Placeholder with no resource file, key and name "empty", and no URN or grade band; isEmpty
     * keeps its default of false unless setIsEmpty is called.
     */
    public SystemResource() {
        //inactive
        key = "empty";
        name = "empty";
        URN = null;
        gradeBand = null;
        setIsLocal(false);
        setIsProvisioned(false);
        setIsInExecution(false);
        setIsGradeBandDownload(false);
        setIsCached(false);
        setIsCachePinned(false);
    }


    /*
        Creates a local, provisioned resource from an existing file; the key is decoded
        from its FAT-safe form.
    */
    public SystemResource(String encodedKey, String filePath, String folderPath, String gradeBand) {
        // The file name and its folder both come from filePath. The third folder is derived from
        // folderPath in the same way.
        resourceFile = new SystemResourceFile(FileMgr.getFilenameFromPath(filePath), FileMgr.getFolderFromPath(filePath), FileMgr.getFolderFromPath(folderPath));
        Logger.log(1, "resource file:{}", resourceFile.toString());

        if (SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) {
            // The encoding is parsed from the file and immediately written back into its
            // properties, so the stored properties match the parsed encoding before any count
            // change.
            policyEncoding = new SystemResourcePolicyEncoding(resourceFile.extractEncodingString());
            Logger.log(1, "resource policy encoding:{}", policyEncoding.toString());
            Logger.log(1, "normalizing resource policy encoding ...");
            resourceFile.persistPropertiesWithAdjustedPolicyEncoding(policyEncoding.getEncoding());
            Logger.log(1, "after normalization:{}", resourceFile);
        }

        // Local resources keep the decoded id as key, an empty name and a null URN.
        key = decodeFilenameFATSafe(encodedKey);
        name = "";
        this.gradeBand = gradeBand;

        setIsLocal(true);
        setIsProvisioned(true);
        setIsInExecution(false);
        setIsCached(false);
        setIsCachePinned(false);
    }


    /*
		Creates a resource that is not local yet; the file name is built from the
		FAT-safe encoded id, the grade band and the file extension.
	 */
    public SystemResource(String id, String name, boolean encrypted,
                          String checksumClear, String checksumEncrypted, int sizeClear, int sizeEncrypted, String fileExtension, String downloadFolder, String executionFolder, String storageFolder,
                          String gradeBand) {
        // Example: id "a.b", grade band "G3" and extension "res" give "$61$2e$62.G3.res". The
        // encoded id holds only '$' and hex digits, so the two dots are the only ones in the name.
        resourceFile = new SystemResourceFile(String.format("%s.%s.%s", encodeFilenameFATSafe(id),  gradeBand, fileExtension), downloadFolder, executionFolder, storageFolder, checksumClear, checksumEncrypted, sizeClear, sizeEncrypted, encrypted);
        Logger.log(1, "resource file:{}", resourceFile.toString());

        if (SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) {
            policyEncoding = new SystemResourcePolicyEncoding(resourceFile.extractEncodingString());
            Logger.log(1, "resource policy encoding:{}", policyEncoding.toString());
            Logger.log(1, "normalizing resource policy encoding ...");
            resourceFile.persistPropertiesWithAdjustedPolicyEncoding(policyEncoding.getEncoding());
            Logger.log(1, "after normalization:{}", resourceFile);
        }

        // For a remote resource, both key and URN hold the raw, unencoded id.
        key = id;
        this.name = name;
        this.gradeBand = gradeBand;

        URN = id;
        setIsLocal(false);
        setIsProvisioned(false);
        setIsInExecution(false);
        setIsCached(false);
        setIsCachePinned(false);
        Logger.log(2, "resource initialize:[{}]", this.toString());
    }

    public static int getMaxNumberOfDownloadRetries() {
        return MAX_NUMBER_OF_DOWNLOAD_RETRIES;
    }

    // property - key
    public String getKey() {
        return key;
    }

    // property - name
    public String getName() {
        return name;
    }

    // property - URN
    public String getURN() {
        return URN;
    }

    public boolean getIsEmpty() {
        return isEmpty;
    }

    // property - gradeband
    // a random grade band is assigned if none was set
    public String getGradeBand() {
        // A missing grade band is chosen once, uniformly at random from the live grade bands, and
        // then kept. Math.random() is below 1, so the index is at most size minus 1. This requires
        // at least one live grade band.
        if (gradeBand != null) return gradeBand;
        Logger.log(5, "grade band did not set ... will assign a random value for resource: {}", getKey());
        List<GradeBandVariants.Level> liveGradeBands = new ArrayList<GradeBandVariants.Level>(GradeBandsLevels.getInstance(SystemConfig.context).getGradeBands());
        int in = (int)(Math.random() * liveGradeBands.size());
        this.gradeBand = liveGradeBands.get(in).getId();
        return this.gradeBand;
    }

    // property - isLocal
    public boolean getIsLocal() {
        return isLocal;
    }

    // property - serviceURI
    public String getServiceURI() {
        return serviceURI;
    }

    public void setServiceURI(String serviceURI) {
        this.serviceURI = serviceURI;
    }

    // property - size
    public int getSize() {
        // Returns -1 when there is no resource file, as do the other size getters below.
        return resourceFile != null ? resourceFile.getSize() : -1;
    }

    // property - fetchCount
    public int getFetchCount() {
        return fetchCount;
    }

    // property - is in provisional cache
    public boolean getIsInProvisionalCache() {
        return isInProvisionalCache;
    }

    public ExecutionUnit getExecutionUnit() {
        return executionUnit;
    }

    // property - is provisioned
    public boolean getIsProvisioned() {
        return isProvisioned;
    }

    public boolean getIsInExecution() {
        return isInExecution;
    }

    public boolean getIsGradeBandDownload() {
        return isGradeBandDownload;
    }

    // property - is in cache
    public boolean getIsCached() {
        return isCached;
    }

    // property - cache is pinned
    public boolean getIsCachePinned() {
        return isCachePinned;
    }

    public String getChecksumClear() {
        return resourceFile != null ? resourceFile.getChecksumClear() : null;
    }

    public String getChecksumEncrypted() {
        return resourceFile != null ? resourceFile.getChecksumEncrypted() : null;
    }

    public String getDownloadFilePath() {
        return resourceFile != null ? resourceFile.getDownloadFilePath() : null;
    }

    public String getExecutionFilePath() {
        return resourceFile != null ? resourceFile.getExecutionFilePath() : null;
    }

    public boolean isEncrypted() {
        return resourceFile != null ? resourceFile.isEncrypted() : false;
    }

    public int getSizeClear() {
        return resourceFile != null ? resourceFile.getSizeClear() : -1;
    }

    public int getSizeEncrypted() {
        return resourceFile != null ? resourceFile.getSizeEncrypted() : -1;
    }

    public String getStorageFilePath() {
        return resourceFile != null ? resourceFile.getStorageFilePath() : null;
    }

    public String getFileName() {
        return resourceFile != null ? resourceFile.getFileName() : null;
    }

    public String getFileExtension() {
        return resourceFile != null ? resourceFile.getFileExtension() : null;
    }

    public int getFileSizeForDownload() {
        return resourceFile != null ? resourceFile.getFileSizeForDownload() : -1;
    }

    public void setIsInProvisionalCache(boolean isInProvisionalCache) {
        this.isInProvisionalCache = isInProvisionalCache;
    }

    public void setExecutionUnit(ExecutionUnit executionUnit) {
        this.executionUnit = executionUnit;
    }

    public void setIsInExecution(boolean isInExecution) {
        this.isInExecution = isInExecution;
    }

    public void setIsLocal(boolean local) {
        isLocal = local;
    }

    public void setIsProvisioned(boolean isProvisioned) {
        this.isProvisioned = isProvisioned;
    }

    public void setIsGradeBandDownload(boolean isGradeBandDownload) {
        this.isGradeBandDownload = isGradeBandDownload;
    }

    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }

    public void setIsCachePinned(boolean isCachePinned) {
        this.isCachePinned = isCachePinned;
    }

    public void setSizeClear(int sizeClear) {
        if (this.resourceFile != null) {
            this.resourceFile.setSizeClear(sizeClear);
        }
    }

    public void setSizeEncrypted(int sizeEncrypted) {
        if (this.resourceFile != null) {
            this.resourceFile.setSizeEncrypted(sizeEncrypted);
        }
    }


    public void setChecksumClear(String checksumClear) {
        if (this.resourceFile != null) {
            this.resourceFile.setChecksumClear(checksumClear);
        }
    }

    public void setChecksumEncrypted(String checksumEncrypted) {
        if (this.resourceFile != null) {
            this.resourceFile.setChecksumEncrypted(checksumEncrypted);
        }
    }


    public void setNumberOfDownloadRetries(int numberOfDownloadRetries) {
        this.numberOfDownloadRetries = numberOfDownloadRetries;
    }

    public void incrementNumberOfDownloadRetries() {
        // Unbounded here; the retry limit is not checked in this method.
        this.numberOfDownloadRetries++;
    }

    public int getNumberOfDownloadRetries() {
        return this.numberOfDownloadRetries;
    }

    public int getNumberOfChecksumMismatchRetries() {
        return numberOfChecksumMismatchRetries;
    }

    public void incrementNumberOfChecksumMismatchRetries() {
        numberOfChecksumMismatchRetries++;
    }

    /**
     * Prepares the resource file for execution.
     */
    public boolean prepareForExecution() {
        // Expects a resource file to exist, so it is not meant for the placeholder built by the
        // no-arg constructor.
        return resourceFile.prepareForExecution();
    }

    /**
     * For encrypted resources, finalizes the resource file once no other user of it is left.
     */
    public boolean finalizeAfterExecution() {
        boolean retVal = true;
        // Non-encrypted resources return true without touching the use counter.
        if (resourceFile.isEncrypted()) {
            synchronized (this) {
                // Example: two incInUseCnt calls give 2. The first release drops it to 1 and keeps
                // the clear file; the second drops it to 0 and finalizes. A release without a
                // matching increment reaches -1, which also finalizes.
                boolean bRemoveClear = (--inUseCnt <= 0);
                if (bRemoveClear) {
                    retVal = resourceFile.finalizeAfterExecution();
                    // Reset to 0 so unmatched releases cannot leave the counter negative.
                    inUseCnt = 0;
                } else {
                    Logger.log(2, "clear file {} not removed yet, as inUseCnt has value of:{}", resourceFile.getExecutionFilePath(), inUseCnt);
                }
            }
        }
        return retVal;
    }

    public void incInUseCnt() {
        // Each call should be matched by one finalizeAfterExecution, or the clear copy of an
        // encrypted file is never finalized.
        synchronized (this) {
            ++inUseCnt;
        }
    }

    public int getInUseCnt() {
        synchronized (this) {
            return (inUseCnt);
        }
    }

    public void setFetchCount(int fetchCount) {
        this.fetchCount = fetchCount;
    }

    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    @Override
    public String toString() {
        return "SystemResource{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", URN='" + URN + '\'' +
                ", resourceFolder='" + resourceFolder + '\'' +
                ", serviceURI='" + serviceURI + '\'' +
                ", isLocal=" + isLocal +
                ", fetchCount=" + fetchCount +
                ", isProvisioned=" + isProvisioned +
                ", isInProvisionalCache=" + isInProvisionalCache +
                ", resourceFile=" + resourceFile +
                ", policyEncoding" + policyEncoding +
                '}' + "\n";
    }

    /**
     * <b>IMPORTANT:</b> Make sure that THIS FAT-safe decoding is consistent with
     * the encodeFilenameFATSafe method.
     *
     * @param encodedString
     * @return decoded string
     */

    public static String decodeFilenameFATSafe(String encodedString) {
        // Reverses encodeFilenameFATSafe: "$61" becomes (6 << 4) + 1 = 97, which is 'a'. Other
        // characters pass through unchanged. The buffer size is only a capacity hint, halved for
        // inputs over 500 characters.
        int outputSize = encodedString.length() > 500 ? encodedString.length() / 2 : encodedString.length();
        StringBuffer result = new StringBuffer(outputSize);
        for (int i = 0; i < encodedString.length(); i++) {
            char currentChar = encodedString.charAt(i);
            if (currentChar != SPECIAL_CHAR) {  //currentChar is not '$'
                result.append(currentChar);
                continue;
            } else if (encodedString.length() <= i + 2) {  //should not happen if encodedString is encoded correctly
                result.append(currentChar);
                continue;
            }
            char decodedChar = currentChar;
            try {
                // If either following character is not a hex digit, hexCharToValue throws, i is
                // not advanced, and the '$' is kept so the next characters are read normally.
                decodedChar = (char) ((hexCharToValue(encodedString.charAt(i + 1)) << 4) + hexCharToValue(encodedString.charAt(i + 2)));
                i += 2;
            } catch (IllegalArgumentException ex) {
            }
            result.append(decodedChar);
        }
        return result.toString();
    }

    /**
     * Every character, including letters and digits, becomes '$' plus two lowercase hex digits, so
     * the output is three times the input length.
     */
    public static String encodeFilenameFATSafe(String inputString) {
        StringBuilder result = new StringBuilder();
        int inputLen = inputString.length();
        for (int i = 0; i < inputLen; i++) {
            char currentChar = inputString.charAt(i);
            result.append(SPECIAL_CHAR);
            // Only the low 8 bits of each character are encoded: high nibble first, then low
            // nibble.
            result.append(Character.forDigit((int) (currentChar & 0xf0) >> 4, 16));
            result.append(Character.forDigit((int) (currentChar & 0x0f), 16));
        }
        return result.toString();
    }

    /**
     * Accepts both upper- and lower-case hex digits. For any other character it throws instead of
     * returning -1, which is what decodeFilenameFATSafe relies on.
     */
    private static int hexCharToValue(char c) {
        int retVal = -1;
        if ('0' <= c && c <= '9') retVal = c - '0';
        else if ('a' <= c && c <= 'f') retVal = 10 + c - 'a';
        else if ('A' <= c && c <= 'F') retVal = 10 + c - 'A';
        else throw new IllegalArgumentException();
        return retVal;
    }


    public boolean completeDownload(CryptorMgr cryptor, Output<com.evsara.mdt.system.Error> outError) {
        boolean retVal = this.resourceFile.completeDownload(cryptor, outError);
        // isLocal follows the outcome, so a failed download leaves the resource marked as not
        // local.
        setIsLocal(retVal);
        return retVal;
    }

    public boolean releaseResourceContent() {
        boolean retVal = this.resourceFile.delete();
        // isLocal is cleared only when the delete succeeded; a failed delete leaves the flag as it
        // was.
        if (retVal)
            setIsLocal(false);
        return retVal;
    }

    public int getReferenceCnt() {
        // Returns -1 when the policy is off or no encoding was parsed at construction.
        if (SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated() && policyEncoding != null) {
            return policyEncoding.getReferenceCount();
        } else
            return -1;
    }

    public int incrementReferenceCnt() {
        if (SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated() && policyEncoding != null) {
            int newTRC = policyEncoding.increaseReferenceCount();
            // The new count is written back to the file's properties right away, so the stored
            // value stays in step with the in-memory one.
            resourceFile.persistPropertiesWithAdjustedPolicyEncoding(policyEncoding.getEncoding());
            return newTRC;
        } else
            return -1;
    }

    public int decrementReferenceCnt() {
        if (SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated() && policyEncoding != null) {
            int newTRC = policyEncoding.decreaseReferenceCount();
            // Same as incrementReferenceCnt but decreasing: the lowered count is persisted, or -1
            // is returned when counting is off.
            resourceFile.persistPropertiesWithAdjustedPolicyEncoding(policyEncoding.getEncoding());
            return newTRC;
        } else
            return -1;
    }
}
