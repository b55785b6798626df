/*
 * Runs one background thread that uploads archived log files in a fixed cycle until shutdown is
 * called. After an initial 5-second pause, each pass checks transfer permission for the log
 * service and moves everything from the archived directory into the archived-encrypted directory.
 * It then encrypts each plain "log.gz" file there into a ".enc" copy and uploads each encrypted
 * file with its CRC32. Uploaded or non-retryable files are deleted, and a server-supplied log
 * level may be applied before the thread sleeps for logUploadDaemonWakeupInterval seconds. The
 * exit flag is static, so shutdown stops the loop of every instance, and checkDaemons will not
 * restart a thread once that flag is set.
 */
package com.evsara.mdt.network;

import android.util.Log;

import com.evsara.mdt.archiver.ArchiveMgr;
import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.UploadLog;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cryptonode.jncryptor.CryptorException;

public class NetworkLogUploadMgr extends NetworkStats  {
    /**
     * Read by the daemon when each pass ends (seconds times 1000 for Thread.sleep); it defaults to
     * 0, so it must be assigned before or soon after construction, e.g. NetworkMgr sets 33 for a
     * 33000 ms sleep.
     */
    public static int logUploadDaemonWakeupInterval;
    private Thread loguploadDaemon;
    /**
     * Initial delay in seconds before the first pass, giving a 5000 ms sleep.
     */
    private static int backOffTimeout = 5;
    /**
     * Static and volatile so a shutdown from any thread is seen by the running loop at its next
     * check; nothing in this class sets it back to false.
     */
    private static volatile boolean isUploadLogDeamonExit= false;

    /**
     * The constructor starts the daemon at once; the thread first sleeps backOffTimeout seconds,
     * so the wakeup interval is read only after the first full pass.
     */
    public NetworkLogUploadMgr() {
        loguploadDaemon = new Thread(new Runnable() {
            @Override
            public void  run() {
                logUploadDaemon();
            }
        },"LogUploadDaemon");

        loguploadDaemon.start();

    }

    /**
     * Replaces the daemon thread if it is missing or has terminated, because a finished Thread
     * object cannot be started again; once shutdown has set the exit flag it does nothing.
     */
    public void checkDaemons() {

        if(isUploadLogDeamonExit)
            return;

        if(loguploadDaemon == null) {
            loguploadDaemon = new Thread(new Runnable() {
                @Override
                public void  run() {
                    logUploadDaemon();
                }
            }, "LogUploadDaemon");
            loguploadDaemon.start();
            Logger.log(Log.DEBUG, "Starting Log Upload, found null!");
        } else if (!loguploadDaemon.isAlive()) {
            /* Thread was stopped somehow, restart it; a terminated thread cannot be started again. */
            Logger.log(Log.DEBUG,"Restarting a stopped thread");
            loguploadDaemon = new Thread(new Runnable() {
                @Override
                public void  run() {
                    logUploadDaemon();
                }
            }, "LogUploadDaemon");
            loguploadDaemon.start();
        } else {
            Logger.log(Log.DEBUG, "Log Upload looks fine!");
        }
    }

    /*
     * get list of archived log files that are compressed but not yet encrypted
     */
    public ArrayList<String> getArchivedLogFiles() {
        // Selects plain compressed logs: endsWith("log.gz") accepts "a.log.gz" but rejects
        // "a.log.gz.enc", so files that were already encrypted are not encrypted again.
        ArrayList<String> logFilesForUpload = new ArrayList<String>();
        // Holds the ArchiveMgr class monitor while listing, so the directory scan does not
        // interleave with other code that locks that same monitor.
        synchronized (ArchiveMgr.class) {
            String logToScanDir = FileStructure.getInstance().getMDTLogsArchivedEncryptedDirectory();
            List<String> logsToScan = FileMgr.getDirContent(logToScanDir);
            for (String logFile: logsToScan) {
                if (logFile.endsWith("log.gz")) {
                    logFilesForUpload.add(logToScanDir+"/"+logFile);
                }
            }
        }

        // Entries share one directory prefix, so sorting the full paths orders them by file name
        // and gives a stable processing order.
        Collections.sort(logFilesForUpload);
        return logFilesForUpload;
    }

    /*
     * get list of log files for upload that are compressed and encrypted
     */
    public ArrayList<String> getLogFilesForUpload() {
        ArrayList<String> logFilesForUpload = new ArrayList<String>();
        synchronized (ArchiveMgr.class) {
            String logToScanDir = FileStructure.getInstance().getMDTLogsArchivedEncryptedDirectory();
            List<String> logsToScan = FileMgr.getDirContent(logToScanDir);
            for (String logFile: logsToScan) {
                // contains("log.gz.enc") picks every encrypted log, including any name that has
                // further text after ".enc".
                if (logFile.contains("log.gz.enc")) {
                    logFilesForUpload.add(logToScanDir+"/"+logFile);
                }
            }
        }

        Collections.sort(logFilesForUpload);
        return logFilesForUpload;
    }

    public void logUploadDaemon() {
        // delay with backOffTimeout seconds the network
        // start of the service daemons to give rest of the apps a chance to start
        try {
            Thread.sleep(backOffTimeout*1000);
        } catch (InterruptedException e) {
            Logger.log(Log.WARN,"Error in Thread sleep",e);
        }

        // The flag is checked only at the top of the loop, so shutdown takes effect after the
        // current pass and its sleep have finished.
        while (!isUploadLogDeamonExit) {
            LoggerContext.setCurrentLogContext();

            // check network readiness
            Reachability.getInstance().getTransferPermission(UploadLog.getActiveServiceUrl(), "1001");

            // CLEAR REMAINING FILES FROM ARCHIVED TO ARCHIVED_ENCRYPTED
            List<String> remainingLogFilesAfterClearingQueue = FileMgr.getDirContent(FileStructure.getInstance().getMDTLogsArchivedDirectory());

            // A file dropped into the archived directory during a pass is only handled in a later
            // pass, because the list is taken once here.
            Logger.log(Log.DEBUG, "Archived Log files to upload {}",remainingLogFilesAfterClearingQueue);

            for (String logFile : remainingLogFilesAfterClearingQueue) {

                // Moves each entry by its bare name from the archived directory to the same name
                // in the archived-encrypted directory, so both plain and encrypted files end up in
                // one place before the next two steps scan it.
                FileMgr.mvFileWithOverwrite(
                        FileMgr.appendPathComponentToPath(logFile, FileStructure.getInstance().getMDTLogsArchivedDirectory()),
                        FileMgr.appendPathComponentToPath(logFile, FileStructure.getInstance().getMDTLogsArchivedEncryptedDirectory()),
                        true);
            }
            // GET ALL LOG FILES IN ARCHIVED ENCRYPTED DIRECTORY AND ENCRYPT THE NON-ENCRYPTED ONES
            List<String> remainingLogFilesForEncryptAfterClearingQueue = getArchivedLogFiles();
            // Each plain log becomes "<name>.enc" and the original is removed, so the upload scan
            // below sees only encrypted files for it.
            for (String logFile : remainingLogFilesForEncryptAfterClearingQueue) {
                try {
                    Logger.log(Log.VERBOSE,"{} {} {} {}",logFile,logFile+".enc",FileMgr.fileExists(logFile),FileMgr.fileExists(logFile+".enc"));
                    CryptorMgr.encryptDataFromFileToFile(logFile, logFile + ".enc");
                    FileMgr.rmFileIfExists(logFile);
                } catch (IOException| CryptorException e) {
                    // A file that fails to encrypt is deleted as well, so it is dropped rather
                    // than retried on the next pass.
                    FileMgr.rmFileIfExists(logFile);
                }
            }

            // GET ALL LOG FILES IN ARCHIVED ENCRYPTED DIRECTORY AND UPLOAD THEM
            List<String> remainingLogFilesForUploadAfterClearingQueue = getLogFilesForUpload();
            for (String logFile : remainingLogFilesForUploadAfterClearingQueue) {
                Logger.log(Log.DEBUG, "Log files to upload {}",logFile);

                // upload log file
                long currentlyComputedCRC32 = 0;
                try {
                    // If the CRC cannot be computed the value stays 0 and is still passed to
                    // setUrl, so the upload goes ahead with a zero checksum.
                    currentlyComputedCRC32 = CRC.CRC32WithFile(logFile);
                } catch (IOException e) {
                    // TODO - need to handle this better ...
                    // should try to re-new the file
                    Logger.log(Log.WARN,"Error calculating CRC32 of file {}",logFile);
                }

                // new log upload
                UploadLog logWorker = new UploadLog();
                // The upload URL is built from the bare file name plus the CRC32 of the encrypted
                // file.
                logWorker.setUrl(FileMgr.getFilenameFromPath(logFile), currentlyComputedCRC32);
                Logger.log(Log.VERBOSE,"transferring log file:{} to:{}",logFile,logWorker.getUrl());

                ServiceResponse serviceResponse = null;
                try {
                    // An IOException leaves serviceResponse null, so the file stays on disk and is
                    // picked up again by the next pass.
                    serviceResponse = logWorker.execute(logFile);
                } catch (IOException e) {
                    Logger.log(Log.WARN,"Error executing NetworkLogUpload for file {}",logFile,e);
                }
                if ((serviceResponse != null) && (serviceResponse.isSuccess())) { // log file uploaded successfully, removing it
                    Logger.log(Log.DEBUG, "successfully transferred log file: {}, deleting encrypted zipped archive.", FileMgr.getLastFileExtension(logFile));
                    FileMgr.rmFile(logFile);
                    // A log level in a successful response switches the local logger for
                    // getTtl_seconds seconds; the TTL is read before the level name is matched.
                    if (serviceResponse.getLogLevel() != null) {
                        int newLogLevel = 0;
                        int newTTL = serviceResponse.getTtl_seconds().intValue();

                        Logger.log(Log.DEBUG, "received request to switch to a different log level:{} with duration:{}", serviceResponse.getLogLevel(), newTTL);
                        // Maps level names to numbers, for example "WARNING" with a TTL of 600
                        // becomes setLogLevel_withExpirationInSecs(4, 600); any other name leaves
                        // 0 and is ignored by the check below.
                        if (serviceResponse.getLogLevel().equals("ERROR"))
                            newLogLevel = 5;
                        else if (serviceResponse.getLogLevel().equals("WARNING"))
                            newLogLevel = 4;
                        else if (serviceResponse.getLogLevel().equals("INFO"))
                            newLogLevel = 3;
                        else if (serviceResponse.getLogLevel().equals("DEBUG"))
                            newLogLevel = 2;
                        else if (serviceResponse.getLogLevel().equals("VERBOSE"))
                            newLogLevel = 1;

                        if (newLogLevel >= 1)
                            Logger.setLogLevel_withExpirationInSecs(newLogLevel,newTTL);
                    }
                } else if(serviceResponse != null) { // log file failed uploading
                    // TODO: handle log upload error
                    Logger.log(Log.WARN, "error: {}", serviceResponse.getError());
                    // A retryable failure leaves the encrypted file in place, so it is uploaded
                    // again on the next pass.
                    if(serviceResponse.getIsTryAgain()) {
                        // nothing here yet ... TODO:
                        // decide what reports : frequency print policies in case of unlimited retry
                    } else {
                        // A non-retryable failure deletes the file so it is never sent again.
                        Logger.log(Log.INFO, "operation should not be retried - the finalization will NOT be re-send");
                        if(FileMgr.rmFile(logFile))
                            Logger.log(Log.DEBUG,"removing log:, {}",FileMgr.getFilenameFromPath(logFile));
                        else
                            Logger.log(Log.WARN,"unable to remove log file:{}",FileMgr.getFilenameFromPath(logFile));
                    }
                }
                else
                    Logger.log(Log.WARN, "Error in NetworkLogUploadMgr");
            }

            try {
                // The sleep is not tied to the work done, so a pass that takes long simply delays
                // the next one; an interrupt is only logged and the loop continues.
                Thread.sleep(logUploadDaemonWakeupInterval*1000);
            } catch (InterruptedException e) {
                Logger.log(Log.WARN,"Error in Thread sleep",e);
            }
        } // while not quit
    }

    /**
     * Sets the shared static flag; the running thread is not interrupted and exits after its
     * current pass and sleep.
     */
    public void shutdown() {
        isUploadLogDeamonExit = true;
    }
}
