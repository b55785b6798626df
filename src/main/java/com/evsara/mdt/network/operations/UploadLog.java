/*
 * Sends log content in an HTTP POST with an octet-stream body and records request statistics
 * around the transfer. Endpoint settings are static, so every instance shares one active service
 * URL; setPrimaryServiceRootUrl makes the given root active and rebuilds that URL from it and the
 * current relative path. An instance's setUrl then fills requestUrl from that URL plus device
 * name, file name, id and encryption flag, and execute posts the content and returns the wrapped
 * result after closing statistics on the success or error branch.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.test.ExecutionDetour;

import java.io.IOException;

public class UploadLog extends NetworkOperation {
	private static String primaryServiceRootUrl;
	private static String secondaryServiceRootUrl;
	private static String serviceRelativeUrl;

	/**
	 * The constructor copies this into each new instance, so a change applies only to instances
	 * created afterwards.
	 */
	private static double defaultConnectionTimeout = 90;

	private static String activeServiceRootUrl;
	private static String activeServiceUrl;

	private static boolean isServiceSwitchable;

	public UploadLog() {
		requestUrl = null;
		setConnectionTimeout(getDefaultConnectionTimeout());
	}

	public static String getActiveServiceUrl() {
		return activeServiceUrl;
	}

	public static double getDefaultConnectionTimeout() {
		return defaultConnectionTimeout;
	}

	public static String getPrimaryServiceRootUrl() {
		return primaryServiceRootUrl;
	}

	public static String getSecondaryServiceRootUrl() {
		return secondaryServiceRootUrl;
	}

	public static String getServiceRelativeUrl() {
		return serviceRelativeUrl;
	}

	public static boolean isServiceUrlSwitchable() {
		return isServiceSwitchable;
	}

	public static void isServiceUrlSwitchable(boolean isServiceSwitchable) {
		UploadLog.isServiceSwitchable = isServiceSwitchable;
	}

	/**
	 * Produces root/path from the current fields; a part not yet set appears as the text null, so
	 * setServiceRelativeUrl has to run before setPrimaryServiceRootUrl for the path to be
	 * included.
	 */
	public static void setActiveServiceUrl() {
		UploadLog.activeServiceUrl = String.format("%s/%s",
				UploadLog.activeServiceRootUrl, UploadLog.serviceRelativeUrl);
	}

	public static void setDefaultConnectionTimeout(double cts) {
		defaultConnectionTimeout = cts;
	}

	/**
	 * Also makes the primary the active root and rebuilds the active URL at once.
	 */
	public static void setPrimaryServiceRootUrl(String primaryServiceRootUrl) {
		UploadLog.primaryServiceRootUrl = primaryServiceRootUrl;
		UploadLog.activeServiceRootUrl = primaryServiceRootUrl;
		UploadLog.setActiveServiceUrl();
	}

	public static void setSecondaryServiceRootUrl(
			String secondaryServiceRootUrl) {
		UploadLog.secondaryServiceRootUrl = secondaryServiceRootUrl;
	}

	public static void setServiceRelativeUrl(String serviceRelativeUrl) {
		UploadLog.serviceRelativeUrl = serviceRelativeUrl;
	}

	public ServiceResponse execute(String logContent) throws IOException {
		startRecordingRequestStats();
		urlRequest = getStandardUrlRequest();
		urlRequest.setRequestMethod("POST");
		urlRequest.setRequestProperty("Content-Type", "application/octet-stream");
		Logger.log(Logger.debug, "executing request, url:{}, connection timeout:{}", requestUrl, urlRequest.getConnectTimeout());
		// Statistics are read from the connection into the HTTP response before resetStats is
		// called on it; if uploadFile throws, the IOException propagates and neither
		// statistics-closing call runs.
		ServiceResponse networkServiceResponse = new ServiceResponse(urlConn.uploadFile(urlRequest, logContent), true);
		networkServiceResponse.getHttpResponse().updateStats(urlConn);
		urlConn.resetStats();

		if (networkServiceResponse.isSuccess()) {
			Logger.log(Logger.trace,"initialized ServiceResponse for successful upload");
			completeRecordingRequestStats(networkServiceResponse.getHttpResponse().getBytesPerRequest());
		} 
		else {
			// On failure processServiceError runs before the error is logged and the error
			// statistics are closed.
			processServiceError(networkServiceResponse);
			Logger.log(Logger.trace,"initialized tellServiceResponse for bad transfer, error:{}", networkServiceResponse.getError());
			endRecordingRequestStatsWithError();
		}

		return networkServiceResponse;
	}

	public String setUrl(String logFileName, long rid) {
		// For active URL A, device D, file f, id 42 and encryption off the result is
		// A/deviceName/D/fileName/f/checksum/42/encrypted/false; values are inserted as given,
		// without encoding.
		String relEnc = (ExecutionDetour.isEncryptionForResponses())? "true" : "false";
		String tabletDeviceName = com.evsara.mdt.system.System.getDeviceName();
		requestUrl = String.format(
				"%s/deviceName/%s/fileName/%s/checksum/%d/encrypted/%s",
				UploadLog.getActiveServiceUrl(), tabletDeviceName, logFileName, rid, relEnc);
		Logger.log(Logger.debug, "upload log url:{}", requestUrl);
		return requestUrl;
	}

}
