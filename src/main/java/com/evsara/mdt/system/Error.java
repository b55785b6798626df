/*
 * Defines the app's user-facing error catalogue. Each numeric ID comes from a small static method,
 * each message is bound to that ID in a static Error instance, and the ERRORS array registers
 * those instances for lookup. getMDTError(int) maps a code back to its registered instance.
 * getMDTError(ErrorServiceError, Error) turns a service error into one of them, trying a fixed
 * mapping first, then HTTP-style code ranges, then the Error passed in. fillMDTError and
 * translate2MDTError store the chosen Error into a Result and always return false.
 */
package com.evsara.mdt.system;

import com.evsara.mdt.network.utils.ErrorServiceError;

public class Error {
	
	/***
	 * Error ID Range 1-29, except UnknownError whose ID is 99
	 */
	public static final int WrongPin_ID(){ return 1; }
	/**
	 * IDs run from 1 to 14 and from 16 to 29; no constant returns 15.
	 */
	public static final int WrongPinFormat_ID(){ return 2; }
	public static final int CorruptedTest_ID(){ return 3; }
	public static final int NoNetworkConnection_ID(){ return 4; }
	public static final int NoValidDataFromNetwork_ID(){ return 5; }
	public static final int UnspecifiedError_ID(){ return 6; }
	public static final int TestAlreadyCompletedError_ID(){ return 7; }
	public static final int TestStartedButInWrongStateError_ID(){ return 8; }
	public static final int IdAlreadyUsed_ID(){ return 9; }
	public static final int TestCouldNotBeBuilt_ID(){ return 10; }
	public static final int TestCancelledError_ID(){ return 11; }
	public static final int TestAbortedError_ID(){ return 12; }
	public static final int WrongTestCodeFormat_ID(){ return 13; }
	public static final int WrongTestCode_ID(){ return 14; }
	public static final int NotEnoughFreeSpaceOnDevice_ID(){ return 16; }
	public static final int NotEnoughFreeSpaceForDownload_ID(){ return 17; }
	public static final int IncorrectMasterCall_ID(){ return 18; }
	public static final int TellServiceError_ID(){ return 19; }
	public static final int NetworkServiceError_ID(){ return 20; }
	public static final int TestStartedResumedLate_ID(){ return 21; }
	public static final int TestInterruptionCountRuleViolated_ID(){ return 22; }
	public static final int TestInterruptionTimeRuleViolated_ID(){ return 23; }
	public static final int TestSessionIsInvalid_ID(){ return 24; }
	public static final int FatalChecksumMismatchError_ID(){ return 25; }
	public static final int ServicesNotReachableError_ID(){ return 26; }
	public static final int PendingCallError_ID(){ return 27; }
	public static final int VRMStartSessionError_ID(){ return 28; }
	public static final int VRMInitSessionError_ID(){ return 29; }
	/**
	 * UnknownError_ID is also the code that both lookups fall back to when nothing else matches.
	 */
	public static final int UnknownError_ID(){ return 99; }

	/***
	 * User Errors
	 */
	public static Error WrongPin = new Error(
			WrongPin_ID(),
			"The TIN is incorrect.");
	
	/**
	 * WrongPinFormat, WrongTestCodeFormat and WrongTestCode share one message text, so users see
	 * the same text for codes 2, 13 and 14, and only getCode tells them apart.
	 */
	public static Error WrongPinFormat = new Error(
			WrongPinFormat_ID(),
			"The Access Code or Test ID is incorrect.");
	
	public static Error CorruptedTest = new Error(
			CorruptedTest_ID(),
			"Corrupted Test");
	
	public static Error NoNetworkConnection = new Error(
			NoNetworkConnection_ID(),
			"No Network Connection.\nTurn off Airplane Mode or Use Wi-Fi to Access the Network.");
	
	public static Error NoValidDataFromNetwork = new Error(
			NoValidDataFromNetwork_ID(), 
			"Service is either unreachable or the transfer has been interrupted. Please check network connection.");
	
	public static Error UnspecifiedError = new Error(
			UnspecifiedError_ID(), 
			"An unspecified error occurred");
	
	public static Error TestAlreadyCompletedError = new Error(
			TestAlreadyCompletedError_ID(),
			"This test has already been completed. Please enter a different Test ID.");
	
	public static Error TestStartedButInWrongStateError = new Error(
			TestStartedButInWrongStateError_ID(),
			"An unexpected error has occurred. Please try again. If the error persists); use a different Test ID.");
	
	public static Error IdAlreadyUsed = new Error(
			IdAlreadyUsed_ID(),
			"This test has already been used. Please enter a different Test ID.");
	
	public static Error TestCouldNotBeBuilt = new Error(
			TestCouldNotBeBuilt_ID(),
			"There is a problem with this Test ID. Please enter a different Test ID.");
	
	public static Error TestCancelledError = new Error(
			TestCancelledError_ID(),
			"This Test ID has been cancelled.");
	
	public static Error TestAbortedError = new Error(
			TestAbortedError_ID(),
			"This Test ID has expired.");
	
	public static Error WrongTestCodeFormat = new Error(
			WrongTestCodeFormat_ID(),
			"The Access Code or Test ID is incorrect.");
	
	public static Error WrongTestCode = new Error(
			WrongTestCode_ID(),
			"The Access Code or Test ID is incorrect.");
	
	public static Error NotEnoughFreeSpaceOnDevice = new Error(
			NotEnoughFreeSpaceOnDevice_ID(),
			"There is not enough free space on the device to take this test. Please clear disk space.");
	
	public static Error NotEnoughFreeSpaceForDownload = new Error(
			NotEnoughFreeSpaceForDownload_ID(),
			"There is not enough free space on the device to download more tests. Please clear disk space.");
	
	public static Error IncorrectMasterCall = new Error(
			IncorrectMasterCall_ID(),
			"An unexpected error has occurred. Please try again. If the error persists, use a different Test ID.");
	
	public static Error TellServiceError = new Error(
			TellServiceError_ID(),
			"An unexpected error has occurred. Please try again.\nIf the error persists, please contact Technical Support.");
	
	public static Error NetworkServiceError = new Error(
			NetworkServiceError_ID(),
			"Network Error occurred. Please try again.\nIf the error persists, please contact your System Administrator.");
	
	public static Error TestStartedResumedLate = new Error(
			TestStartedResumedLate_ID(),
			"This test was attempted to be resumed after the allowed time. Test has been cancelled.");
	
	public static Error TestInterruptionCountRuleViolated = new Error(
			TestInterruptionCountRuleViolated_ID(),
			"You have left the test too many times and your test cannot be continued. Please contact your test administrator.");
	
	public static Error TestInterruptionTimeRuleViolated = new Error(
			TestInterruptionTimeRuleViolated_ID(),
			"You have spent too much time away from the test and your test cannot be continued. Please contact your test administrator.");
	
	public static Error TestSessionIsInvalid = new Error(
			TestSessionIsInvalid_ID(),
			"Test Session is closed.");
	
	public static Error FatalChecksumMismatchError = new Error(
			FatalChecksumMismatchError_ID(),
			"An error has occurred while downloading test resources. Please contact your test administrator.");
	
	public static Error ServicesNotReachableError = new Error(
			ServicesNotReachableError_ID(),
			"Our services are currently unavailable. Please try again later or contact your test administrator.");


	public static Error PendingCallError = new Error(
			PendingCallError_ID(),
            "This app needs access to your microphone and speaker. Please exit other active audio or video calls and click 'Sign In'.");

	public static Error VRMStartSessionError = new Error(
			VRMStartSessionError_ID(),
			"VRM session couldn't be started!");


	public static Error VRMInitSessionError = new Error(
			VRMInitSessionError_ID(),
			"This is a proctored test.\n" +
					"Please turn off Airplane Mode or Use Wi-Fi to start.");

	/**
	 * Every Error defined above, and only those, appears in ERRORS below; a new constant needs an
	 * entry there, or getMDTError(int) returns UnknownError for its code.
	 */
	public static Error UnknownError = new Error(UnknownError_ID(), "Unknown Error");

	/***
	 * List
	 */
	private static final Error[] ERRORS = {
		WrongPin,
		WrongPinFormat,
		CorruptedTest,
		NoNetworkConnection,
		NoValidDataFromNetwork,
		UnspecifiedError,
		TestAlreadyCompletedError,
		TestStartedButInWrongStateError,
		IdAlreadyUsed,
		TestCouldNotBeBuilt,
		TestCancelledError,
		TestAbortedError,
		WrongTestCodeFormat,
		WrongTestCode,
		NotEnoughFreeSpaceOnDevice,
		NotEnoughFreeSpaceForDownload,
		IncorrectMasterCall,
		TellServiceError,
		NetworkServiceError,
		TestStartedResumedLate,
		TestInterruptionCountRuleViolated,
		TestInterruptionTimeRuleViolated,
		TestSessionIsInvalid,
		FatalChecksumMismatchError,
		ServicesNotReachableError,
		PendingCallError,
		VRMStartSessionError,
		VRMInitSessionError,
		UnknownError
	};
	
	/**
	 * create builds an Error that is not added to ERRORS, so a later lookup of its code returns
	 * the registered instance with that code, or UnknownError.
	 */
	public static Error create(int mdtCode, String mdtMessage) {
		return new Error(mdtCode, mdtMessage);
	}
	
	/**
	 * A null Result is skipped. The code is resolved through getMDTError(int), so an unregistered
	 * code stores UnknownError, and setUserError marks the result as failed.
	 */
	public static boolean fillMDTError(int mdtError, Result result) {
		if(result != null)
			result.setUserError(Error.getMDTError(mdtError));
		
		return false; // meant to be returned usually
	}
	
	public static Error getMDTError(int mdtErrorCode) {
		// This is a linear scan over 29 entries, and since the IDs are distinct the first match is
		// the only one. Example: 16 returns NotEnoughFreeSpaceOnDevice, and 15 returns
		// UnknownError.
		for (Error iter: ERRORS) {
			if (iter.getCode() == mdtErrorCode) {
				return iter;
			}
		}
		
		return Error.UnknownError;
	}
	
	/**
	 * Same contract as fillMDTError, but the code is resolved through the service-error mapping,
	 * and the exception argument only matters for service errors without a fixed mapping.
	 */
	public static boolean translate2MDTError(ErrorServiceError errorServiceError, Error exception, Result result) {
		if(result != null)
			result.setUserError(Error.getMDTError(errorServiceError, exception));

		return false; // meant to be returned usually		
	}
	
	/**
	 * errorServiceError must be non-null, because switching on a null enum throws
	 * NullPointerException.
	 */
	public static Error getMDTError(ErrorServiceError errorServiceError, Error exception) {
		// first translate the service error
		int mdtErrorFromService = -1;
		// Each named case clears exception, so its fixed code wins over any Error passed in.
		// TestIdAlreadyCompletedError and TestIdIsAlreadyUsed both resolve to IdAlreadyUsed (9),
		// and UnknownTIN and UnauthorizedTestId both resolve to WrongPin (1).
		switch(errorServiceError) {
			case TestIdDoesntExist:
				mdtErrorFromService = WrongTestCode_ID();
				exception = null;
				break;
			case BatchExpired:
				mdtErrorFromService = Error.TestAbortedError_ID();
				exception = null;
				break;
			case InvalidDomainCode:
				mdtErrorFromService = Error.WrongTestCode_ID();
				exception = null;
				break;
			case TestIdIsAlreadyUsed:
				mdtErrorFromService = Error.IdAlreadyUsed_ID();
				exception = null;
				break;
			case TestIdAlreadyCompletedError:
				mdtErrorFromService = Error.IdAlreadyUsed_ID();
				exception = null;
				break;
			case TestSessionIsInvalid:
				mdtErrorFromService = Error.TestSessionIsInvalid_ID();
				exception = null;
				break;
			// These cases clear exception but set no code, leaving -1, so they end as
			// UnknownError.
			case UploadByteStreamIsEmpty:
			case UnableToUploadToOSS:
			case InvalidArgument:
			case ChecksumMismatchOnUploadedResponse:
			case UnknownGradeBand:
				exception = null;
				break;
			case TestHasBeenCanceled:
				mdtErrorFromService = Error.TestCancelledError_ID();
				exception = null;
				break;
			case UnknownTIN:
				mdtErrorFromService = WrongPin_ID();
				exception = null;
				break;
			case NetworkError:
				mdtErrorFromService = Error.NetworkServiceError_ID();
				exception = null;
				break;
			case UnauthorizedTestId:
				mdtErrorFromService = WrongPin_ID();
				exception = null;
				break;
			default:
				// Ranges are checked in order: 400 to 501 and 503 give TellServiceError (19),
				// while 502 and 504 to 598 give NetworkServiceError (20). Example: 404 gives 19,
				// 502 gives 20 and 503 gives 19. Codes outside these ranges keep the Error passed
				// in, or end as UnknownError if it was null.
				if(errorServiceError.getCode() >= 400 && errorServiceError.getCode() < 502)
					exception = getMDTError(Error.TellServiceError_ID());
				else if(errorServiceError.getCode() == 503)
					exception = getMDTError(Error.TellServiceError_ID());
				else if(errorServiceError.getCode() > 501 && errorServiceError.getCode() < 599)
					exception = getMDTError(Error.NetworkServiceError_ID());
				else if(exception == null)
					exception = null;
				break;
		}
		
		// then use it if it got set
		if(exception == null)
			if(mdtErrorFromService >= 0)
				exception = getMDTError(mdtErrorFromService);
			else
				exception = getMDTError(UnknownError_ID());

		return exception;
	}
	
	/***
	 * Members
	 */
	private int code;
	private String msg;
	
	/***
	 * Constructors
	 */
	Error(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getMsg() {
		return msg;
	}
	
	@Override
	public String toString() {
		// Only the message is returned, and Result.toString shows it to the user.
		return msg;
	}
}
