/*
 * Tracks one test session, identified by test code, pin and local call. It derives a response
 * store folder from the test path and a session folder path under the sessions directory, and
 * creates that folder when a master call is known or the test is being pre-downloaded.
 * writeResponse records each response's dates in the test descriptor, writes non-audio responses
 * to the store folder, and then encrypts and moves them into the session folder. finalizeTest
 * stamps the descriptor with the final call state and end date, then queues a maximum-priority
 * upload of the session folder. Each descriptor change opens an exclusive transaction, commits it
 * and closes it.
 */
package com.evsara.mdt.system;

import android.text.TextUtils;

import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.AudioResponse;
import com.evsara.mdt.test.responses.PlainTextResponse;
import com.evsara.mdt.test.responses.Response;
import com.evsara.mdt.utils.QueueTask;
import com.evsara.mdt.utils.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class Session {
    private static final String PATH_ELEMENT_SEPARATOR = "_";
    private List        responses;
    private String      responsesStoreFolder; // Folder where the responses are stored prior to being put in the session folder
    private String      status;
    private Date        startTime=new Date();
    private String      localCall;
    private String      pin;
    private String      sessionId;
    private String      testCode;
    private String      masterCall;
    private String      sessionDirectory;

    public Session(String localCall, String testCode, String pin, String masterCall) {
        this(localCall, testCode, pin, masterCall, false);
    }

    /**
     * Status starts as the active call state. The folder is created through startSession using the
     * current test's master call rather than the masterCall argument, and startSession then
     * overwrites the field with that value. When creation is skipped, the existence check below
     * only logs.
     */
    public Session(String localCall, String testCode, String pin, String masterCall, boolean isPreDownloading)
    {
        setStatus(TestMgr.getCallStateActiveName());
        this.localCall=localCall;
        this.pin=pin;
        this.testCode=testCode;
        this.masterCall=masterCall;
        responsesStoreFolder = TestMgr.getTestPath(this.testCode, this.pin);
        sessionDirectory=formSessionFolderPath_localCall(this.testCode, this.pin, this.localCall);
        if(this.masterCall==null && !isPreDownloading) {
            Logger.log(Logger.warn, "Unable to create session directory in {}, no master call available", sessionDirectory);
        } else {
            Logger.log(Logger.debug, "master call provided or " +
                    "Pre-downloading the test, " +
                    " creating session directory");
            this.startSession(TestMgr.getInstance().getCurrentTest().getTestRepresentation().getMasterCall());
        }
        if(FileMgr.isFolder(sessionDirectory)) {
            Logger.log(Logger.info, "Session directory exist!! {}", sessionDirectory);
        }
    }

    /**
     * Returns the last underscore-separated element of the folder's last path component, for
     * example "code_call_7" gives "7". Without any underscore it returns null.
     */
    public static String extractPinFromSessionFolderName(String sessionFolderName) {
        String pin = null;
        String fileName = FileMgr.getLastPathComponent(sessionFolderName);
        if(fileName.contains(PATH_ELEMENT_SEPARATOR)) {
            String[] pathElements = fileName.split(PATH_ELEMENT_SEPARATOR);
            pin = pathElements[pathElements.length-1];
        }
        return pin;
    }

    /**
     * Accepts only names that split into exactly three elements. A name built without a test code
     * ("call_7") yields null, and so does any name whose parts contain extra underscores.
     */
    public static String extractTestCodeFromSessionFolderName(String sessionFolderName) {
        String testCode = null;
        String fileName = FileMgr.getLastPathComponent(sessionFolderName);
        String[] pathElements = fileName.split(PATH_ELEMENT_SEPARATOR);
        if(pathElements.length == 3) {
            testCode = pathElements[0];
        }
        return testCode;
    }

    public static String formSessionFolderName_localCall(String testCode, String pin, String localCall)
    {
        // [testCode_|]localCall_pin
        String testCodeWithUnderscore = "";
        // TextUtils.isEmpty also treats null as empty, so ("", "7", "call") gives "call_7" with no
        // leading separator.
        if(!TextUtils.isEmpty(testCode)) {
            testCodeWithUnderscore = testCode+PATH_ELEMENT_SEPARATOR;
        }
        return String.format("%s%s%s%s",testCodeWithUnderscore,localCall,PATH_ELEMENT_SEPARATOR,pin);
    }

    public static String formSessionFolderPath_localCall(String testCode, String pin, String localCall)
    {
        // Joined with "/" under the sessions directory, so the same three values always map to the
        // same folder.
        return String.format("%s/%s", FileStructure.getInstance().getMDTVarSessionsDirectory(), formSessionFolderName_localCall(testCode, pin, localCall));
    }

    /**
     * Always returns true; outcomes are only logged. fileName is relative to the response store
     * folder, and the clear file ends up deleted in every branch except two: when encryption for
     * responses is off, and when the session folder is missing and the file is one of two named
     * audio files.
     */
    public boolean finalizeResponseMoveForUpload(String fileName) throws IOException {

        Logger.log(Logger.info, "finalizeResponseMoveForUpload: {}", fileName);

        String clearResponseFilePath = responsesStoreFolder+"/"+fileName;

        String sessionForUploadFilePath = sessionDirectory+"/"+fileName;

        // Stays 0 if hashing fails, so the upload name then ends in ".0".
        int crc16 = 0;
		if(FileMgr.isFolder(sessionDirectory)) {
            try {
                crc16 = CRC.CRC16WithFile(clearResponseFilePath);
            } catch (IOException e) {
                Logger.log(Logger.error, "Error calculating crc16 for file {}", fileName, e);
            }
            // The CRC is appended as a decimal suffix, for example "3.7.xml" with CRC 4660 becomes
            // "3.7.xml.4660". The same name is used in both the store folder and the session
            // folder.
            String encryptedFileName = String.format(Locale.US, "%s.%d", FileMgr.getLastPathComponent(clearResponseFilePath), crc16);
			String encryptedResponseFilePath = responsesStoreFolder+"/"+encryptedFileName;
			String sessionUploadFilePath = sessionDirectory + "/" + encryptedFileName;
			Logger.log(Logger.debug, "clear response filepath:{} encrypted response file path:{} " +
                            "session upload file path:{}  crc16:{}",
					clearResponseFilePath, encryptedResponseFilePath, sessionForUploadFilePath, crc16);

			// increment the number of responses collected
            TestDescriptor td = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(testCode, pin));
            // The count is raised before encryption is tried, so a response that later fails to
            // encrypt is still counted. If the descriptor cannot be opened, the count is not
            // changed.
            if(td!=null){
                int responseCnt = td.getResponseCnt()+1;
                td.setResponseCnt(new NSNumber(responseCnt));
                td.commit();
                td.closeTransaction();
            }

            // check if encryption is enabled
			if(ExecutionDetour.isEncryptionForResponses()) {	
				Logger.log(Logger.debug, "clear response filepath:{} encrypted response filepath:{} session upload filepath:{}",
						clearResponseFilePath, encryptedResponseFilePath, sessionUploadFilePath);
				
				Stopwatch encryptNMoveTimer = new Stopwatch();
				encryptNMoveTimer.start();
				// The final 3 is the attempt count that the failure log reports. On success, the
				// encrypted file ends up in the session folder.
				if(CryptorMgr.encryptAndMoveFile(clearResponseFilePath, encryptedResponseFilePath, sessionUploadFilePath, 3)){
					encryptNMoveTimer.stop();
					Logger.log(Logger.debug, "CRYPT: response file {} encrypted in {} and moved for upload to:{}", 
					        FileMgr.getLastPathComponent(clearResponseFilePath), encryptNMoveTimer.getRuntimeInString(),
					        sessionUploadFilePath);
					// Remove the clear text file
                    FileMgr.rmFile(clearResponseFilePath);
					Logger.log(Logger.debug, "clear response file:{} removed", clearResponseFilePath);
				} else {
					encryptNMoveTimer.stop();
					Logger.log(Logger.error, "response file {} could not be encrypted/moved after {} attempts ... giving up",
							clearResponseFilePath, 3);
					// delete the response file
					Logger.log(Logger.warn, "removing clear file:{}", clearResponseFilePath);
					// The clear file is deleted even when encryption fails, so that response is
					// not kept anywhere.
					FileMgr.rmFile(clearResponseFilePath);
				}
			} else {
				// In this branch the clear file stays in the store folder and nothing is moved
				// into the session folder.
				Logger.log(Logger.error, "don't know what to do - encryption not enabled for responses");
			}
		} else {
            Logger.log(Logger.error, "Session Folder does not exist {} for response file {}",sessionDirectory, fileName);
            // These two response files are kept when the session folder is missing; every other
            // file is deleted.
            if(!fileName.equalsIgnoreCase("8.5020.au") &&
                !fileName.equalsIgnoreCase("8.5021.au")) {
                Logger.log(Logger.debug, "session directory:{} for pin:{} does not exist ... deleting response {}",sessionDirectory, pin, fileName);
                FileMgr.rmFile(clearResponseFilePath);
            }
        }
        return true;
    }

    // This is done when the test finishes
    public boolean finalizeTest() {
        // Computed before the folder check and obtained from the current test, with the completed
        // state name passed in.
        String finalTestCallState = TestMgr.getInstance().getCurrentTest().getEffectiveCallState(TestMgr.getCallStateCompletedName());
        // Without a session folder, nothing is written, released, queued or sent, yet the method
        // still returns true.
        if(FileMgr.isFolder(sessionDirectory)) {

            TestDescriptor td = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(testCode, pin));
            if(td!=null){
                td.setCallState(finalTestCallState);
                NSDate tmpT = new NSDate(new Date());
                td.setEndDate(tmpT);
                td.commit();
                td.closeTransaction();
                Logger.log(Logger.info, "Session finalizeTest. TestDescriptor={}", td);
            }

            // Queue resources are released for the current test's path, not for this session's
            // test code and pin.
            TestMgr.getInstance().currentExecutionQueue.releaseUniqueueResources(TestMgr.getInstance().getCurrentTest().getTestPath());
            Logger.log(Logger.debug, "set call status to:{} in test descriptor", finalTestCallState);
            // set the highest priority upload job for the session responses
            Logger.log(Logger.info, "finalizing test ... set call state to :{} and setting high-priority upload task", finalTestCallState);

            // A cancelled test still gets its descriptor updated and its resources released, but
            // no upload task and no finished notification.
            if(!TestMgr.getInstance().getCurrentTest().isCancelled()) {
                QueueTask highPrioUploadTask =
                        new QueueTask("upload-session-responses-task",
                                QueueTask.MDTQueueTask_Type.ResponseUpload,
                                QueueTask.MDTQueueTask_Command.UploadSessionResponses,
                                QueueTask.MDTQueueTask_Priority.MAX,
                                Session.formSessionFolderName_localCall(testCode, pin, localCall));
                QueueTask queuedTask = NetworkMgr.getInstance().getUploadMgr().getUploadTaskQueue().enqueue(highPrioUploadTask);
                // Getting the very same task object back from enqueue is treated as rejection; a
                // null or different result is logged as scheduled.
                if (queuedTask != null && queuedTask == highPrioUploadTask) {
                    Logger.log(Logger.warn, "high-priority task for session id:{} rejected", Session.formSessionFolderName_localCall(testCode, pin, localCall));
                } else {
                    Logger.log(Logger.debug, "high-priority task for uploading session:{} scheduled", Session.formSessionFolderName_localCall(testCode, pin, localCall));
                }
                // send the FINISHED state notification for this test
                NetworkMgr.getInstance().getTestStateUpdateMgr().sendFinishedStateNotification(testCode, pin, "");
                Logger.log(Logger.info, "sending FINISHED state update notification");
            }

        } else {
            Logger.log(Logger.debug, "finalizing test ... no action taken as local call folder does not exist");
        }         
        return true;
    }

    public List getResponses() {
        return responses;
    }

    public String getResponsesStoreFolder() {
        return responsesStoreFolder;
    }

    public String getSessionDirectory() {
		return sessionDirectory;
	}

	public String getStatus() {
        return status;
    }

    /**
     * Substitutes the current time for a missing date, so such a date records when the response
     * was written.
     */
    public Date returnNonNullDate(Date date) {
        if (date == null) {
            return new Date();
        } else
            return date;
    }

    public void setResponses(List responses) {
        this.responses = responses;
    }

    public void setStatus(String status) {
        this.status=status;
    }

    /**
     * Returns true only when the folder was created by this call. An existing folder also returns
     * false, even though the session proceeds. The read-only descriptor copy is used only for
     * logging.
     */
    public boolean startSession(String masterCall) {

    	this.masterCall=masterCall;
		// create the session folder
    	boolean madeSession=false;
    	if (!FileMgr.isFolder(sessionDirectory)) {

    		madeSession = FileMgr.mkdirWithPath(sessionDirectory, true);
    		if (!madeSession) {
    			Logger.log(Logger.error, "error creating session director:{}", sessionDirectory);
    			return false;
    		} else {
    			Logger.log(Logger.info, "session folder:{} created", sessionDirectory);
    		}
    	} else {
			Logger.log(Logger.warn, "session folder:{} exists, proceeding ...", sessionDirectory);
		}

        TestDescriptor td = TestDescriptor.getReadOnlyCopy(TestMgr.getTestPath(testCode, pin));
        if(td!=null){
            Logger.log(Logger.info, "Session startSession. TestDescriptor={}", td);
        }

    	return madeSession;
    }

    // Write response function
    // records the response in the test descriptor; non-audio responses are written to the response folder and finalized for upload
    public void writeResponse(Response response) throws IOException {
    	// File names are "group.item" plus a type suffix: audio uses its own extension, plain text
    	// ".txt" and anything else ".xml". For example, a text response with group 3 and item 7
    	// becomes "3.7.txt".
    	String outputFileName;
		if (response instanceof AudioResponse) {
            AudioResponse audioResponse = ((AudioResponse) response);
            outputFileName = String.format(Locale.US,"%d.%d.%s", response.getGroupId().intValue(), response.getItemId().intValue(), audioResponse.getAudioExtension());
        } else if (response instanceof  PlainTextResponse) {
            outputFileName = String.format(Locale.US,"%d.%d.txt", response.getGroupId().intValue(), response.getItemId().intValue());
		} else {
            outputFileName = String.format(Locale.US,"%d.%d.xml", response.getGroupId().intValue(), response.getItemId().intValue());
		}

        TestDescriptor td = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(testCode, pin));
        if(td!=null){
            // Update response list in descriptor
            NSDictionary rspMap = td.getResponses();
            // A two-element [start, end] date array keyed by file name. Writing the same group and
            // item again replaces the earlier entry.
            NSArray rspRec = new NSArray(2);
            rspRec.setValue(0, new NSDate(returnNonNullDate(response.getStartDate())));
            rspRec.setValue(1, new NSDate(returnNonNullDate(response.getEndDate())));
            rspMap.put(outputFileName, rspRec);
            td.setResponses(rspMap);
            td.commit();
            td.closeTransaction();
        }

		// Audio responses do not get a file written here; only the other responses are written and finalized
		if(!(response instanceof AudioResponse)) {
            String responseFilePath = responsesStoreFolder + "/" + outputFileName;
            // Both .txt and .xml files get the output of toXML. Any IOException from finalizing
            // propagates to the caller.
            FileMgr.writeStringToFile(response.toXML(), new File(responseFilePath));
            Logger.log(Logger.debug, "Writing xml/txt file for {}", outputFileName);
            finalizeResponseMoveForUpload(outputFileName);
		} else {
            Logger.log(Logger.debug, "audio response no need to write the xml");
        }
    }
}
