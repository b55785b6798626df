/*
 * Tracks an operation's outcome as a success flag plus an optional Error, starting as a failure
 * that carries UnknownError.
 */
package com.evsara.mdt.system;

public class Result {
	Error userError;
	boolean isSuccess;
	
	private Result(Error userError, boolean isSuccess) {
		this.userError = userError;
		this.isSuccess = isSuccess;
	}

	public static Result createInstance() {
		return new Result(Error.UnknownError, false);
	}
	
	public Error getUserError() {
		return userError;
	}

	public boolean isError() {
		return (!isSuccess);
	}
	
	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * reset marks success without clearing userError, so getUserError can still return an earlier
	 * error afterwards.
	 */
	public void reset() {
		this.isSuccess = true;
	}
	
	public void setIsSuccess(boolean isSuccess) {
		this.userError = null;
		this.isSuccess = isSuccess;
	}
	
	/**
	 * A null argument is ignored and leaves both fields unchanged.
	 */
	public void setUserError(Error userError) {
		if(userError != null) {
			this.userError = userError;
			this.isSuccess = false;
		}
	}
	
	@Override
	public String toString() {
		// With no error, for example after setIsSuccess, this returns null rather than a string.
		return userError != null ? userError.toString() : null;
	}
}
