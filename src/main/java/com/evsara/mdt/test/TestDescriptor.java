/*
 * Keeps the state of one test run in a property-list file named descriptor.plist inside the test's
 * directory. Values are read and written as plist objects (strings, NSNumber, NSDate and a
 * responses NSDictionary) through the inherited PFileUtility helpers. A static defaults map seeds
 * new descriptors, and loadDescriptor reads existing files. Read-only copies are loaded fresh on
 * every call, while exclusive transactions share one cached instance per file path in a static
 * table guarded by classLock. Each instance also has its own lock, which the caller holds from
 * openForExclusiveTransaction until a closeTransaction method. Setters save at once on
 * non-transactional instances and leave saving to commit on transactional ones.
 */
package com.evsara.mdt.test;

import android.text.TextUtils;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.PFileUtility;
import com.evsara.mdt.vrm.session.VRMSessionState;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

public class TestDescriptor extends PFileUtility
{
	/**
	 * Life-cycle marker for an instance; openForExclusiveTransaction refuses to hand out a cached
	 * descriptor once it reaches BackingFileDeleted.
	 */
	static enum TEST_DESCRIPTOR_STATE
	{
		/**
		 * The numeric values are only exposed through getValue; nothing here compares them.
		 */
		Active(0), BackingFileDeleted(128);

		private int value;

		private TEST_DESCRIPTOR_STATE(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return this.value;
		}

	};

	private static final String TEST_DESCRIPTOR_currentItemIndex_KEY = "currentItemIndex";
	private static final String TEST_DESCRIPTOR_currentQuestionIndex_KEY = "currentQuestionIndex";

	private static final String TEST_DESCRIPTOR_currentSectionIndex_KEY = "sectionIndex";

	/**
	 * Default key/value template shared by every instance created through the public constructor.
	 * Empty strings act as the defaults for ids, dates, call state and the section and queue
	 * indexes, which is why several getters check for an empty string or catch a failed cast.
	 */
	private static HashMap<String, Object> data;
	private static final String TEST_DESCRIPTOR_endDate_KEY = "endDate";
	private static final String TEST_DESCRIPTOR_callState_KEY = "callState";
	private static final String TEST_DESCRIPTOR_executionQueueIndex_KEY = "executionQueueIndex";

	private static final String TEST_DESCRIPTOR_isScoreVisible_KEY = "isScoreVisible";
	private static final String TEST_DESCRIPTOR_maxInterruptionCount_KEY = "maxInterruptionCount";
	private static final String TEST_DESCRIPTOR_maxInterruptionTimeInSec_KEY = "maxInterruptionTimeInSec";
	private static final String TEST_DESCRIPTOR_interruptionTimeInSec_KEY = "interruptionTimeInSec";
	private static final String TEST_DESCRIPTOR_interruptionCount_KEY = "interruptionCount";
	private static final String TEST_DESCRIPTOR_maxTestCrashResumeTimeInSec_KEY = "maxTestCrashResumeTimeInSec";
	private static final String TEST_DESCRIPTOR_isPostSectionReached = "isPostSectionReached";
	private static final String TEST_DESCRIPTOR_isFirstTimeAirplaneWifiScreen = "isFirstTimeAirplaneWifiScreen";
	private static final String TEST_DESCRIPTOR_masterCallId_KEY = "masterCallId";
	private static final String TEST_DESCRIPTOR_lastPauseDate_KEY = "lastPauseDate";

	// VRM keys
	private static final String TEST_DESCRIPTOR_vrmSessionKey_KEY = "vrmSessionKey";
	private static final String TEST_DESCRIPTOR_vrmSequenceNumber_KEY = "vrmSequenceNumber";
	private static final String TEST_DESCRIPTOR_vrmCapturedFramesCnt_KEY = "vrmCapturedFramesCnt";
	private static final String TEST_DESCRIPTOR_vrmSubmittedFramesCnt_KEY = "vrmSubmittedFramesCnt";
	private static final String TEST_DESCRIPTOR_vrmSessionState_KEY = "vrmSessionState";
	private static final String TEST_DESCRIPTOR_vrmIsEnabled_KEY = "vrmIsEnabled";
	private static final String TEST_DESCRIPTOR_responses_KEY = "responses";
	private static final String TEST_DESCRIPTOR_localCallId_KEY = "localCallId";

	private static final String TEST_DESCRIPTOR_fileName = "descriptor.plist";
	private static final String TEST_DESCRIPTOR_numberOfQuestions_KEY = "numberOfQuestions";
	private static final String TEST_DESCRIPTOR_pin_KEY = "pin";
	private static final String TEST_DESCRIPTOR_responseCnt_KEY = "responseCnt";
	private static final String TEST_DESCRIPTOR_startDate_KEY = "startDate";
	private static final String TEST_DESCRIPTOR_telServer_KEY = "telserver";
	private static final String TEST_DESCRIPTOR_testCode_KEY = "testCode";
	private static final String TEST_DESCRIPTOR_testID_KEY = "testID";
	private static final String TEST_DESCRIPTOR_uploadCompletedDate_KEY = "uploadCompletedDate";
	private static final String TEST_DESCRIPTOR_uploadedResponseCnt_KEY = "uploadedResponseCnt";

	/**
	 * Guards transactionalTestDescriptorList and the check-then-insert in
	 * openForExclusiveTransaction. It is a ReentrantLock, so a thread that already took it through
	 * lockTestDescriptor can still call getReadOnlyCopy or openForExclusiveTransaction without
	 * deadlocking itself.
	 */
	private static Lock classLock;
	/**
	 * Maps a full descriptor file path to the single shared instance handed out for exclusive
	 * transactions. Entries are added only in openForExclusiveTransaction and removed only by
	 * closeTransactionDeleteBackingFile and closeTransactionReleaseDescriptor.
	 */
	private static HashMap<String, TestDescriptor> transactionalTestDescriptorList;

	private TEST_DESCRIPTOR_STATE status;
	/**
	 * When true, setters skip their immediate save and changes reach the file only through commit.
	 */
	private boolean isTransactional;
	/**
	 * Per-instance lock held by the transaction owner. Because the table shares one instance per
	 * path, this lock serializes every transaction on the same file.
	 */
	private Lock testDescriptorLock;


	static
	{
		data = new HashMap<String, Object>();

		data.put(TEST_DESCRIPTOR_testID_KEY, "");
		data.put(TEST_DESCRIPTOR_pin_KEY, "");
		data.put(TEST_DESCRIPTOR_testCode_KEY, "");
		data.put(TEST_DESCRIPTOR_localCallId_KEY, "");
		data.put(TEST_DESCRIPTOR_masterCallId_KEY, "");
		data.put(TEST_DESCRIPTOR_telServer_KEY, "");
		data.put(TEST_DESCRIPTOR_callState_KEY, "");
		data.put(TEST_DESCRIPTOR_responseCnt_KEY, 0);
		data.put(TEST_DESCRIPTOR_uploadedResponseCnt_KEY, 0);
		data.put(TEST_DESCRIPTOR_numberOfQuestions_KEY, 0);
		// Section index, execution queue index and the dates start as empty strings rather than
		// numbers or dates. The matching getters handle that case.
		data.put(TEST_DESCRIPTOR_currentSectionIndex_KEY, "");
		data.put(TEST_DESCRIPTOR_startDate_KEY, "");
		data.put(TEST_DESCRIPTOR_endDate_KEY, "");
		data.put(TEST_DESCRIPTOR_lastPauseDate_KEY, "");
		data.put(TEST_DESCRIPTOR_uploadCompletedDate_KEY, "");
		data.put(TEST_DESCRIPTOR_responses_KEY,
				new HashMap<String, Object>());

		data.put(TEST_DESCRIPTOR_executionQueueIndex_KEY, "");

		data.put(TEST_DESCRIPTOR_isScoreVisible_KEY, false);
		data.put(TEST_DESCRIPTOR_maxInterruptionCount_KEY, 10);

		data.put(TEST_DESCRIPTOR_maxInterruptionTimeInSec_KEY, 300); // 300 secs -> 5 minutes

		data.put(TEST_DESCRIPTOR_interruptionTimeInSec_KEY, 0);
		data.put(TEST_DESCRIPTOR_interruptionCount_KEY, 0);
		// Stored as given; nothing in this class reads this value except its getter.
		data.put(TEST_DESCRIPTOR_maxTestCrashResumeTimeInSec_KEY, -1);

		data.put(TEST_DESCRIPTOR_isPostSectionReached, false);
		data.put(TEST_DESCRIPTOR_isFirstTimeAirplaneWifiScreen, false); // boolean: If Airplane and WiFi settings screen
																																		// is shown the first time or not.

		data.put(TEST_DESCRIPTOR_vrmSessionKey_KEY, "");
		data.put(TEST_DESCRIPTOR_vrmSequenceNumber_KEY, 0);
		data.put(TEST_DESCRIPTOR_vrmSubmittedFramesCnt_KEY, 0);
		data.put(TEST_DESCRIPTOR_vrmCapturedFramesCnt_KEY, 0);
		// Stored as the enum name so that getVRMSessionState can turn it back with valueOf.
		data.put(TEST_DESCRIPTOR_vrmSessionState_KEY, VRMSessionState.NONE.name());
		data.put(TEST_DESCRIPTOR_vrmIsEnabled_KEY, false);

		classLock = new ReentrantLock();
		transactionalTestDescriptorList = new HashMap<String, TestDescriptor>();
	}

	/**
	 * Creates a descriptor for a new test directory from the shared defaults map, targeting
	 * currentLocation/descriptor.plist. It starts non-transactional, so every setter writes the
	 * file immediately.
	 */
	public TestDescriptor(String currentLocation)
	{
		this.status = TEST_DESCRIPTOR_STATE.Active;
		initializeInstance(TestDescriptor.data, currentLocation + "/" + TestDescriptor.TEST_DESCRIPTOR_fileName);
		this.isTransactional = false;
		this.testDescriptorLock = new ReentrantLock();
	}

	/**
	 * Turns a stored VRM state name back into the enum. An empty or null string gives null. A name
	 * that matches no constant makes valueOf throw IllegalArgumentException.
	 */
	private VRMSessionState convert(String str)
	{
		if (!TextUtils.isEmpty(str))
		{
			return VRMSessionState.valueOf(str);
		}
		else
		{
			return null;
		}
	}

	public static boolean exists(String location)
	{
		return FileMgr.fileExists(location + "/" + TEST_DESCRIPTOR_fileName);
	}

	public static String getFilename()
	{
		return TEST_DESCRIPTOR_fileName;
	}

	/**
	 * Loads a fresh, untracked instance from disk under classLock, so it cannot interleave with
	 * table updates. A file of size 0 or 1 is treated as absent and yields null. The copy is not
	 * in the table and is not transactional, so any setter called on it saves straight to the file
	 * without taking the descriptor lock.
	 */
	public static TestDescriptor getReadOnlyCopy(String testDirectory)
	{
		try
		{
			classLock.lock();
			String filepath = testDirectory + "/" + TEST_DESCRIPTOR_fileName;
			if (FileMgr.fileExists(filepath)
					&& FileMgr.getFileSize(filepath) > 1)
			{
				return loadDescriptor(testDirectory);
			}
			return null;
		}
		finally
		{
			classLock.unlock();
		}
	}

	/**
	 * @description This method return the start time of a test.
	 * @param testId
	 *          String Test's Id i.e. Test's Pin.
	 * @param testCode
	 *          String Test's Code
	 * @return Date Returns start time of a test
	 */
	public static Date getStartTime(String testId, String testCode)
	{
		// A read-only copy is enough here because only the start date is read.
		TestDescriptor testDescriptor = TestDescriptor
				.getReadOnlyCopy(TestMgr.getTestPath(testId, testCode));

		// Falls back to the current time when there is no descriptor, no start date, or no Date
		// inside it.
		Date startTime = new Date();

		if (testDescriptor != null)
		{
			NSDate startDate = testDescriptor.getStartDate();
			if (startDate != null)
			{
				if (startDate.getDate() != null)
				{
					startTime = startDate.getDate();
				}
			}
		}
		return startTime;
	}

	/**
	 * Reads an existing file through getInstance rather than seeding from the defaults map. The
	 * private constructor leaves every field unset, so status, the transactional flag and a new
	 * lock must be assigned here before the instance is used.
	 */
	private static TestDescriptor loadDescriptor(String testDirectory)
	{
		String filepath = testDirectory + "/" + TEST_DESCRIPTOR_fileName;
		TestDescriptor descriptor = new TestDescriptor();
		descriptor.getInstance(filepath);
		descriptor.status = TEST_DESCRIPTOR_STATE.Active;
		descriptor.isTransactional = false;
		descriptor.testDescriptorLock = new ReentrantLock();
		return descriptor;
	}

	public static void lockTestDescriptor()
	{
		classLock.lock();
	}

	/**
	 * Returns the shared instance for the path with its lock held by the caller, or null if the
	 * file is missing or too small, or if the instance's backing file was deleted. The table
	 * lookup and insert happen under classLock, but the descriptor lock is taken only after
	 * classLock is released. The close methods take classLock while the owner still holds the
	 * descriptor lock, so waiting on that lock while holding classLock could deadlock.
	 */
	public static TestDescriptor openForExclusiveTransaction(
			String testDirectory)
	{
		String filepath = testDirectory + "/" + TEST_DESCRIPTOR_fileName;
		TestDescriptor descriptor = null;
		try
		{
			classLock.lock();
			descriptor = TestDescriptor.transactionalTestDescriptorList
					.get(filepath);
			if (descriptor == null)
			{
				File file = new File(filepath);
				if (file.exists() && FileMgr.getFileSize(filepath) > 1)
				{
					// The first opener loads the file and registers the instance; later openers
					// get the same object and therefore see its uncommitted in-memory changes.
					descriptor = loadDescriptor(testDirectory);
					descriptor.isTransactional = true;
					TestDescriptor.transactionalTestDescriptorList
							.put(filepath, descriptor);
					Logger.log(Logger.debug, "test descriptor:{} loaded",
							filepath);
				}
				else
				{
					return null;
				}
			}
			else
			{
				Logger.log(Logger.debug,
						"test descriptor:{} found in table", filepath);
			}

			// A descriptor whose backing file has been deleted is not handed out
			if (descriptor.getStatus() == TEST_DESCRIPTOR_STATE.BackingFileDeleted)
			{
				Logger.log(Logger.warn,
						"test descriptor backing file:{}, returning nil descriptor",
						filepath);
				descriptor = null;
			}

		}
		finally
		{
			classLock.unlock();
		}
		if (descriptor != null)
		{
			// This may block until the current holder closes.
			descriptor.lock();
			// While this thread waited, the owner may have released the entry or deleted the file.
			// It checks under classLock that the table still maps the path to this very object.
			boolean isCurrent;
			classLock.lock();
			try
			{
				isCurrent = TestDescriptor.transactionalTestDescriptorList
						.get(filepath) == descriptor;
			}
			finally
			{
				classLock.unlock();
			}
			if (!isCurrent)
			{
				// Released or deleted while waiting, so open again from the table or the file
				descriptor.unlock();
				// Retries from scratch: the new call either finds a newer instance in the table,
				// loads the file again, or returns null if the file is gone.
				return openForExclusiveTransaction(testDirectory);
			}
			Logger.log(Logger.debug,
					"test descriptor:{} opened for exclusive transaction (locked)",
					filepath);
		}
		return descriptor;
	}

	/*
	 * @description This method deletes the descriptor file in the given location.
	 * @param location String Location of descriptor
	 */
	public static boolean remove(String location)
	{
		// Returns false without touching the file system beyond the existence check when no
		// descriptor file is present. Otherwise the result of the file removal is returned.
		if (!exists(location))
			return false;

		else
			return FileMgr.rmFile(location + "/" + TEST_DESCRIPTOR_fileName);
	}

	public static void unlockTestDescriptor()
	{
		classLock.unlock();
	}

	/**
	 * Ends a transaction but keeps the instance in the table, so the next
	 * openForExclusiveTransaction on the same path gets this cached object back. The caller must
	 * hold the descriptor lock, because ReentrantLock.unlock throws IllegalMonitorStateException
	 * otherwise. Uncommitted changes are not saved here, and true is returned even when the table
	 * has no entry.
	 */
	public boolean closeTransaction()
	{
		TestDescriptor descriptor = transactionalTestDescriptorList
				.get(super.getPlistFilepath());
		if (descriptor == null)
		{
			Logger.log(Logger.warn,
					"test descriptor:{} does not exist in table",
					super.getPlistFilepath());
		}
		unlock();
		Logger.log(Logger.debug,
				"test descriptor:{} unlocked on close", super.getPlistFilepath());
		return true;
	}

	/**
	 * Deletes the file, marks this instance BackingFileDeleted and drops it from the table, all
	 * under classLock. Threads still waiting in openForExclusiveTransaction then fail their table
	 * check and retry, and they find no file. The descriptor lock is released in both branches, so
	 * the caller must own it.
	 */
	public boolean closeTransactionDeleteBackingFile()
	{
		try
		{
			classLock.lock();
			TestDescriptor descriptor = TestDescriptor.transactionalTestDescriptorList
					.get(super.getPlistFilepath());
			if (descriptor == null)
			{
				unlock();
				Logger.log(Logger.error,
						"test descriptor:{} does not exist in table, cannot delete the backing file",
						super.getPlistFilepath());
				return false;
			}
			else
			{
				super.deleteBackingFile();
				this.status = TEST_DESCRIPTOR_STATE.BackingFileDeleted;
				TestDescriptor.transactionalTestDescriptorList
						.remove(super.getPlistFilepath());
				unlock();
				Logger.log(Logger.debug,
						"test descriptor:{} unlocked on close, backing pfile deleted",
						super.getPlistFilepath());
			}

		}
		finally
		{
			classLock.unlock();
		}
		return true;
	}

	/**
	 * Drops the instance from the table without deleting the file, so the next opener reloads it
	 * from disk. Changes that were not committed are lost for later openers. The caller must hold
	 * the descriptor lock, and it is released on both paths.
	 */
	public boolean closeTransactionReleaseDescriptor()
	{
		classLock.lock();
		try
		{
			TestDescriptor descriptor = TestDescriptor.transactionalTestDescriptorList
					.get(super.getPlistFilepath());
			if (descriptor == null)
			{
				unlock();
				Logger.log(Logger.error,
						"test descriptor:{} does not exist in table, cannot release the descriptor from the table",
						super.getPlistFilepath());
				return false;
			}
			else
			{
				TestDescriptor.transactionalTestDescriptorList
						.remove(super.getPlistFilepath());
				unlock();
				Logger.log(Logger.debug,
						"test descriptor:{} unlocked on close, descriptor removed (released) from the table",
						super.getPlistFilepath());
			}
		}
		finally
		{
			classLock.unlock();
		}
		return true;
	}

	/**
	 * Saves the in-memory values to the file. A missing table entry is only logged, and the save
	 * still runs and true is returned.
	 */
	public boolean commit()
	{
		TestDescriptor descriptor = TestDescriptor.transactionalTestDescriptorList
				.get(getPlistFilepath());
		if (descriptor == null)
			Logger.log(Logger.error,
					"test descriptor:{} does not exist in table", getPlistFilepath());
		save();
		Logger.log(Logger.debug, "changes committed test descriptor:{}",
				getPlistFilepath());
		return true;
	}

	public String getCallState()
	{
		return (getPlistStringValueForKey(TEST_DESCRIPTOR_callState_KEY));
	}

	/**
	 * While the index still holds its empty-string default, this returns 0. Otherwise the stored
	 * value is cast to NSNumber, which throws ClassCastException for any other non-number value.
	 */
	public int getCurrentSectionIndex()
	{
		NSNumber countValue = getPlistValueForKey(
				TEST_DESCRIPTOR_currentSectionIndex_KEY).toString()
				.equals("")
						? new NSNumber(0)
						: (NSNumber) getPlistValueForKey(
								TEST_DESCRIPTOR_currentSectionIndex_KEY);
		return countValue.intValue();
	}

	/**
	 * @description This method returns the test end time
	 * @return NSDate
	 */
	public NSDate getEndDate()
	{
		// When the stored value is not an NSDate, such as the empty-string default, the cast fails
		// and null is returned instead of an exception.
		NSDate test_end_date;
		try
		{
			test_end_date = (NSDate) getPlistValueForKey(
					TEST_DESCRIPTOR_endDate_KEY);
		}
		catch (Exception e)
		{
			return null;
		}
		return (test_end_date);
	}

	public long getEndDateEpochTime()
	{
		// Unlike getEndDate there is no catch here, so the end date must already be set to an
		// NSDate. The result is milliseconds since the epoch.
		NSDate date = (NSDate) getPlistValueForKey(
				TEST_DESCRIPTOR_endDate_KEY);

		return date.getDate().getTime();
	}

	public int getExecutionQueueIndex()
	{
		// Returns 0 while the index holds its empty-string default, and reads it as an NSNumber
		// otherwise.
		if (getPlistStringValueForKey(TEST_DESCRIPTOR_executionQueueIndex_KEY)
				.equals("")) return 0;

		NSNumber index = (NSNumber) getPlistValueForKey(
				TEST_DESCRIPTOR_executionQueueIndex_KEY);
		return (index.intValue());
	}

	public String getFilePath()
	{
		return (super.getPlistFilepath());
	}

	/**
	 * This getter, like the interruption, maximum, count and flag getters below, casts without a
	 * null or type check. Each relies on the value being seeded as a number or boolean by the
	 * defaults map or an earlier setter.
	 */
	public int getInterruptionCount()
	{
		NSNumber interruption_count = (NSNumber) getPlistValueForKey(
				TEST_DESCRIPTOR_interruptionCount_KEY);
		return (interruption_count.intValue());
	}

	public int getInterruptionTimeInSec()
	{
		NSNumber interruption_time =

				(NSNumber) getPlistValueForKey(
						TEST_DESCRIPTOR_interruptionTimeInSec_KEY);
		return (interruption_time.intValue());
	}

	public boolean getIsFirstTimeAirplaneWifiScreen()
	{
		NSNumber isFirstTimeAirplaneWifiScreen = (NSNumber) getPlistValueForKey(
				TEST_DESCRIPTOR_isFirstTimeAirplaneWifiScreen);
		return (isFirstTimeAirplaneWifiScreen.boolValue());
	}

	public boolean getIsPostSectionReached()
	{
		NSNumber is_post_section_reached = (NSNumber) getPlistValueForKey(
				TEST_DESCRIPTOR_isPostSectionReached);
		return (is_post_section_reached.boolValue());
	}

	/**
	 * @description This method returns the last time when a test was paused
	 * @return NSDate
	 */
	public NSDate getLastPauseDate()
	{
		// Returns null when no pause has been recorded, because the default is not an NSDate. The
		// interruption-time methods treat that as zero elapsed time.
		NSDate last_pause_time = null;
		try
		{
			last_pause_time = (NSDate) getPlistValueForKey(
					TEST_DESCRIPTOR_lastPauseDate_KEY);
		}
		catch (Exception e)
		{
			return null;
		}
		return (last_pause_time);
	}

	public String getLocalCallId()
	{
		return getPlistStringValueForKey(TEST_DESCRIPTOR_localCallId_KEY);
	}

	public String getMasterCallId()
	{
		return (getPlistStringValueForKey(TEST_DESCRIPTOR_masterCallId_KEY));
	}

	public int getMaxInterruptionCount()
	{
		NSNumber max_interruption =

				(NSNumber) getPlistValueForKey(
						TEST_DESCRIPTOR_maxInterruptionCount_KEY);
		return (max_interruption.intValue());
	}

	public int getMaxInterruptionTimeInSec()
	{
		NSNumber max_interruption_time =

				(NSNumber) getPlistValueForKey(
						TEST_DESCRIPTOR_maxInterruptionTimeInSec_KEY);
		return (max_interruption_time.intValue());
	}

	public int getMaxTestCrashResumeTimeInSec()
	{
		NSNumber max_test_crash_resume =

				(NSNumber) getPlistValueForKey(
						TEST_DESCRIPTOR_maxTestCrashResumeTimeInSec_KEY);
		return (max_test_crash_resume.intValue());
	}

	public int getNumberOfQuestions()
	{
		NSNumber noOfQuestions = (NSNumber) getPlistValueForKey(
				TEST_DESCRIPTOR_numberOfQuestions_KEY);
		return (noOfQuestions.intValue());
	}

	public String getPin()
	{
		return (getPlistStringValueForKey(TEST_DESCRIPTOR_pin_KEY));
	}

	public int getResponseCnt()
	{
		NSNumber responseCnt = (NSNumber) getPlistValueForKey(
				TEST_DESCRIPTOR_responseCnt_KEY);
		return (responseCnt.intValue());
	}

	/**
	 * @return NSDictionary
	 */
	public NSDictionary getResponses()
	{
		// Returns the stored dictionary object itself as the inherited lookup hands it back.
		// Changes made to it are written only if setResponses or a save follows.
		NSDictionary responses = (NSDictionary) getPlistValueForKey(
				TEST_DESCRIPTOR_responses_KEY);
		return (responses);
	}

	/**
	 * @description This method returns the test start time
	 * @return NSDate
	 */
	public NSDate getStartDate()
	{
		NSDate test_start_date;
		try
		{
			test_start_date = (NSDate) getPlistValueForKey(
					TEST_DESCRIPTOR_startDate_KEY);
		}
		catch (Exception e)
		{
			return null;
		}
		return (test_start_date);
	}

	/**
	 * Like getEndDateEpochTime, this has no fallback, so the start date must already be set to an
	 * NSDate.
	 */
	public long getStartDateEpochTime()
	{
		NSDate date = (NSDate) getPlistValueForKey(
				TEST_DESCRIPTOR_startDate_KEY);

		return date.getDate().getTime();
	}

	public TEST_DESCRIPTOR_STATE getStatus()
	{
		return this.status;
	}

	public String getTelServer()
	{
		return (getPlistStringValueForKey(TEST_DESCRIPTOR_telServer_KEY));
	}

	/**
	 * @description This method returns test's code.
	 * @return String
	 */
	public String getTestCode()
	{
		return (getPlistStringValueForKey(TEST_DESCRIPTOR_testCode_KEY));
	}

	public String getTestID()
	{
		return (getPlistStringValueForKey(TEST_DESCRIPTOR_testID_KEY));
	}

	/**
	 * @description This method returns the time when test's response is completely
	 *              uploaded
	 * @return NSDate
	 */
	public NSDate getUploadCompletedDate()
	{
		NSDate test_completed_upload_time;
		try
		{
			test_completed_upload_time = (NSDate) getPlistValueForKey(
					TEST_DESCRIPTOR_uploadCompletedDate_KEY);
		}
		catch (Exception e)
		{
			return null;
		}
		return (test_completed_upload_time);
	}

	/**
	 * Counts items to upload and items already uploaded, including VRM frames when VRM is on, plus
	 * one item for test finalization and one for VRM session finalization. For example, with 5
	 * responses and 3 uploaded, VRM on with 10 captured and 8 submitted frames, call state
	 * FINALIZED and the VRM session not finalized, the result is 5+10+1+1 = 17 items, 3+8+1 = 12
	 * uploaded, and finalized is true.
	 */
	public UploadStats getUploadStats()
	{
		boolean VRMEnabled = getVRMEnabled();

		int responseCount = getResponseCnt();

		int uploadedResponseCount = getUploadedResponseCnt();

		if (VRMEnabled)
		{
			responseCount += getVRMCapturedFramesCnt();
			uploadedResponseCount += getVRMSubmittedFramesCnt();
		}

		boolean isFinalized = isTestFinalized();

		// the test finalization always counts as one item
		responseCount++;

		if (isFinalized)
		{
			uploadedResponseCount++;
		}

		if (VRMEnabled)
		{
			// the VRM session finalization always counts as one item
			responseCount++;

			if (isVRMSessionFinalized())
			{
				uploadedResponseCount++;
			}
		}

		return new UploadStats(responseCount, uploadedResponseCount,
				isFinalized);
	}

	public int getUploadedResponseCnt()
	{
		NSNumber uploadedResponseCnt = (NSNumber) getPlistValueForKey(
				TEST_DESCRIPTOR_uploadedResponseCnt_KEY);

		return (uploadedResponseCnt.intValue());
	}

	/**
	 * Returns 0 when the lookup yields null, so descriptors without VRM data still give counts.
	 */
	public int getVRMCapturedFramesCnt()
	{
		NSObject VRMCapturedFramesCnt = getPlistValueForKey(
				TEST_DESCRIPTOR_vrmCapturedFramesCnt_KEY);
		return VRMCapturedFramesCnt != null
				? ((NSNumber) VRMCapturedFramesCnt).intValue()
				: 0;
	}

	/**
	 * Treats a missing flag as VRM disabled, which keeps the frame counts out of getUploadStats.
	 */
	public boolean getVRMEnabled()
	{
		NSNumber vrmIsEnabled = (NSNumber) getPlistValueForKey(
				TEST_DESCRIPTOR_vrmIsEnabled_KEY);
		return vrmIsEnabled != null ? vrmIsEnabled.boolValue() : false;
	}

	public int getVRMSequenceNumber()
	{
		NSObject VRMSequenceNumber = getPlistValueForKey(
				TEST_DESCRIPTOR_vrmSequenceNumber_KEY);
		return VRMSequenceNumber != null
				? ((NSNumber) VRMSequenceNumber).intValue()
				: 0;
	}

	public String getVRMSessionKey()
	{
		return getPlistStringValueForKey(TEST_DESCRIPTOR_vrmSessionKey_KEY);
	}

	public VRMSessionState getVRMSessionState()
	{
		return convert(
				getPlistStringValueForKey(TEST_DESCRIPTOR_vrmSessionState_KEY));
	}

	public int getVRMSubmittedFramesCnt()
	{
		NSObject VRMSubmittedFramesCnt = getPlistValueForKey(
				TEST_DESCRIPTOR_vrmSubmittedFramesCnt_KEY);
		return VRMSubmittedFramesCnt != null
				? ((NSNumber) VRMSubmittedFramesCnt).intValue()
				: 0;
	}

	/**
	 * Read-modify-write on the stored count. On a shared transactional instance, the descriptor
	 * lock keeps two callers from losing an increment.
	 */
	public void incrementInterruptionCount()
	{
		// Update the interruption count
		setInterruptionCount(new NSNumber(getInterruptionCount() + 1));
	}

	/**
	 * Adds the whole seconds since the last pause to the stored interruption time. For example, a
	 * last pause at 1000 s and a current time of 1090 s add 90. With no pause date, lastPause
	 * equals now and 0 is added. Calling this twice without resetting the pause date counts the
	 * same span twice.
	 */
	public void incrementInterruptionTime()
	{
		long currentTime = (new Date().getTime() / 1000);

		long lastPause = getLastPauseDate() != null
				? getLastPauseDate().getDate().getTime() / 1000 : currentTime;
		long difference = currentTime - lastPause;

		Logger.log(Logger.error,
				"Incrementing interruption Time by {}, TIN={}", difference,
				this.getPin());

		// Update the interruption time
		setInterruptionTimeInSec(
				new NSNumber(getInterruptionTimeInSec() + difference));

		Logger.log(Logger.error, "New Interruption Time in sec {}, TIN={}",
				getInterruptionTimeInSec(), this.getPin());
	}

	public boolean isScoreVisible()
	{
		NSNumber is_score_visible =

				(NSNumber) getPlistValueForKey(
						TEST_DESCRIPTOR_isScoreVisible_KEY);
		return (is_score_visible.boolValue());
	}

	/**
	 * Only the exact call state string FINALIZED counts as finalized. The empty-string default and
	 * any other value do not.
	 */
	public boolean isTestFinalized()
	{
		String callState = getCallState();

		return "FINALIZED".equals(callState);
	}

	public boolean isTransactional()
	{
		return this.isTransactional;
	}

	public boolean isVRMSessionFinalized()
	{
		VRMSessionState vrmSessionState = getVRMSessionState();

		return VRMSessionState.FINALIZED.equals(vrmSessionState);
	}

	public void lock()
	{
		this.testDescriptorLock.lock();
	}

	/**
	 * Used only by loadDescriptor, which sets every field after reading the file.
	 */
	private TestDescriptor()
	{
	}

	/**
	 * Switches a non-table instance to deferred saving. From then on its setters leave writing to
	 * commit.
	 */
	public void setAsTransactional()
	{
		this.isTransactional = true;
	}

	/**
	 * Every setter below follows this pattern: store the value under its key, then save at once
	 * unless transactional. They return false only when the inherited store reports failure, and
	 * in that case nothing is saved.
	 */
	public boolean setCallState(String currentCallState)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_callState_KEY,
				currentCallState))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}

	}

	public boolean setCurrentSectionIndex(NSNumber sectionNumber)
	{
		if (super.setPlistValueForKey_object(
				TEST_DESCRIPTOR_currentSectionIndex_KEY, sectionNumber))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @description This method sets test's end date
	 * @param date
	 *          NSDate Test's end date
	 * @return boolean
	 */
	public boolean setEndDate(NSDate date)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_endDate_KEY, date))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setExecutionQueueIndex(NSNumber value)
	{
		if (super.setPlistValueForKey_object(
				TEST_DESCRIPTOR_executionQueueIndex_KEY, value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setInterruptionCount(NSNumber value)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_interruptionCount_KEY,
				value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setInterruptionTimeInSec(NSNumber value)
	{
		if (super.setPlistValueForKey_object(
				TEST_DESCRIPTOR_interruptionTimeInSec_KEY, value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setIsFirstTimeAirplaneWifiScreen(boolean frag)
	{
		if (super.setPlistValueForKey_object(
				TEST_DESCRIPTOR_isFirstTimeAirplaneWifiScreen, frag))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setIsPostSectionReached(boolean frag)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_isPostSectionReached,
				frag))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setIsScoreVisible(boolean value)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_isScoreVisible_KEY,
				value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @description This method sets the time when a test was paused last time.
	 * @param date
	 * @return boolean
	 */
	public boolean setLastPauseDate(NSDate date)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_lastPauseDate_KEY,
				date))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setLocalCallId(String string)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_localCallId_KEY,
				new NSString(string)))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A null id is stored as an empty string because the NSString constructor is given the value
	 * directly.
	 */
	public boolean setMasterCallId(String value)
	{
		if (value == null) value = "";

		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_masterCallId_KEY,
				new NSString(value)))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The stored default for this key is 10. Changing it changes the value returned by
	 * getMaxInterruptionCount.
	 */
	public boolean setMaxInterruptionCount_KEY(NSNumber value)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_maxInterruptionCount_KEY,
				value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setMaxInterruptionTimeInSec(NSNumber value)
	{
		if (super.setPlistValueForKey_object(
				TEST_DESCRIPTOR_maxInterruptionTimeInSec_KEY, value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setMaxTestCrashResumeTimeInSec(NSNumber value)
	{
		if (super.setPlistValueForKey_object(
				TEST_DESCRIPTOR_maxTestCrashResumeTimeInSec_KEY, value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setNumberOfQuestions(NSNumber noOfQuestions)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_numberOfQuestions_KEY,
				noOfQuestions))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setPin(String pin)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_pin_KEY, pin))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setResponseCnt(NSNumber responseCount)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_responseCnt_KEY,
				responseCount))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setResponses(NSDictionary responses)
	{
		if (setPlistValueForKey_object(TEST_DESCRIPTOR_responses_KEY, responses))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @description This method sets test's start date
	 * @param date
	 *          NSDate Test's starting date
	 * @return boolean
	 */
	public boolean setStartDate(NSDate date)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_startDate_KEY, date))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setTestCode(String testCode)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_testCode_KEY, testCode))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setTestID(String string)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_testID_KEY, string))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setUploadCompletedDate(NSDate date)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_uploadCompletedDate_KEY,
				date))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setUploadedResponseCnt(NSNumber count)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_uploadedResponseCnt_KEY,
				count))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setVRMCapturedFramesCnt(NSNumber count)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_vrmCapturedFramesCnt_KEY,
				count))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setVRMEnabled(boolean value)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_vrmIsEnabled_KEY, value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setVRMSequenceNumber(NSNumber count)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_vrmSequenceNumber_KEY,
				count))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean setVRMSessionKey(String value)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_vrmSessionKey_KEY, value))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Stores the enum name, the form that convert parses back. A null argument throws
	 * NullPointerException before anything is stored.
	 */
	public boolean setVRMSessionState(VRMSessionState vrmSessionState)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_vrmSessionState_KEY,
				vrmSessionState.name()))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Takes a plain int, unlike the other count setters, which take NSNumber. The inherited store
	 * receives the boxed Integer.
	 */
	public boolean setVRMSubmittedFramesCnt(int count)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_vrmSubmittedFramesCnt_KEY,
				count))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean settelServer(String telSer)
	{
		if (super.setPlistValueForKey_object(TEST_DESCRIPTOR_telServer_KEY,
				new NSString(telSer)))
		{
			if (!this.isTransactional)
			{
				super.save();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		return "TestDescriptor{" + "isTransactional=" + isTransactional + ", dict="
				+ dictionaryToString() + '}';
	}

	/**
	 * Must be called by the thread that holds the descriptor lock. For every lock call, one unlock
	 * is needed, because the lock is reentrant.
	 */
	public void unlock()
	{
		this.testDescriptorLock.unlock();
	}

	/**
	 * Raises the stored interruption time so it at least covers the time since the last pause,
	 * without adding time already recorded. For example, with a pause 100 s ago and 60 s already
	 * stored, the difference is 40 and the total becomes 100. With 120 s stored, the difference is
	 * negative and nothing changes.
	 */
	public void updateIncrementInterruptionTime()
	{
		long currentTime = (new Date().getTime() / 1000);

		long lastPause = getLastPauseDate() != null
				? getLastPauseDate().getDate().getTime() / 1000 : currentTime;
		long difference = (currentTime - lastPause) - getInterruptionTimeInSec();

		Logger.log(Logger.error, "Update interruption Time by {}, TIN={}",
				difference, this.getPin());

		if (difference > 0)
		{
			// A non-transactional instance opens the shared transactional instance for the test
			// path, updates it, commits it and closes it, so the change goes through the
			// descriptor lock. The new total is computed from this instance's own stored value.
			if (!this.isTransactional())
			{
				TestDescriptor updateDescriptor = openForExclusiveTransaction(
						TestMgr.getTestPath(getTestCode(), getPin()));

				if (updateDescriptor != null)
				{
					updateDescriptor.setInterruptionTimeInSec(
							new NSNumber(getInterruptionTimeInSec() + difference));

					// Commit must come before closeTransaction, because closing neither saves nor
					// removes the cached entry, which keeps the new value in memory for the next
					// opener.
					updateDescriptor.commit();
					updateDescriptor.closeTransaction();
					Logger.log(Logger.error,
							"New updated Interruption Time in sec {}, TIN={} (Not locked previously)",
							updateDescriptor.getInterruptionTimeInSec(), this.getPin());

				}
			}
			else
			{

				// Update the interruption time
				setInterruptionTimeInSec(
						new NSNumber(getInterruptionTimeInSec() + difference));

				Logger.log(Logger.error,
						"New updated Interruption Time in sec {}, TIN={}",
						getInterruptionTimeInSec(), this.getPin());

			}
		}
	}

	/**
	 * Snapshot returned by getUploadStats. It is an inner, non-static class, so each instance
	 * keeps a reference to the descriptor that created it.
	 */
	public class UploadStats
	{
		/**
		 * Total countable items, including one for finalization and, with VRM on, the frames plus
		 * one for VRM finalization.
		 */
		public final int numberOfTestItems;
		public final int numberOfUploadedTestItems;
		public final boolean isFinalized;

		/**
		 * Package-private, so only code in this package, such as getUploadStats, builds these
		 * snapshots.
		 */
		UploadStats(int responseCnt, int uploadedResponseCnt, boolean finalized)
		{
			numberOfTestItems = responseCnt;
			numberOfUploadedTestItems = uploadedResponseCnt;
			isFinalized = finalized;
		}
	}

}
