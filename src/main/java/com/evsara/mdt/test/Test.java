/*
 * Abstract base for a test that holds its access code, its ID or archive path, and the PIN
 * resolved at construction through TestMgr. The constructor tries an ID translation first (which
 * marks the PIN as external) and then treats the ID itself as a PIN. Only when a PIN is found are
 * the test path and definition file path derived from TestMgr; otherwise the test is non-local and
 * both stay null. build, downloadTestDefinition, startTest and setupTestDescriptorForPreDownload
 * are fixed-result defaults for subclasses to override. load only refuses to continue during an
 * active audio call off the emulator. The class also keeps a ".bak" copy of the definition file
 * and a cancellation flag.
 */
package com.evsara.mdt.test;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.representation.TestRepresentation;

import java.io.IOException;
import java.util.HashMap;

public abstract class Test {

    /**
     * Cleared only by cancel; isCancelled reports its negation.
     */
    private boolean isValid = true;
    private String accessCode;
    private String testID;      // this is either PIN, or an ID of the archive file
    private String PIN;         // stays null if the test is not local
    private boolean isExternalPin;
    private TestStatus testStatus;
    protected TestRepresentation testRepresentation;
    protected SystemResourceMgr resourceMgr;
    protected boolean isTestLocal;
    protected String testPath;
    /**
     * Null when no PIN was found, unless set later through setTestDefinitionFilepath.
     */
    private String testDefinitionFilepath;
    private boolean testStarted;
    /**
     * Set to false in the constructor and read only by toString.
     */
    private boolean isReloadIfBadAbsentResource;
    protected int numOfQuestions;
    private int executionQueueStartIndex;
    protected HashMap<String, String> resourceId2KeyLookup;

    public Test(String testIDOrArchivePath, String accessCode, SystemResourceMgr resourceMgr) throws IOException {

        this.accessCode = accessCode;
        this.testID = testIDOrArchivePath;
        this.PIN = null;
        this.isExternalPin = false;
        this.resourceMgr = resourceMgr;
        this.testStarted = false;
        this.isReloadIfBadAbsentResource = false;
        this.numOfQuestions = 0;
        this.executionQueueStartIndex = 0;

        // check for local test ... either through an id translation or as a real pin id
        String foundPin;

        // A translation takes priority: if testID translates to pin P, PIN becomes P and
        // isExternalPin is true; otherwise testID itself is checked as a pin.
        if ((foundPin = TestMgr.findTestIDTranslatedLocalTest(accessCode, testID)) != null) {
            PIN = foundPin;
            this.isTestLocal = true;
            isExternalPin = true;
            Logger.log(Logger.info, "Test (external) of id {} is local, access code:{}, pin:{}", this.testID, this.accessCode, foundPin);
        }
        else { // if the id is not a translation try it as a real pin id
            // foundPin is assigned testID inside the argument, so a local direct test ends up with
            // PIN equal to testID.
            if(TestMgr.isPinLocal(accessCode, foundPin = testID)) {
                PIN = foundPin;
                this.isTestLocal = true;
                isExternalPin = false;
                Logger.log(Logger.info, "Test of pin {} is local, access code:{}", foundPin, this.accessCode);
            }
            else {
                this.isTestLocal = false;
                Logger.log(Logger.info, "Test of pin {} is NOT local", PIN);
            }
        }

        // Paths are derived only for local tests, since PIN is non-null only in the two local
        // branches.
        if(PIN != null) {
            testPath = TestMgr.getTestPath(accessCode, PIN);
            testDefinitionFilepath = TestMgr.getTestDefinitionPath(accessCode, PIN);
        }
    }


    /**
     * Removes any old backup and copies the current file; if the source file does not exist,
     * nothing happens and the old backup stays. A copy failure is only logged.
     */
    public void backupTestDefinitionFile(String testDefinFilepath){
        String backupTestDefinitionFilepath = getBackupTestDefinitionFilepath(testDefinFilepath);

        if(FileMgr.fileExists(testDefinFilepath)) {
            if (FileMgr.fileExists(backupTestDefinitionFilepath)) {
                Logger.log(Logger.trace, "removing old test definition backup at {}", backupTestDefinitionFilepath);
                FileMgr.rmFile(backupTestDefinitionFilepath);
            }

            Logger.log(Logger.debug, "backing up test definition file to {}", backupTestDefinitionFilepath);
            if (!FileMgr.cpFile(testDefinFilepath, backupTestDefinitionFilepath)) {
                Logger.log(Logger.warn, "backing operation failed");
            }
        }
    }

    public void build(ExecutionQueue queue) {
    }

    public boolean cancel() {
        isValid = false;
        return true;
    }

    public boolean downloadTestDefinition(Result result) { return true; }

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * Uses the parameter, which shadows the field; for example, "/x/def.json" becomes
     * "/x/def.json.bak".
     */
    public String getBackupTestDefinitionFilepath(String testDefinitionFilepath) {
        return testDefinitionFilepath + ".bak";
    }

    // a cancelled test always reports the cancelled call state
    public String getEffectiveCallState(String callState) {
        return isCancelled() ? TestMgr.getCallStateCancelledName() : callState;
    }

    public int getExecutionQueueStartIndex() {
        return executionQueueStartIndex;
    }

    public String getPin() {
        return PIN;
    }

    public SystemResourceMgr getResourceMgr() {
        return resourceMgr;
    }

    public String getTestDefinitionFilepath() {
        return testDefinitionFilepath;
    }

    public String getTestID() {
        return testID;
    }

    public String getTestPath() {
        return testPath;
    }

    public TestRepresentation getTestRepresentation() {
        return testRepresentation;
    }

    public boolean isCancelled() {
        return !isValid;
    }

    public boolean isExternalPin()
    {
        return this.isExternalPin;
    }

    public boolean isTestLocal() {
        return this.isTestLocal;
    }

    public boolean isTestStarted() {
        return testStarted;
    }

    /**
     * On the emulator the call check is skipped and true is returned. Otherwise an active call
     * makes it return the result of fillMDTError after result is filled with the pending-call
     * error.
     */
    public boolean load(Result result, StringBuilder testStatusSB, boolean cleanupTestPath) throws IOException {
        if(!com.evsara.mdt.system.System.isOnEmulator() && MediaManager.isAnyAudioCallActive(SystemConfig.context)) {
            Logger.log(Logger.error,"There is an active call detected. Test cannot proceed!");
            return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.PendingCallError_ID(), result);
        }
        return true;
    }

    /**
     * Delegates to FileMgr.mvFile with the backup as source and the definition path as target; the
     * log line prints the backup path.
     */
    public void restoreBackupTestDefinitionFile(String testDefinFilepath){
        String backupTestDefinitionFilepath = getBackupTestDefinitionFilepath(testDefinFilepath);

        Logger.log(Logger.debug, "restoring test definition file to {}", backupTestDefinitionFilepath);
        FileMgr.mvFile(backupTestDefinitionFilepath, testDefinFilepath);
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setExecutionQueueStartIndex(int nextExecutionQueueIndex) {
        this.executionQueueStartIndex = nextExecutionQueueIndex;
    }

    public void setPIN(String pin)
    {
        this.PIN = pin;
    }

    public void setTestDefinitionFilepath(String testDefinitionFilepath) {
        this.testDefinitionFilepath = testDefinitionFilepath;
    }

    public void setTestID(String testID) {
        this.testID = testID;
    }

    public void setTestPath(String testPath) {
        this.testPath = testPath;
    }

    public void setTestStarted(boolean testStarted) {
        this.testStarted = testStarted;
    }

    public void setTestStatus(TestStatus ts)
    {
        this.testStatus = ts;
    }

    public boolean setupTestDescriptorForPreDownload()
    {
        return false;
    }

    public String toString()
    {
        return "Test{" +
                "PIN='" + PIN + '\'' +
                ", resourceMgr=" + resourceMgr +
                ", isTestLocal=" + isTestLocal +
                ", isReloadIfBadAbsentResource=" + isReloadIfBadAbsentResource +
                '}';
    }

    public boolean startTest(Result result, boolean cleanupTestPath) { return false;}

    public boolean startTest(Result result) { return false;}

    /**
     * Each constant is a single shared instance, so extendMsg changes the message for every user
     * of that constant and keeps appending. For example, extending TestDone with "x" twice gives
     * "TestDone:x:x".
     */
    public enum TestStatus {TestLocal("TestLocal"),
                            TestDefinitionCorrupted("TestDefinitionCorrupted"),
                            TestDefinitionReloading("TestDefinitionReloading"),
                            TestDefinitionLoading("TestDefinitionLoading"),
                            TestDefinitionUploading("TestDefinitionUploading"),
                            TestContentLoading("TestContentLoading"),
                            TestContentReady("TestContentReady"),
                            TestPlaying("TestPlaying"),
                            TestCompletedUploadingResponses("TestCompletedUploadingResponses"),
                            TestDone("TestDone")
                            ;


        private String msg;

        TestStatus(String msg) { this.msg = msg; }

        /**
         * Concatenates each constant's toString without separators, so it reflects any messages
         * already extended.
         */
        public static String all2String()
        {
            StringBuilder sbuilder = new StringBuilder("All TestStatus Values{");

            for(TestStatus es : TestStatus.values())
                sbuilder.append(es.toString());

            return sbuilder.append('}').toString();
        }

        public void extendMsg(String xtraMsg) { msg += ":" + xtraMsg; }

        public String getMsg() {
            return msg;
        }

        public String toString()
        {
            return "TestStatus{" +
                    "msg='" + msg + '\'' +
                    '}';
        }
    }
}
