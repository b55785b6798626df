/*
 * Runs a background daemon thread that scans recorded test session folders over and over, uploads
 * each response file, and finalizes or aborts sessions with the server. Work arrives as tasks on a
 * priority queue: the daemon seeds an upload-all task, takes tasks from the queue, turns each into
 * a list of folders, and after each pass a short-lived seeder thread sleeps and queues the next
 * upload-all task. For each folder the daemon reads the test descriptor, checks expiry and the
 * interruption and crash rules for tests other than the current pin, then either cleans up a
 * cancelled test or uploads responses, finalizes a completed test once its folder is empty, and
 * uploads VRM frames when a session key is set. Descriptor writes go through exclusive
 * transactions (open, set, commit, close). Progress, reachability and exit are reported to a
 * delegate, and shutdown only sets a volatile flag that the loop reads between passes.
 */
package com.evsara.mdt.network;

import android.text.TextUtils;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.FinalizeSession;
import com.evsara.mdt.network.operations.StartExam;
import com.evsara.mdt.network.operations.UploadResponse;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.system.BackgroundMgr;
import com.evsara.mdt.system.Session;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.utils.PriorityProducerConsumerQueue;
import com.evsara.mdt.utils.QueueTask;
import com.evsara.mdt.utils.StringUtils;
import com.evsara.mdt.vrm.session.VRMSessionManager;
import com.evsara.mdt.vrm.session.VRMSessionState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;

/**
 * Owns the upload daemon thread and its task queue. The daemon starts as soon as an instance is
 * constructed.
 */
public class NetworkResponseUploadMgr extends NetworkStats {
    private int protocolCachePolicy;
    /**
     * Set to 10 by the constructor. In this class it is only reached through its getter and
     * setter.
     */
    private int timeoutInterval;
    /**
     * Receives the progress, reachability and exit notifications. While it is null, every notify
     * method skips the call. uploadDaemon() replaces it with the network manager's upload status
     * manager each time it starts.
     */
    private NetworkUploadManagerDelegate delegate;
    /**
     * Volatile, so a shutdown() call on another thread is seen by the daemon loop, by the restart
     * loop in the constructor and by checkDaemons. Once it is true, no pass, seed or restart
     * begins.
     */
    private volatile boolean isUploadDeamonExit = false;
    /**
     * The thread that is currently running the daemon. checkDaemons replaces it when it is null or
     * has stopped.
     */
    private Thread uploadDaemon;
    /**
     * The only channel between the seeder threads, which enqueue upload-all tasks, and the daemon,
     * which dequeues them and puts back any task it takes out early to look at.
     */
    private PriorityProducerConsumerQueue uploadTaskQueue = new PriorityProducerConsumerQueue(1);
    /**
     * Number of seconds between passes, multiplied by 1000 when the seeder sleeps. For example, 30
     * gives a 30000 ms pause. Because the field is static, every instance shares it, and it is 0
     * until something sets it.
     */
    public static int uploadDaemonWakeupInterval;

    public NetworkResponseUploadMgr() {
        setTimeoutInterval(10);
        Logger.log(3, "STARTING RESPONSE UPLOAD MGR!!");
        // The thread is created and started inside the constructor, so the daemon may already be
        // running before the caller gets the object back or sets a delegate.
        uploadDaemon = new Thread(new Runnable() {
            @Override
            public void run() {
                // If uploadDaemon() throws, the error is logged and the daemon is entered again.
                // Each new entry queues a fresh upload-all task and waits 5 s. A normal return
                // only happens once the exit flag is set, and that ends this loop.
                do {
                    try {
                        uploadDaemon();
                    } catch (Exception e) {
                        Logger.log(5, "Error in Response Upload Daemon", e);
                    }
                } while (!isUploadDeamonExit);
            }
        }, "UploadDaemon");
        uploadDaemon.start();
    }

    /**
     * Brings the daemon back if its thread is missing or dead, unless shutdown was requested. The
     * threads made here call uploadDaemon() once, without the catch-and-retry loop of the
     * constructor's thread, so an exception ends them until checkDaemons is called again.
     */
    public void checkDaemons() {
        if (!isUploadDeamonExit) {
            if (uploadDaemon != null) {
                if (!uploadDaemon.isAlive()) {
                    Logger.log(3, "Restarting a stopped thread");
                    // a terminated thread cannot be started again, so a new one is created
                    this.uploadDaemon = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadDaemon();
                        }
                    }, "UploadDaemon");
                    this.uploadDaemon.start();
                } else {
                    Logger.log(3, "Upload Daemon looks fine!");
                }

            } else {
                uploadDaemon = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDaemon();
                    }
                }, "UploadDaemon");
                uploadDaemon.start();
                Logger.log(3, "Upload Daemon started, found null!");
            }
        }
    }

    /**
     * Joins the four parts with slashes. For example, "m1", "l1", 1234 and "COMPLETED" give
     * "m1/l1/1234/COMPLETED". Locale.US keeps the %d digits in ASCII whatever the device locale
     * is.
     */
    public String constructFinalizeUrl_withMasterCall_withEndTime_withStatus(String masterCall, String localCall, long endTime, String callStatus) {
        String url = String.format(Locale.US, "%s/%s/%d/%s", masterCall, localCall, endTime, callStatus);
        Logger.log(2, "finalize call url:{}", url);
        return url;
    }

    /**
     * Adds a final "true" or "false" segment taken from the response encryption setting. For
     * example, "m1", "l1", "r1.wav", "WAV", 4711, 1234 with encryption off give
     * "m1/l1/r1.wav/WAV/4711/1234/false".
     */
    public String constructUrlPost_withMasterCall_withFilename_withFileType_withCRC16_withRecTime(String masterCall, String localCall, String filename, String filetype, int crc, long timestamp) {
        final String encrypted = !ExecutionDetour.isEncryptionForResponses() ? "false" : "true";
        String url = String.format(Locale.US, "%s/%s/%s/%s/%d/%d/%s", masterCall, localCall, filename, filetype, crc, timestamp, encrypted);
        Logger.log(2, "upload response url:{}", url);
        return url;
    }

    public NetworkUploadManagerDelegate getDelegate() {
        return delegate;
    }

    /**
     * When responses are not encrypted, the CRC16 is computed from the file's content. When they
     * are encrypted, the checksum is read from the file name itself, as an integer in its last
     * extension. An extension that is not numeric makes Integer.parseInt throw, and the exception
     * goes to the caller.
     */
    public int getFileCRC16Checksum(String filename) {

        if (!ExecutionDetour.isEncryptionForResponses()) {
            try {
                // If reading the file fails, the IOException is logged and control falls through
                // to the extension parse below.
                return CRC.CRC16WithFile(filename);
            } catch (IOException e) {
                Logger.log(5, "Error calculating CRC16 on {}", filename, e);
            }
        }
        Logger.log(2, "crc extension {}", filename);
        String extension = FileMgr.getLastFileExtension(filename);
        Logger.log(2, "crc extension {}", extension);
        return Integer.parseInt(extension);
    }

    private static final String MDT_FILETYPE_au = "au";
    private static final String OSS_FILETYPE_au = "AU";
    private static final String MDT_FILETYPE_wav = "wav";
    private static final String OSS_FILETYPE_wav = "WAV";
    private static final String MDT_FILETYPE_txt = "txt";
    private static final String OSS_FILETYPE_txt = "TEXT";
    private static final String MDT_FILETYPE_xml = "xml";

    /**
     * Maps the last extension of the file name to the file type the server expects. "au" gives
     * "AU", "wav" gives "WAV", and "txt", "xml" and every other extension give "TEXT". The match
     * is case sensitive, so "WAV" as an extension also ends up as "TEXT", with an error logged.
     */
    public String getOssFiletypeFromFile(String filename) {
        String filetype = FileMgr.getLastFileExtension(filename);
        if (filetype.equals(MDT_FILETYPE_au))
            return OSS_FILETYPE_au;
        else if (filetype.equals(MDT_FILETYPE_wav))
            return OSS_FILETYPE_wav;
        else if (filetype.equals(MDT_FILETYPE_txt))
            return OSS_FILETYPE_txt;
        else if (filetype.equals(MDT_FILETYPE_xml))
            return OSS_FILETYPE_txt;
        else {
            Logger.log(5, "unsupported file type:{}, reverting to:{}", filetype, MDT_FILETYPE_txt);
            return OSS_FILETYPE_txt;
        }
    }

    public int getProtocolCachePolicy() {
        return protocolCachePolicy;
    }

    /**
     * Returns the recording time of a response in whole seconds since the epoch. The lookup key is
     * the clear file name, that is, without any encryption extension.
     */
    public long getRecTime_filename(TestDescriptor testDescriptor, String filename) {
        Logger.log(1, "RecTime filename:{}", filename);

        NSArray record = (NSArray) testDescriptor.getResponses()
                .get(filename);
        // A response with no record is stamped with the current time. Otherwise entry 0 of the
        // record must be a NSDate.
        Date recTime = record == null ? new Date() : ((NSDate) record.objectAtIndex(0)).getDate();
        // The division truncates. For example, 1500999 ms gives 1500 s.
        return recTime.getTime() / 1000;
    }

    /**
     * Turns a queue task into the folders to scan. UploadAllResponses lists every directory under
     * the sessions root. UploadSessionResponses gives that one session folder, or an empty list
     * when the folder is missing. Any other command returns null.
     */
    public List<String> getSessionFoldersForUpload(QueueTask task) {

        String mdtVarSessionsDirectory = com.evsara.mdt.system.System.getInstance().getMDTSFS()
                .getMDTVarSessionsDirectory();

        Object payload, command = null;
        List<String> folders = null;

        command = task.getCommand();
        switch ((QueueTask.MDTQueueTask_Command) command) {
            case UploadAllResponses:
                Logger.log(2, "task to scan sessions folders ...");
                folders = FileMgr.getDirPathsInDir(mdtVarSessionsDirectory);
                Logger.log(2, "... found {} session dirs as potential upload candidates", folders.size());
                break;
            case UploadSessionResponses:
                payload = task.getPayload();
                Logger.log(2, "task to upload responses from session {} ... and sessions root {}", payload, mdtVarSessionsDirectory);

                folders = new ArrayList<String>();

                // The payload is taken as a folder name relative to the sessions root. For
                // example, payload "abc" gives "<root>/abc".
                String sessionFolder = mdtVarSessionsDirectory + "/" + (String) payload;
                // A missing folder leaves the list empty, so the pass scans nothing for this task.
                if (!FileMgr.fileExists(sessionFolder)) {
                    Logger.log(5, "the requested session folder:{} does not exist", sessionFolder);
                    break;
                }
                folders.add(sessionFolder);
                Logger.log(1, "folders:{}", folders);
                break;
            default:
                Logger.log(5, "unknown task command:{} ... proceeding with empty array of folders", task.getCommand());
                return null;
        }
        return folders;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public PriorityProducerConsumerQueue getUploadTaskQueue() {
        return uploadTaskQueue;
    }

    /**
     * Passes the counts on unchanged. Nothing is sent while the delegate is null.
     */
    public void notifyOfUploadProgress_totalResponseCnt_uploadedResponseCnt_isFinalized(String pin, int totalResponseCnt, int uploadedResponseCnt, boolean isFinalized) {
        Logger.log(2, "notifying of upload progress pin:{} total response cnt:{} uploaded response cnt:{} finalized:{}",
                pin, totalResponseCnt, uploadedResponseCnt, isFinalized);
        if (getDelegate() != null) {
            getDelegate().updateProgressInforForPin_totalResponses_uploadedResponses_isFinalized(pin, totalResponseCnt, uploadedResponseCnt, isFinalized);
        }

    }

    public void notifyOfUploadServiceReachibility(boolean isReachable) {
        Logger.log(2, "notifying of upload service reachability, reachable:{}", isReachable);
        if (getDelegate() != null) {
            getDelegate().updateUploadServiceReachibilityState(isReachable);
        }
    }

    public void notifyUploadDaemonDidExit(boolean exitedNormally) {
        Logger.log(2, "Notifying of upload daemon exit");
        if (getDelegate() != null) {
            getDelegate().updateWithUploadDaemonDidExit(exitedNormally);
        }
    }

    public void setDelegate(NetworkUploadManagerDelegate delegate1) {
        delegate = delegate1;
    }

    public void setProtocolCachePolicy(int protocolCachePolicy1) {
        protocolCachePolicy = protocolCachePolicy1;
    }

    public void setTimeoutInterval(int timeoutInterval1) {
        timeoutInterval = timeoutInterval1;
    }

    /**
     * Does not interrupt or join the thread. The current pass runs to its end, and the flag is
     * checked at the top of the loop and before the next seed is scheduled.
     */
    public void shutdown() {
        isUploadDeamonExit = true;
    }

    /**
     * Runs passes until shutdown. Each pass takes one task, reports reachability, resolves the
     * folders and walks them in order. After the pass it schedules the next upload-all task on a
     * seeder thread, unless a higher-priority task cut the pass short or shutdown was requested.
     */
    public void uploadDaemon() {

        // pass one run now to check if responses have been recorded
        //
        QueueTask task = new QueueTask("upload-all-responses-task", QueueTask.MDTQueueTask_Type.ResponseUpload,
                QueueTask.MDTQueueTask_Command.UploadAllResponses, QueueTask.MDTQueueTask_Priority.DEFAULT,
                null);
        // Seeds the queue so the first dequeue below has an upload-all task waiting for it, even
        // before any seeder thread has run.
        uploadTaskQueue.enqueue(task);
        try {
            // Waits a fixed 5 s before the first pass. An interruption is only logged, and the
            // daemon goes on.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Logger.log(5, "Error in Thread Sleep", e);
        }

        // Set on every entry, so each restart after an exception picks up the delegate again.
        setDelegate(com.evsara.mdt.system.System.getInstance().getNetworkMgr().getUploadStatusMgr());

        Reachability reachability = Reachability.getInstance();

        while (!isUploadDeamonExit) {
            // Sets the logging context for this thread at the start of each pass.
            LoggerContext.setCurrentLogContext();

            // These flags are reset every pass. The first stops the scan of further folders, and
            // the second shortens the sleep before the next seed.
            boolean cancelCurrentTaskBecauseOfHigherPriority = false;
            boolean taskCompleted = false;
            // Takes the next task. The task's priority is the value that files inside the loop are
            // compared against.
            task = uploadTaskQueue.dequeue();

            //check if upload service is reachable
            //
            // Reachability is only reported to the delegate. It does not stop the scan, and
            // unreachable uploads fail later one by one.
            boolean isServiceReachable = reachability.isServiceReachable(UploadResponse.getActiveServiceUrl());
            notifyOfUploadServiceReachibility(isServiceReachable);

            //check for transferPermission
            //
            reachability.getTransferPermission(UploadResponse.getActiveServiceUrl(), "1024");

            // get the session folders to scan
            //
            List<String> folders = getSessionFoldersForUpload(task);

            // Folders are handled one at a time. Each "continue" below skips only the rest of the
            // current folder.
            for (String folderName : folders) {

                // Once a higher-priority task has been seen, the folders still left in this pass
                // are skipped.
                if (cancelCurrentTaskBecauseOfHigherPriority)
                    break;

                Logger.log(2, "running in {} dir", folderName);

                // A folder name that yields no pin is skipped and stays on disk untouched.
                final String currentPin = Session.extractPinFromSessionFolderName(folderName);

                if (null == currentPin) {
                    Logger.log(5, "the local call folder:{} does not include pin information ... skipping this session upload", folderName);
                    continue;
                }

                // find the test for this current Pin and Local CallId
                final String testcode = Session.extractTestCodeFromSessionFolderName(folderName);
                // The descriptor is found through the test code and pin taken from the folder
                // name. If it cannot be read, the folder is skipped for this pass.
                String testDescriptorPath = TestMgr.getTestPath(testcode, currentPin);
                Logger.log(1, "testDescriptorPath:{}", testDescriptorPath);

                TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy(testDescriptorPath);
                if (testDescriptor == null) {
                    continue;
                }
                Logger.log(2, "Pin={}, state:{}", currentPin, testDescriptor.getCallState());

                final String vrmSessionKey = testDescriptor.getVRMSessionKey();
                // An empty or null key counts as no VRM session. This choice decides whether
                // cleanup removes the folder directly or first has to finalize the VRM session.
                final boolean isVRMSessionExist = !TextUtils.isEmpty(vrmSessionKey);

                // if this is the current test session, we want to postpone all the checks with the caveat
                // that the session folder will be removed after the test ends

                boolean currentTestPin = currentPin.equals(TestMgr.getInstance()
                        .getCurrentPin());

                // check if test session expired
                //

                if (!currentTestPin) {

                    ServiceResponse callExpirationServiceResponse = null;
                    FinalizeSession finalizeSession;

                    // Only ACTIVE tests can expire here.
                    if ("ACTIVE".equals(testDescriptor.getCallState())) {
                        // The limit is multiplied by 1000, so it is taken as seconds. With no
                        // start date, the creation time is set to twice the limit in the past,
                        // which makes the test expire at once. For example, a limit of 86400 gives
                        // a creation time of now minus 172800 s and an expiry of now minus 86400
                        // s.
                        Date creationDate = testDescriptor.getStartDate() != null ? testDescriptor.getStartDate().getDate() : new Date(new Date().getTime() - Integer.parseInt(AppConfig.getInstance().getExpiredTestDayLimit()) * 2 * 1000L);
                        Date nowSeconds = new Date();
                        Date testExpiringDateSeconds = new Date(creationDate.getTime() + Integer.parseInt(AppConfig.getInstance().getExpiredTestDayLimit()) * 1000L);

                        if (nowSeconds.after(testExpiringDateSeconds)) {

                            Logger.log(2, "found session folder:{} for expired test of pin:{} ", folderName, currentPin);
                            String masterCall = testDescriptor.getMasterCallId();

                            finalizeSession = new FinalizeSession();
                            // The expired session is finalized as aborted, stamped with the
                            // current time in seconds.
                            finalizeSession.setUrl(masterCall, new Date().getTime() / 1000, TestMgr.getCallStateAbortedName(), currentPin);

                            try {
                                callExpirationServiceResponse = finalizeSession.execute();
                            } catch (IOException e) {
                                Logger.log(5, "Error in calling /finalize call for pin {}", currentPin, e);
                            }

                            // Only a successful finalize updates the descriptor, sends the expired
                            // notification and cleans up. The continue then skips the rest of the
                            // processing for this folder.
                            if (null != callExpirationServiceResponse && callExpirationServiceResponse.isSuccess()) {
                                Logger.log(3, "successfully finalized ABORTED (expired) call with server ... ");

                                TestDescriptor transactionTestDescriptor = TestDescriptor
                                        .openForExclusiveTransaction(testDescriptorPath);

                                // If the transaction cannot be opened, the descriptor keeps its
                                // state, but the notification and cleanup below still happen.
                                if (transactionTestDescriptor != null) {
                                    transactionTestDescriptor.setCallState(TestMgr.getCallStateAbortedName());
                                    transactionTestDescriptor.setUploadCompletedDate(new NSDate(new Date()));
                                    transactionTestDescriptor.commit();
                                    transactionTestDescriptor.closeTransaction();
                                }

                                NetworkMgr.getInstance().getTestStateUpdateMgr().sendExpiredStateNotification(testcode, currentPin, "");
                                Logger.log(3, "sending EXPIRED state update notification");

                                // A plain session folder is removed at once. A VRM session folder
                                // is removed only if the VRM finalize succeeds; otherwise it stays
                                // for a later pass.
                                if(!isVRMSessionExist) {
                                    removeLocalCallDir(folderName, currentPin);
                                    continue;
                                } else {
                                    //VRM Session
                                    if(finalizeVRMSession(testDescriptorPath)) {
                                        removeLocalCallDir(folderName, currentPin);
                                    }
                                    continue;
                                }
                            } else if (null != callExpirationServiceResponse) {

                                Logger.log(5, "error in finalizing call:url:{}, serviceResponse:{}, error:{} ", finalizeSession.getUrl(), callExpirationServiceResponse.getHttpResponse().getResponseData(), callExpirationServiceResponse.getError());
                                TestMgr.getInstance().handleNetworkServiceError(callExpirationServiceResponse, currentPin);
                                if (!callExpirationServiceResponse.getIsTryAgain()) {
                                    Logger.log(4, "operation should not be retried - the finalization will NOT be re-send");
                                    removeLocalCallDir(folderName, currentPin);
                                    continue;
                                }
                            }

                        }
                    }
                }

                //check interrupted test status violations for background time and background count if test session is not expired
                if (!currentPin.equals(TestMgr.getInstance().getCurrentPin())){
                    if (TestMgr.getCallStateInterruptedName().equals(testDescriptor.getCallState())) {
                        // An interrupted test that already reached the post section is treated as
                        // completed. Because its state becomes COMPLETED here, the rule check
                        // below is skipped, and later in this pass it is finalized once its folder
                        // is empty, using the end date set here.
                        if(testDescriptor.getIsPostSectionReached()) {
                            // These updates change the read-only copy used for the rest of this
                            // pass. They are not made through a transaction.
                            testDescriptor.setCallState("COMPLETED");
                            testDescriptor.setEndDate(new NSDate(new Date()));
                            testDescriptor.setVRMSessionState(VRMSessionState.COMPLETED);
                            releaseTestResourceForPin(currentPin);
                        }
                    }
                    if (TestMgr.getCallStateInterruptedName().equals(testDescriptor.getCallState())) {
                        // The interruption time is brought up to date before the background rules
                        // read it.
                        testDescriptor.updateIncrementInterruptionTime();
                        boolean isBackgroundCountRuleViolated = BackgroundMgr.backgroundCountRuleViolated(testDescriptor);
                        if (isBackgroundCountRuleViolated || BackgroundMgr.backgroundTimeRuleViolated(testDescriptor)) {
                            Logger.log(2, "found session folder:{} for interrupted test of pin:{} ", folderName, currentPin);
                            String masterCall = testDescriptor.getMasterCallId();
                            final FinalizeSession finalizeSession = new FinalizeSession();
                            String abortMsg = "";
                            // When both rules are broken, the abort message names the count rule,
                            // because it is checked first.
                            if (isBackgroundCountRuleViolated) {
                                abortMsg = "Versant_App_background_count_rule_violation";
                            } else {
                                abortMsg = "Versant_App_background_time_rule_violation";
                            }

                            finalizeSession.setUrl(masterCall, new Date().getTime() / 1000, TestMgr.getCallStateAbortedName(), currentPin, abortMsg);
                            ServiceResponse finalizeResponse = null;
                            try {
                                finalizeResponse = finalizeSession.execute();
                            } catch (IOException e) {
                                Logger.log(5, "Error in calling /finalize call for pin {}", currentPin, e);
                            }
                            // Whether the finalize succeeds or fails, resources are released and
                            // the folder is left on disk for this pass. After a failure the state
                            // stays INTERRUPTED, so the rules are checked again on the next pass.
                            if (null != finalizeResponse && finalizeResponse.isSuccess()) {
                                Logger.log(3, "successfully finalized ABORTED (expired) call with server ... ");
                                TestDescriptor transactionTestDescriptor = TestDescriptor.openForExclusiveTransaction(testDescriptorPath);

                                if (transactionTestDescriptor != null) {
                                    transactionTestDescriptor.setCallState(TestMgr.getCallStateAbortedName());
                                    transactionTestDescriptor.setVRMSessionState(VRMSessionState.ABORTED);
                                    transactionTestDescriptor.setUploadCompletedDate(new NSDate(new Date()));
                                    transactionTestDescriptor.commit();
                                    transactionTestDescriptor.closeTransaction();
                                }
                            }
                            releaseTestResourceForPin(currentPin);
                            continue;
                        }
                    }
                    // A value of -1 turns off the crash-resume check.
                    if (testDescriptor.getMaxTestCrashResumeTimeInSec() != -1) {

                        // Only a test still marked ACTIVE, and not the one running now, can break
                        // the crash-resume rule.
                        if (TestMgr.getCallStateActiveName().equals(testDescriptor.getCallState())) {

                            if (BackgroundMgr.crashedTestResumeRuleViolated(testDescriptor)) {
                                Logger.log(2, "found session folder:{} for Crashed test of pin:{} ", folderName, currentPin);
                                String masterCall = testDescriptor.getMasterCallId();
                                final FinalizeSession finalizeSession = new FinalizeSession();
                                String abortMsg = "Versant_App_Test_crashed_resume_rule_violation";
                                finalizeSession.setUrl(masterCall, new Date().getTime() / 1000, TestMgr.getCallStateAbortedName(), currentPin, abortMsg);
                                ServiceResponse finalizeResponse = null;
                                try {
                                    finalizeResponse = finalizeSession.execute();
                                } catch (IOException e) {
                                    Logger.log(5, "Error in calling /finalize call for pin {}", currentPin, e);
                                }
                                // The same handling as the interruption rule: the descriptor is
                                // marked aborted only on success, and resources are released and
                                // the folder skipped in either case.
                                if (null != finalizeResponse && finalizeResponse.isSuccess()) {
                                    Logger.log(3, "successfully finalized ABORTED (expired) call with server ... ");
                                    TestDescriptor transactionTestDescriptor = TestDescriptor.openForExclusiveTransaction(testDescriptorPath);

                                    if (transactionTestDescriptor != null) {
                                        transactionTestDescriptor.setCallState(TestMgr.getCallStateAbortedName());
                                        transactionTestDescriptor.setVRMSessionState(VRMSessionState.ABORTED);
                                        transactionTestDescriptor.setUploadCompletedDate(new NSDate(new Date()));
                                        transactionTestDescriptor.commit();
                                        transactionTestDescriptor.closeTransaction();
                                    }

                                }
                                releaseTestResourceForPin(currentPin);
                                continue;
                            }
                        }
                    }
                }
                // Cleans up a cancelled test. Responses in its folder are not uploaded.
                if ("CANCELLED".equals(testDescriptor.getCallState())) {
                    TestDescriptor transactionTestDescriptor = TestDescriptor.openForExclusiveTransaction(testDescriptorPath);
                    if (transactionTestDescriptor != null) {
                        // The upload-completed date works as a marker. The cancelled notification
                        // is sent only on the first pass that finds the date unset and manages to
                        // open the transaction, so it is not sent again.
                        if (transactionTestDescriptor.getUploadCompletedDate() == null) {
                            transactionTestDescriptor.setUploadCompletedDate(new NSDate(new Date()));
                            transactionTestDescriptor.commit();
                            transactionTestDescriptor.closeTransaction();
                            Logger.log(3, "cancelled state discovered in test descriptor, sending update notification");
                            NetworkMgr.getInstance().getTestStateUpdateMgr().sendCancelledStateNotification(testcode, currentPin, "");
                        }
                    }
                    // The folder of the test that is running now is kept until that test ends.
                    // Other folders are removed directly, or after a successful VRM finalize when
                    // a VRM session exists.
                    boolean isFinalPinForTest = currentPin.equals(TestMgr.getInstance().getCurrentTest().getPin());
                    boolean mdtVendorSession = !isFinalPinForTest && !isVRMSessionExist;
                    boolean vrmSession = !isFinalPinForTest && isVRMSessionExist;

                    if (mdtVendorSession) {
                        removeLocalCallDir(folderName, currentPin);      //remove canceled test
                    } else if(vrmSession) {
                        if(finalizeVRMSession(testDescriptorPath))
                            removeLocalCallDir(folderName, currentPin);
                    } else {
                        Logger.log(2, "cancelled test is still running ... will remove session folder:{} and its content after test finishes ... pin:{} ", folderName, currentPin);
                    }

                } else {

                    // register as running
                    if (!"DOWNLOADED".equals(testDescriptor.getCallState()) && (testDescriptor.getMasterCallId() == null || testDescriptor.getMasterCallId().equals(""))) {
                        StartExam startExam = new StartExam();
                        // The tel server value is parsed as a long, so a value that is not numeric
                        // throws.
                        startExam.setUrl(testDescriptor.getTestCode(),
                                testDescriptor.getPin(),
                                testDescriptor.getLocalCallId(),
                                Long.parseLong(testDescriptor.getTelServer()),
                                com.evsara.mdt.system.System.getDeviceName(), true);
                        try {
                            ServiceResponse startServiceResponse = startExam.execute();
                            if (startServiceResponse.isSuccess() == true) {
                                String mastercall = startServiceResponse.getMastercall().toString();
                                // An empty master call is logged, but it is still written to the
                                // descriptor below.
                                if (mastercall.isEmpty()) {
                                    Logger.log(5, "Error in start test, wrong mastercall value:{}", mastercall);
                                }
                                TestDescriptor transactionTestDescriptor = TestDescriptor.openForExclusiveTransaction(testDescriptorPath);
                                if (transactionTestDescriptor != null) {
                                    transactionTestDescriptor.setMasterCallId(mastercall);
                                    // A COMPLETED state is only logged here. The call state is not
                                    // changed by this transaction.
                                    if ("COMPLETED".equals(transactionTestDescriptor.getCallState())) {
                                        Logger.log(3, "Test is completed, no need to change call state to ACTIVE");
                                    }
                                    transactionTestDescriptor.commit();
                                    transactionTestDescriptor.closeTransaction();
                                    Logger.log(3, "Got master call for test:{} with local call:{} and master call:{} and effective call state:{}",
                                            transactionTestDescriptor.getPin(), transactionTestDescriptor.getLocalCallId(), transactionTestDescriptor.getMasterCallId(),
                                            "ACTIVE");
                                } else {
                                    Logger.log(5, "Error updating master call in the Test Descriptor");
                                }
                            } else {
                                Logger.log(5, "error in start test with addNewCall, error:{}",
                                        startServiceResponse.getError());
                            }
                        } catch (IOException e) {
                            Logger.log(5, "Error in Start exam with addNewCall", e);
                        }
                    }

                    // The folder is listed once, and every entry in the listing is handled by the
                    // loop below.
                    List<String> responses = FileMgr.getDirContent(folderName);

                    Logger.log(2, "scanning folder {} for responses to upload ... {} responses found", folderName, responses.size());

                    for (String responseFilename : responses) {

                        // check to see if we are changing priority
                        //
                        QueueTask nextTask = uploadTaskQueue.tryDequeue();
                        if (nextTask != null && nextTask.getPriority().getValue() > task.getPriority().getValue()) {
                            Logger.log(3, "got a higher-priority task (priority {})... abandoning the current task (priority {})", nextTask.getPriority(), task.getPriority());
                            cancelCurrentTaskBecauseOfHigherPriority = true;
                            uploadTaskQueue.enqueue(nextTask);
                        } else if (nextTask != null) {
                            uploadTaskQueue.enqueue(nextTask);
                        }

                        String filename;
                        // Files whose names begin with this prefix, ignoring case, are deleted and
                        // never uploaded.
                        if (StringUtils.startsWithIgnoreCase(responseFilename, "123.456")) {
                            filename = folderName + "/" + responseFilename;
                            Logger.log(3, " file: {}, removing the Mic calibration response now ... ", responseFilename);
                            if (FileMgr.rmFileIfExists(filename)) {
                                Logger.log(1, "file:{} successfully removed", filename);
                            } else {
                                Logger.log(5, "unable to remove file:{}", filename);
                            }

                        } else {

                            filename = folderName + "/" + responseFilename;
                            // When responses are encrypted, the stored name carries one extra
                            // extension that is stripped here, while getFileCRC16Checksum parses
                            // that same extension as the checksum. For example, "r1.wav.4711"
                            // gives the clear name "r1.wav", the file type "WAV" and the crc 4711.
                            // The clear name is used both for the upload URL and for the
                            // response record lookup.
                            String responseFilenameClear = getClearFilename(responseFilename);
                            int crc = getFileCRC16Checksum(filename);
                            String filetype = getOssFiletypeFromFile(responseFilenameClear);
                            String masterCall = testDescriptor.getMasterCallId();
                            // The response record lookup uses the clear name, which is also the
                            // key for the recording time.
                            long timestamp = getRecTime_filename(testDescriptor, responseFilenameClear);

                            ServiceResponse serviceResponse = null;

                            final UploadResponse uploadResponse = new UploadResponse();
                            uploadResponse.setUrl(masterCall, responseFilenameClear, filetype, crc, timestamp, currentPin);
                            String uploadURL = uploadResponse.getUrl();

                            Logger.log(2, "transferring response to {}", uploadURL);

                            try {
                                // The file is sent from its stored path, which still carries the
                                // encryption extension when responses are encrypted.
                                serviceResponse = uploadResponse.execute(filename);
                            } catch (IOException e) {
                                Logger.log(5, "Error executing upload response for filename {} at path {}", responseFilenameClear, folderName, e);
                                serviceResponse = null;
                            }

                            // On success the file is deleted and the uploaded count goes up by
                            // one. A failed delete is only logged.
                            if (serviceResponse != null && serviceResponse.isSuccess()) {
                                Logger.log(3, "successfully transferred file: {}, removing the response now ... ", responseFilename);
                                if (FileMgr.rmFileIfExists(filename)) {
                                    Logger.log(1, "file:{} successfully removed", filename);
                                } else {
                                    Logger.log(5, "unable to remove file:{}", filename);
                                }

                                TestDescriptor transactionTestDescriptor = TestDescriptor.openForExclusiveTransaction(testDescriptorPath);
                                if (transactionTestDescriptor != null) {
                                    // The count is read from the freshly opened transaction copy,
                                    // not from the read-only copy taken at the start of the pass,
                                    // so each success adds one to the value already stored. For
                                    // example, 3 becomes 4.
                                    int uploadedResponseCount = transactionTestDescriptor.getUploadedResponseCnt() + 1;
                                    transactionTestDescriptor.setUploadedResponseCnt(new NSNumber(uploadedResponseCount));
                                    transactionTestDescriptor.commit();
                                    transactionTestDescriptor.closeTransaction();
                                    // Progress is reported after the commit, so the descriptor
                                    // read for it includes the new count.
                                    notifyUploadProgress(testcode, currentPin);
                                }
                            } else if (serviceResponse != null) {

                                Logger.log(5, "error in uploading file:{}, url:{}, serviceResponse:{}, error:{} ", responseFilename,
                                        uploadURL, serviceResponse.getHttpResponse().getResponseData(),
                                        serviceResponse.getError());
                                TestMgr.getInstance().handleNetworkServiceError(serviceResponse, currentPin);
                                if (!serviceResponse.getIsTryAgain()) {
                                    Logger.log(4, "operation should not be retried - removing bad response: {} ", responseFilename);
                                    File file = new File(filename);
                                    if (file.delete()) Logger.log(3, "file_removed={} successfully", filename);
                                    else
                                        Logger.log(5, "unable to remove file:{}", filename);
                                }
                            } else {
                                // With no response at all, the upload threw an IOException. The
                                // file stays and is sent again on a later pass.
                                Logger.log(3, "No service response while transferring response {} at path {}, it will be retried.", responseFilenameClear, folderName);
                            }
                        }
                    }

                    // Finalization is tried on every pass that sees the test COMPLETED. It starts
                    // only when a new listing shows the folder empty, so a file that failed to
                    // upload holds it back.
                    if (TestMgr.getCallStateCompletedName().equals(testDescriptor.getCallState())) {

                        // we check again if there are responses left in this folder
                        //
                        Logger.log(3, "test ended, ready to finalize ...");

                        responses = FileMgr.getDirContent(folderName);
                        Logger.log(2, "loading folder {} again for finalization ... {} files found", folderName, responses.size());
                        if (responses.size() == 0) {
                            NetworkMgr.getInstance().getTestStateUpdateMgr().sendResponsesUploadedStateNotification(testcode, currentPin, "");
                            Logger.log(3, "all responses uploaded, sending RESPONSES_UPLOADED state update notification and finalizing ...");
                            String masterCall = testDescriptor.getMasterCallId();
                            Date endDate = null;
                            // Uses the recorded end date, or the current time if there is none,
                            // converted to seconds for the finalize URL.
                            if (testDescriptor.getEndDate() != null) {
                                endDate = testDescriptor.getEndDate().getDate();
                            }
                            if (endDate == null) {
                                endDate = new Date();
                            }
                            final FinalizeSession finalizeSession = new FinalizeSession();
                            finalizeSession.setUrl(masterCall, endDate.getTime() / 1000, TestMgr.getCallStateCompletedName(), currentPin);
                            ServiceResponse serviceResponse = null;
                            try {
                                serviceResponse = finalizeSession.execute();
                            }
                            catch (IOException e) {
                                Logger.log(5, "Error finalizing a completed test, pin {}", currentPin, e);
                            }

                            // On success the descriptor is marked FINALIZED with an
                            // upload-completed date, progress is reported, and the empty folder is
                            // removed. After a failure with no response, or one that may be
                            // retried, the folder stays and the finalize is sent again on the next
                            // pass.
                            if (null != serviceResponse && serviceResponse.isSuccess()) {
                                Logger.log(3, "successfully finalized call with server ... ");
                                TestDescriptor transactionTestDescriptor = TestDescriptor.openForExclusiveTransaction(testDescriptorPath);
                                if (transactionTestDescriptor != null) {
                                    transactionTestDescriptor.setUploadCompletedDate(new NSDate(new Date()));
                                    transactionTestDescriptor.setCallState(TestMgr.getCallStateFinalizedName());
                                    transactionTestDescriptor.commit();
                                    transactionTestDescriptor.closeTransaction();
                                }
                                notifyUploadProgress(testcode, currentPin);

                                Logger.log(2, "removing local call folder: {}", folderName);
                                FileMgr.rmFolder(folderName);
                            } else if (null != serviceResponse) {

                                Logger.log(5, "error in finalizing call:url:{}, serviceResponse:{}, error:{} ", finalizeSession.getUrl(), serviceResponse.getHttpResponse().getResponseData(), serviceResponse.getError());
                                TestMgr.getInstance().handleNetworkServiceError(serviceResponse, currentPin);
                                if (!serviceResponse.getIsTryAgain()) {
                                    Logger.log(4, "operation should not be retried - the finalization will NOT be re-send");
                                    if (FileMgr.rmFolder(folderName)) {
                                        Logger.log(1, "removing local call folder: {}", folderName);
                                    } else {
                                        Logger.log(5, "unable to remove call folder: {}", folderName);
                                    }
                                }
                            }
                            // The log file is rolled after every finalize attempt, whatever the
                            // result.
                            Logger.rollLogFile();
                        } else {
                            Logger.log(4, "test ended but {} responses still left, cannot finalize yet ... leaving this session folder", responses.size());
                        }
                    }

                    // Listed again because uploads and finalization above may have emptied or
                    // removed entries.
                    responses = FileMgr.getDirContent(folderName);
                    if (isVRMSessionExist && responses.isEmpty()) {

                        // The callback reports progress after each frame. Only when the frames
                        // upload and the session finalizes is the folder removed and the pass
                        // marked as completed work.
                        if(VRMSessionManager.getInstance().isUploadVRMFramesAndFinalizeSession(vrmSessionKey, folderName,
                                mediaFrame -> notifyUploadProgress(testcode, currentPin))) {
                            notifyUploadProgress(testcode, currentPin);

                            if (FileMgr.rmFolder(folderName)) {
                                Logger.log(1, "removing local call folder: {}", folderName);
                            }

                            taskCompleted = true;
                        }
                    }
                }
            }

            // After a pass that completed a VRM upload, the next seed comes after 1000 ms.
            // Otherwise it comes after the configured interval, for example 60 gives 60000 ms.
            // taskCompleted covers the whole pass, so one completed folder is enough to shorten
            // the wait.
            long sleepInterval = taskCompleted ? 1000 : uploadDaemonWakeupInterval * 1000;

            // No seed is scheduled after a cut-short pass, because the higher-priority task is
            // already back in the queue for the next dequeue.
            if (!isUploadDeamonExit && !cancelCurrentTaskBecauseOfHigherPriority) {

                final long finalSleepInterval = sleepInterval;
                // A new seeder thread is started for each pass. It sleeps, then enqueues one
                // upload-all task, so the daemon thread is free to take any other task that
                // arrives in the meantime.
                new Thread(() -> {
                    LoggerContext.setCurrentLogContext();
                    Logger.log(2, "sleeping ... {} secs", uploadDaemonWakeupInterval);
                    try {
                        Thread.sleep(finalSleepInterval);
                    }
                    catch (InterruptedException e) {
                        Logger.log(5, "Error in Thread sleep for Upload Daemon");
                    }

                    final QueueTask task1 = new QueueTask("upload-all-responses-task",
                            QueueTask.MDTQueueTask_Type.ResponseUpload, QueueTask.MDTQueueTask_Command.UploadAllResponses,
                            QueueTask.MDTQueueTask_Priority.DEFAULT, null);
                    uploadTaskQueue.enqueue(task1);
                    Logger.log(1, "putting upload-all-responses-task into the uploadTaskQueue");
                }, "UploadResponseSeederThread").start();
            }
        }

        // Reached only after the exit flag is set, so it always reports a normal exit.
        notifyUploadDaemonDidExit(true);
        Logger.log(3, "upload daemon exiting");
    }

    /**
     * Strips the extra extension only when responses are encrypted. For example, "r1.wav.4711"
     * becomes "r1.wav", while with encryption off the name is returned unchanged.
     */
    private String getClearFilename(String responseFilename) {
        if (!ExecutionDetour.isEncryptionForResponses()) {
            return responseFilename;
        }
        return FileMgr.removeLastFileExtension(responseFilename);
    }

    /**
     * Reads a fresh copy of the descriptor, so the counts include changes just committed through a
     * transaction. If the copy cannot be read, nothing is reported.
     */
    private void notifyUploadProgress(String testcode, String currentPin) {
        // notify the delegate of the upload progress for this pin
        String updatedTestDescriptorPath = TestMgr.getTestPath(testcode, currentPin);
        TestDescriptor testDescriptor2 = TestDescriptor.getReadOnlyCopy(updatedTestDescriptorPath);
        if (testDescriptor2 != null) {
            TestDescriptor.UploadStats uploadStats = testDescriptor2.getUploadStats();
            notifyOfUploadProgress_totalResponseCnt_uploadedResponseCnt_isFinalized(
                    currentPin,
                    uploadStats.numberOfTestItems,
                    uploadStats.numberOfUploadedTestItems,
                    uploadStats.isFinalized
            );
        }

    }

    private void removeLocalCallDir(String folderName, String currentPin) {
        // The folder itself is removed only after its content was removed, because && stops at the
        // first failure. The log text says cancelled, but this is also used for expired tests.
        if (FileMgr.rmFolderContent(folderName) && FileMgr.rmFolder(folderName)) {
            Logger.log(3, "session folder:{} and its content removed for cancelled test of pin:{} ", folderName, currentPin);
        } else {
            Logger.log(4, "cannot remove session folder:{} for cancelled pin:{}", folderName, currentPin);
        }
    }

    /**
     * @param testDescriptorPath - Path to test descriptor
     * @return boolean, True for success
     */
    private boolean finalizeVRMSession(String testDescriptorPath) {
        // The result decides whether callers remove the session folder. False leaves the folder
        // for a later pass.
        return VRMSessionManager.getInstance().finalizeVRMSession(testDescriptorPath);
    }
    private void releaseTestResourceForPin(String currentPin) {
        // Combines the pin with the exams pins directory to get the path whose test resources are
        // all released.
        String filePath = FileMgr.appendPathComponentToPath(currentPin, FileStructure.getInstance().getMDTVarExamsPinsDirectory());

        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().releaseAllResources(filePath);
    }
}
