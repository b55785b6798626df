/*
 * Enforces per-test limits on how often and how long the app may sit in the background, and on how
 * late a crashed test may resume. It also tracks a process-wide background flag. Each rule method
 * takes a TestDescriptor or, when given null, opens one for the current access code and PIN from
 * TestMgr. It then reads counters and limits from it, and commits and closes it whenever it
 * reports being transactional, whether it was passed in or opened here. The flag is read and
 * written under the class lock.
 */
package com.evsara.mdt.system;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;

import java.util.Date;

public class BackgroundMgr {
	
	static private volatile Boolean isInBackground = false;

	public static boolean backgroundCountRuleViolated(TestDescriptor currentTest) {
		boolean exceedsAllowance = false;
		if(currentTest == null)
			currentTest = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(TestMgr.getInstance().getCurrentAccessCode(), TestMgr.getInstance().getCurrentPin()));
		if(currentTest != null) {
			int backgroundCount = currentTest.getInterruptionCount();
			int maxBackgroundCount = currentTest.getMaxInterruptionCount();
			// The limit itself is allowed: with a maximum of 3, a count of 3 passes and a count of
			// 4 is a violation.
			if(backgroundCount > maxBackgroundCount) {
				Logger.log(Logger.info, "You were in the background for {} times, max allowed {} times, TIN={}", backgroundCount, maxBackgroundCount, currentTest.getPin());
				exceedsAllowance = true;
			}
			
			if(currentTest.isTransactional()) {
				currentTest.commit();
				currentTest.closeTransaction();
			}
		}
		return exceedsAllowance;
	}
	
	//-------------------------------------------
	
	static public boolean backgroundTimeRuleViolated(TestDescriptor currentTest) {
		boolean exceedsAllowance = false;
		if(currentTest == null)
			currentTest = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(TestMgr.getInstance().getCurrentAccessCode(), TestMgr.getInstance().getCurrentPin()));
		if(currentTest != null) {
			int backgroundTime = currentTest.getInterruptionTimeInSec();
			int maxBackgroundTime = currentTest.getMaxInterruptionTimeInSec();
			
			// The comparison is strict here as well, so a total of 120 s against a maximum of 120
			// s passes.
			if(backgroundTime > maxBackgroundTime) {
				Logger.log(Logger.info, "You were in the background for {} seconds total, max allowed {} seconds, TIN={}", backgroundTime, maxBackgroundTime, currentTest.getPin());
				exceedsAllowance = true;
			}
			
			if(currentTest.isTransactional()) {
				currentTest.commit();
				currentTest.closeTransaction();
			}
		}
		return exceedsAllowance;
	}

	//-------------------------------------------
	
	public static void incrementBackgroundInterruptionTime(TestDescriptor testDescriptor) {

		if(testDescriptor == null)
			testDescriptor = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(TestMgr.getInstance().getCurrentAccessCode(), TestMgr.getInstance().getCurrentPin()));
		if(testDescriptor != null) {
			testDescriptor.incrementInterruptionTime();
			// The increment is committed here only when the descriptor is transactional; otherwise
			// nothing in this method commits it.
			if(testDescriptor.isTransactional()) {
				testDescriptor.commit();
				testDescriptor.closeTransaction();
			}
		}
	}
	
	//-------------------------------------------
	
	public static Boolean isInBackground() {
		Logger.log(Logger.trace, "App Background Mode: {}", isInBackground);	
		// The field is also volatile, and the lock pairs this read with the write in
		// setIsInBackground. The trace log above reads it outside the lock, so it can show an
		// older value, and passing null to the setter makes this return null.
		synchronized(BackgroundMgr.class) {
			return isInBackground;
		}
	}

	//-------------------------------------------
	
	public static void setIsInBackground(Boolean isInBackground) {
		synchronized(BackgroundMgr.class) {
			BackgroundMgr.isInBackground = isInBackground;
			Logger.log(Logger.debug, "Set background state to {}", BackgroundMgr.isInBackground);
		}
	}
	
	//-------------------------------------------
	
	public static boolean crashedTestResumeRuleViolated(TestDescriptor currentTest) {
		boolean exceedsAllowance = false;
		if(currentTest == null)
			currentTest = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(TestMgr.getInstance().getCurrentAccessCode(), TestMgr.getInstance().getCurrentPin()));
		if(currentTest != null) {
			// A missing start date counts as epoch second 0, so the elapsed time equals the
			// current epoch time and exceeds any ordinary limit. Milliseconds are divided down to
			// seconds and narrowed to int, which holds values up to 2147483647.
			int startDateInSec = (currentTest.getStartDate() != null ? (int) (currentTest.getStartDate().getDate().getTime()/1000) : 0);
			int maxTestCrashResumeTimeInSec = currentTest.getMaxTestCrashResumeTimeInSec();
			
			int curTimeInSec = (int) (new Date().getTime() / 1000);
			
			// -1 signifies unlimited allowed resume time for crashed test
			if(maxTestCrashResumeTimeInSec != -1) {
				
				// Example: a test started 1000 s ago with a maximum of 600 gives 1000 > 600, a
				// violation, while exactly 600 s still passes.
				int secondsPastSinceTestStart = (curTimeInSec - startDateInSec);
							
				if(secondsPastSinceTestStart > maxTestCrashResumeTimeInSec) {	
					Logger.log(Logger.debug, "Test is resumed late after {} sec, max allowed {} sec, TIN={}", 
							secondsPastSinceTestStart, maxTestCrashResumeTimeInSec, currentTest.getPin());
					exceedsAllowance = true;
				}
			}
			
			if(currentTest.isTransactional()) {
				currentTest.commit();
				currentTest.closeTransaction();
			}
		}
		
		return exceedsAllowance;
	}
}
