/*
 * Tracks the single active test, its session and its execution queue, and maps access codes, pins
 * and test IDs to folders under the file structure's exam directories. Static helpers build a test
 * key from an access code and a pin. From that key they derive the test folder, the definition
 * file and the test-ID translation file, and they check, create or delete those paths.
 * getJsonStringFromFile reads a definition, decrypting it to a temporary clear copy when needed.
 * The singleton instance's current test is set through setCurrentTest; getCurrentTIN,
 * hasTestStarted and initTestSession use it without a null check, so they need a test set first.
 * initTest, restoreTest, startTest and getUploadStatusInfo do no work here and return false or an
 * empty list.
 */
package com.evsara.mdt.test;

import android.text.TextUtils;

import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ErrorServiceError;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.system.Session;
import com.evsara.mdt.test.representation.TestRepresentation;
import com.evsara.mdt.utils.MdtStateModule;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class TestMgr {
    /**
     * Passed as the character set to FileMgr.stripChars by cleanseAccessCodeTestID and
     * isPinValueValid.
     */
    public static final String spareAllowedCharactersInTestCode = "-";
    /**
     * Java regex character class matching one decimal digit.
     */
    public static final String allowedCharactersInPin = "\\p{Digit}";
    /**
     * Name of the definition file inside each test folder, and also of the temporary clear copy
     * written under the decrypted-files directory.
     */
    public static final String testDefinitionFilename = "test.json";
    /**
     * Marker that isTestDefinitionFileEncrypted looks for in a file's first bytes to decide the
     * file is in clear.
     */
    public static final String testDefinitionName = "test";
    // test call states
    public static final String callStateActiveName = "ACTIVE";
    public static final String callStateFinalizedName = "FINALIZED";
    public static final String callStateCompletedName = "COMPLETED";
    /**
     * The only call state this class writes, set by handleNetworkServiceError when the server
     * reports the test as cancelled.
     */
    public static final String callStateCancelledName = "CANCELLED";
    public static final String callStateAbortedName = "ABORTED";
    public static final String callStateInterruptedName = "INTERRUPTED";
    public static final String callStateDownloadedName = "DOWNLOADED";
    // private constants
    private static final String PATH_ELEMENT_SEPARATOR = "_";
    /**
     * Length that the pin must have, after stripChars, for isPinValueValid to accept it.
     */
    private static final int pinLength = 8;
    // test resources
    public SystemResourceMgr resourceMgr;
    // only one test can be active at a time
    public ExecutionQueue currentExecutionQueue;
    //globals
    protected static TestMgr testMgr;
    /**
     * Null when no test is active; set by setCurrentTest and cleared by resetCurrentTest.
     */
    private Test currentTest;
    /**
     * Replaced by each initTestSession call, or set directly through setCurrentSession.
     */
    private Session currentSession;

    // singleton
    protected TestMgr() {
        // Taken once from the system-wide test resource manager; deleteTestSpace releases folder
        // resources through it.
        resourceMgr = com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr();
        // The constructor registers itself, so a subclass instance built directly becomes what
        // getInstance returns from then on.
        testMgr = this;
    }

    public static String cleanseAccessCodeTestID(String accessCode) {
        String out = FileMgr.stripChars(accessCode, spareAllowedCharactersInTestCode);
        Logger.log(Logger.trace, "original token:{} , cleansed token:{}", accessCode, out);
        return out;
    }

    /**
     * Builds a test's folder name from access code, separator and pin, or uses the pin alone when
     * the access code is null or empty, e.g. (null, "12345678") gives "12345678".
     */
    public static String constructTestKey(String accessCode, String pin) {
        String testKey;
        if (!TextUtils.isEmpty(accessCode))
            testKey = accessCode + PATH_ELEMENT_SEPARATOR + pin;
        else
            testKey = pin;
        return testKey;
    }

    /**
     * Creates the folder at getTestPath and returns the success flag from FileMgr.
     */
    public static boolean createTestFolder(String accessCode, String pin) {
        return FileMgr.mkdirWithPath(TestMgr.getTestPath(accessCode, pin), false);
    }

    /**
     * A test space consists only of its folder here.
     */
    public static boolean createTestSpace(String accessCode, String pin) {
        return createTestFolder(accessCode, pin);
    }

    /**
     * Removes a test's folder from the pins directory after releasing the resources registered for
     * it. Returns false when the folder does not exist or its content cannot be removed; otherwise
     * returns the result of removing the emptied folder.
     */
    public static boolean deleteTestSpace(String accessCode, String pin) {
        // Same path as getTestPath(accessCode, pin).
        String folder = FileMgr.appendPathComponentToPath(constructTestKey(accessCode, pin), FileStructure.getInstance().getMDTVarExamsPinsDirectory());
        if (FileMgr.isDirectory(folder)) {
            Logger.log(Logger.debug, "removing test folder content {}", folder);
            Logger.log(Logger.debug, "releasing all test resources {}", folder);
            // Resources tied to the folder are released before any of its files are deleted.
            TestMgr.getInstance().resourceMgr.releaseAllResources(folder);
            if (!FileMgr.rmFolderContent(folder)) {
                Logger.log(Logger.error, "error in removing pin folder content:{}", folder);
                return false;
            } else {
                Logger.log(Logger.debug, "removing test folder {} ", folder);
                return FileMgr.rmFolder(folder);
            }
        } else {
            Logger.log(Logger.error, "test folder {} NOT found ... ", folder);
            return false;
        }
    }

    /**
     * Reads the translation file named by access code and test ID; its content is taken as a pin.
     * That pin is returned only when isPinLocal finds its folder and definition under the same
     * access code; otherwise the result is null. An IOException from reading the file propagates.
     */
    public static String findTestIDTranslatedLocalTest(String hashedAccessCode, String testID) throws IOException {
        String PIN = null;
        String path = getTestIdPath(hashedAccessCode, testID);
        Logger.log(Logger.debug, "checking if test of testID:{} is already present in:{}", testID, path);
        if (FileMgr.isFile(path)) {
            String pin = FileMgr.stringFromFile(path);
            // check if test pin is present
            if (TestMgr.isPinLocal(hashedAccessCode, pin)) {
                Logger.log(Logger.debug, "Local PIN {} found for testID:{}", pin, testID);
                PIN = pin;
            }
        }
        if (PIN == null) {
            Logger.log(Logger.debug, "No pin translation found for testID:{}", testID);
        }
        return PIN;
    }

    public static String getCallStateAbortedName() {
        return callStateAbortedName;
    }

    public static String getCallStateActiveName() {
        return callStateActiveName;
    }

    public static String getCallStateCancelledName() {
        return callStateCancelledName;
    }

    public static String getCallStateCompletedName() {
        return callStateCompletedName;
    }

    public static String getCallStateFinalizedName() {
        return callStateFinalizedName;
    }

    public static String getCallStateInterruptedName() {
        return callStateInterruptedName;
    }

    /**
     * Lazily creates the singleton under a lock on the class, so concurrent first calls share one
     * instance.
     */
    public static TestMgr getInstance() {
        synchronized (TestMgr.class) {
            if (testMgr == null) {
                testMgr = new TestMgr();
            }
            return testMgr;
        }
    }

    /**
     * Returns the definition text, or null if decryption fails. An encrypted file is decrypted to
     * one fixed clear path, read, and then the clear copy is deleted; a clear file is read in
     * place.
     */
    public static String getJsonStringFromFile(String filepath) throws IOException {
        Logger.log(Logger.debug, "getting json dictionary from {} file", filepath);
        boolean testDefinitionFileEncrypted = TestMgr.isTestDefinitionFileEncrypted(filepath);
        // this method works with encrypted file - it decrypts it - we have to test here for inclear/encrypted file
        String filepathReal;
        String filepathClear;
        if (testDefinitionFileEncrypted) {
            Logger.log(Logger.debug, "using encrypted test definition file:{}", filepath);
            filepathReal = filepath;
            filepathClear = FileStructure.getInstance().getMDTDecryptedFilesDirectory() + "/" + testDefinitionFilename;
            // Every call shares the same clear-copy path, so any copy left from an earlier call is
            // removed before decrypting.
            FileMgr.rmFileIfExists(filepathClear);
            Logger.log(Logger.trace, "decrypting test definition to file:{}", filepathClear);
            if (!Cryptor.decryptDataFromFileToFile(filepathReal, filepathClear)) {
                Logger.log(Logger.warn, "removing clear test definition file {} if exists", filepathClear);
                // Drops whatever output the failed decryption may have left.
                FileMgr.rmFileIfExists(filepathClear);
                return null;
            }
            filepath = filepathClear;
        } else {
            Logger.log(Logger.debug, "using clear test definition file:{}", filepath);
        }
        String jsonStr;
        // test definition has been read - we decrypted  it if necessary
        jsonStr = FileMgr.readTextFile(filepath);
        // Only the temporary clear copy is deleted; a file that was already in clear stays where
        // it is.
        if (testDefinitionFileEncrypted) {
            Logger.log(Logger.debug, "removing clear file {} if exists", filepath);
            FileMgr.rmFileIfExists(filepath);
        }
        return jsonStr;
    }

    public static String getSessionsPath() {
        return com.evsara.mdt.system.System.getInstance().getMDTSFS().getMDTVarSessionsDirectory();
    }

    /**
     * Path of test.json inside the test folder.
     */
    public static String getTestDefinitionPath(String accessCode, String pin) {
        return FileMgr.appendPathComponentToPath(testDefinitionFilename, getTestPath(accessCode, pin));
    }

    /**
     * Translation file path, keyed by hashed access code and test ID under the external pins
     * directory, e.g. ("H", "T42") gives an entry named "H_T42".
     */
    public static String getTestIdPath(String hashedAccessCode, String testID) {
        String pinPath = FileStructure.getInstance().getMDTVarExamsExternalPinsDirectory();
        return FileMgr.appendPathComponentToPath(constructTestKey(hashedAccessCode, testID), pinPath);
    }

    public static String getTestPath(String accessCode, String pin) {
        String testKey = constructTestKey(accessCode, pin);
        String pinPath = FileStructure.getInstance().getMDTVarExamsPinsDirectory();
        return FileMgr.appendPathComponentToPath(testKey, pinPath);
    }

    public static String getTestResponsesPath(String accesscode, String pin) {
        // String.format("%s", "/") yields "/", so no subfolder name is appended to the test path.
        String responsesDirName = String.format("%s", "/");
        String testPath = TestMgr.getTestPath(accesscode, pin);
        return FileMgr.appendPathComponentToPath(responsesDirName, testPath);
    }

    public static String getTestSessionUploadPath(String fileName) {
        return FileMgr.appendPathComponentToPath(fileName, getSessionsPath());
    }

    /**
     * True only if both the test folder and the test.json inside it exist; a folder without its
     * definition counts as not local.
     */
    public static boolean isPinLocal(String accesscode, String pin) {
        //testFolder = accesscode + "_"+ tin
        String folder = FileMgr.appendPathComponentToPath(constructTestKey(accesscode, pin), FileStructure.getInstance().getMDTVarExamsPinsDirectory());

        String testDefFil = FileMgr.appendPathComponentToPath(testDefinitionFilename, folder);
        if (FileMgr.isDirectory(folder) && FileMgr.isFile(testDefFil)) {
            Logger.log(Logger.debug, "test {} found at path {}", pin, folder);
            return true;
        } else {
            Logger.log(Logger.debug, "test {} NOT found at path {}", pin, folder);
            return false;
        }
    }

    /**
     * Checks length only: the value returned by stripChars with the spare characters must be
     * exactly pinLength long, and the content is not examined. The failure log reports the
     * unstripped length.
     */
    public static boolean isPinValueValid(String pin) {
        String pinClean = FileMgr.stripChars(pin, spareAllowedCharactersInTestCode);
        if (pinClean.length() == pinLength) {
            Logger.log(Logger.debug, "pin {} verified as correct", pin);
            return true;
        } else {
            Logger.log(Logger.info, "incorrect pin {} of length {}", pin, (long) pin.length());
            return false;
        }
    }

    public static boolean isTestDefinitionFileEncrypted(String filepath) throws IOException {
        /* the file is in clear if its first bytes contain the test definition name and an opening brace, otherwise it is encrypted */
        int firstNBytes = 128;
        byte[] firstNBytesOfTestDefFIle = FileMgr.readFirstNBytesFromFile(filepath, firstNBytes);
        String testDefFIleStart = new String(firstNBytesOfTestDefFIle, Charset.forName("UTF-8"));
        boolean testDefinitionFileEncrypted = true;
        // Both markers may appear anywhere in the first 128 bytes, so a clear file whose "test"
        // text starts beyond them is classed as encrypted.
        if (testDefFIleStart.contains(testDefinitionName) && testDefFIleStart.contains("{")) {
            Logger.log(Logger.trace, "test definition {} is inclear", filepath);
            testDefinitionFileEncrypted = false;
        } else {
            Logger.log(Logger.trace, "test definition {} is encrypted", filepath);
            testDefinitionFileEncrypted = true;
        }
        return testDefinitionFileEncrypted;
    }

    /**
     * True only when the test ID has a local translation and it equals thisTestPIN. False when
     * there is no translation, when the translated pin's test is not local, or when the
     * translation names another pin.
     */
    public static boolean isTestIdAndPinLocal_pin(String hashedAccessCode, String testID, String thisTestPIN) throws IOException {
        boolean res = true;
        String translatedPIN = TestMgr.findTestIDTranslatedLocalTest(hashedAccessCode, testID);
        if (translatedPIN == null) {
            Logger.log(Logger.debug, "testID:{} and pin:{} not local, no translation for the testID", testID, thisTestPIN);
            res = false; // no translation for the testID string
        } else {
            if (thisTestPIN.equals(translatedPIN)) {
                Logger.log(Logger.debug, "testID:{} and pin:{} are local", testID, thisTestPIN);
            } else {
                Logger.log(Logger.debug, "testID:{} and pin:{} are not local, testID translates to:{}", testID, thisTestPIN, translatedPIN);
                res = false; // there is a translation and it is different than our pin
            }
        }
        return res;
    }

    /**
     * Checks only that the translation file exists, unlike findTestIDTranslatedLocalTest, which
     * also requires the translated pin's test to be local.
     */
    public static boolean isTestIdLocal(String hashedAccessCode, String testID) {
        String path = getTestIdPath(hashedAccessCode, testID);
        if (FileMgr.isFile(path)) {
            Logger.log(Logger.debug, "testId {} found at path {}", testID, path);
            return true;
        } else {
            Logger.log(Logger.debug, "testId {} NOT found at path {}", testID, path);
            return false;
        }
    }

    /**
     * Plain string equality; testID must not be null.
     */
    public static boolean isTestIdSameAsPin_pin(String testID, String thisTestPIN) {
        boolean res = false;
        if (testID.equals(thisTestPIN)) {
            res = true;
        }
        return res;
    }

    /**
     * Null when no test is current.
     */
    public String getCurrentAccessCode() {
        String currentAccesscode = null;
        if (currentTest != null) {
            currentAccesscode = currentTest.getAccessCode();
        }
        return currentAccesscode;
    }

    public ExecutionQueue getCurrentExecutionQueue() {
        return currentExecutionQueue;
    }

    public String getCurrentPin() {
        String currentPin = null;
        if (currentTest != null) {
            currentPin = currentTest.getPin();
        }
        return currentPin;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    /**
     * Upload states of the local tests for the given access code. The base lists none; an app's
     * test manager fills it from the descriptors.
     */
    public ArrayList<UploadState> getUploadStatusInfo(String filterAccessCode) {
        return new ArrayList<UploadState>();
    }

    /**
     * Unlike getCurrentPin, requires a current test.
     */
    public String getCurrentTIN() {
        return currentTest.getPin();
    }

    public Test getCurrentTest() {
        return currentTest;
    }

    /**
     * Reads a read-only descriptor from the test folder; returns null when no descriptor comes
     * back.
     */
    public String getMasterCall(String accessCode, String pin) {
        String masterCall = null;
        String testPath = TestMgr.getTestPath(accessCode, pin);
        TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy(testPath);
        if (testDescriptor != null) {
            masterCall = testDescriptor.getMasterCallId();
        }
        return masterCall;
    }

    public SystemResourceMgr getResourceMgr() {
        return this.resourceMgr;
    }

    /**
     * Acts only on a TestHasBeenCanceled error. Retrying is switched off, the running test is
     * cancelled if its pin matches testPin, and that pin's descriptor is marked CANCELLED and
     * committed inside an exclusive transaction. Any other error, or null, is only logged.
     */
    public void handleNetworkServiceError(ServiceResponse networkServiceError, String testPin) {
        if (networkServiceError != null && networkServiceError.getError() == ErrorServiceError.TestHasBeenCanceled) {
            networkServiceError.setIsTryAgain(false);
            if (currentTest != null && testPin.equals(currentTest.getPin())) {
                Logger.log(Logger.debug, "test cancellation request for the currently active test of pin:{}", testPin);
                Logger.log(Logger.info, "cancelling test execution");
                currentTest.cancel();
            } else {
                Logger.log(Logger.debug, "test cancellation request not for the currently active, test of interest has pin:{}", testPin);
            }
            // The folder is found with the current test's access code even when testPin belongs to
            // another test; with no current test the key is the pin alone.
            TestDescriptor testDescriptor = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(getCurrentAccessCode(), testPin));
            if (testDescriptor != null) {
                testDescriptor.setCallState(TestMgr.getCallStateCancelledName());
                testDescriptor.commit();
                testDescriptor.closeTransaction();
            }
        } else {
            Logger.log(Logger.warn, "does not know what to do with networkServiceError:{}", networkServiceError);
        }
    }

    /**
     * Requires a current test.
     */
    public boolean hasTestStarted() {
        return currentTest.isTestStarted();
    }

    /**
     * Loads and prepares the test for the given pin and test code. The base loads nothing and
     * returns false; an app's test manager builds its own kind of test here.
     */
    public boolean initTest(String testID, String testCode,
            ExecutionQueueResourceDownloadDelegate delegate, Result result_r) throws IOException, InterruptedException {
        return false;
    }

    public boolean initTestSession() {
        // Starts a session that is not flagged as interrupted.
        return initTestSession(false);
    }

    public boolean initTestSession(boolean interrupted) {
        // State information about the current mdts collection session
        currentSession = null;

        // The session was cleared first, so if reading the current test fails here, no stale
        // session remains; a current test is required.
        TestRepresentation testRepresentation = getCurrentTest().getTestRepresentation();

        // Always returns true once the session is built.
        currentSession = new Session(testRepresentation.getLocalCall(), getCurrentAccessCode(), testRepresentation.getIdentifier(), testRepresentation.getMasterCall(), interrupted);
        return true;
    }

    /**
     * Saves the current pin and access code, plus the queue index when a queue is set, into
     * mdtStateModule under fixed keys; nothing is saved when no test is current.
     */
    public void preserveTestMgrState(MdtStateModule mdtStateModule) {

        // Preserve current active test, upon reactivation of the activity
        if (this.getCurrentTest() != null) {
            Logger.log(Logger.info, "preserving TestMgr state");
            mdtStateModule.putString("TestMgr_CurrentTestId_Key", this.getCurrentTIN());
            mdtStateModule.putString("TestMgr_CurrentAccessCode_Key", this.getCurrentAccessCode());

            if (this.getCurrentExecutionQueue() != null)
                mdtStateModule.putInt("TestMgr_CurrentExecutionQueueIndex_Key", this.currentExecutionQueue.getQueueIndex());
            Logger.log(Logger.info, "TestMgr state preserved");
        } else {
            Logger.log(Logger.info, "no active test - no state preservation needed");
        }
    }


    /**
     * Clears only the test; the session and execution queue are kept.
     */
    public void resetCurrentTest() {
        this.currentTest = null;
    }

    /**
     * Reloads a started test and moves its queue to queueIndex. The base restores nothing and
     * returns false.
     */
    public boolean restoreTest(String testID, String testCode, int queueIndex,
            ExecutionQueueResourceDownloadDelegate delegate, Result result_r) throws IOException, InterruptedException {
        return false;
    }

    /**
     * Called when a resource is succesfully provisioned
     *
     * @param resource the provisioned resource
     */
    public void resourceProvisioned(SystemResource resource) {

        Logger.log(Logger.debug, "TELLResource Provisioned");
    }

    public void setCurrentExecutionQueue(ExecutionQueue currentExecutionQueue) {
        this.currentExecutionQueue = currentExecutionQueue;
    }

    public void setCurrentSession(Session currentSession) {
        this.currentSession = currentSession;
    }

    public void setCurrentTest(Test currentTest) {
        this.currentTest = currentTest;
    }

    // Starts the current test; the base starts none
    public boolean startTest(Result result_r) {
        return false;
    }

    @Override
    public String toString() {
        // Fixed text; no state is included.
        return String.format("TestMgr:%s", "NO CONTENT YET");
    }
}
