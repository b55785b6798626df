/*
 * Sends response content in an HTTP POST with an octet-stream body and records request statistics
 * around it. Its static endpoint settings are separate from UploadLog's but behave the same way:
 * setPrimaryServiceRootUrl makes the primary root active and rebuilds the shared active URL from
 * it and the current relative path. setUrl builds an instance's requestUrl from that URL and the
 * caller's values, and execute posts the content and returns the wrapped result after closing
 * statistics on the success or error branch.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.test.ExecutionDetour;

import java.io.IOException;
import java.util.Locale;

public class UploadResponse extends NetworkOperation {

	private static String primaryServiceRootUrl;
	private static String secondaryServiceRootUrl;
	private static String serviceRelativeUrl;

	/**
	 * Each new instance copies this in its constructor, so a change applies only to instances
	 * created afterwards.
	 */
	private static double defaultConnectionTimeout = 90;

	private static String activeServiceRootUrl;
	private static String activeServiceUrl;

	private static boolean isServiceSwitchable;

	public UploadResponse(){
		requestUrl = null;
		super.setConnectionTimeout(getDefaultConnectionTimeout());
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
		UploadResponse.isServiceSwitchable = isServiceSwitchable;
	}

	public static void setActiveServiceUrl() {
		// Produces root/path from the current fields; an unset part shows as the text null, so the
		// relative path has to be set before the primary root for it to appear.
		UploadResponse.activeServiceUrl = String.format("%s/%s", UploadResponse.activeServiceRootUrl, UploadResponse.serviceRelativeUrl);
	}

	public static void setDefaultConnectionTimeout(double dcts) {
		defaultConnectionTimeout = dcts;
	}

	/**
	 * Setting the primary also makes it the active root and rebuilds the active URL at once.
	 */
	public static void setPrimaryServiceRootUrl(String primaryServiceRootUrl) {
		UploadResponse.primaryServiceRootUrl = primaryServiceRootUrl;
		UploadResponse.activeServiceRootUrl = primaryServiceRootUrl;
		UploadResponse.setActiveServiceUrl();
	}

	public static void setSecondaryServiceRootUrl(String secondaryServiceRootUrl) {
		UploadResponse.secondaryServiceRootUrl = secondaryServiceRootUrl;
	}

	public static void setServiceRelativeUrl(String serviceRelativeUrl) {
		UploadResponse.serviceRelativeUrl = serviceRelativeUrl;
	}

	public ServiceResponse execute(String responseContent) throws IOException {
		startRecordingRequestStats();
		urlRequest = getStandardUrlRequest();
		urlRequest.setRequestMethod("POST");
		urlRequest.setRequestProperty("Content-Type", "application/octet-stream");
		Logger.log(Logger.debug, "executing request, url:{}, connection timeout:{}", requestUrl, urlRequest.getConnectTimeout());
		// The second ServiceResponse argument is false here where UploadLog passes true; an
		// IOException from uploadFile propagates before either statistics-closing call runs.
		ServiceResponse networkServiceResponse = new ServiceResponse(urlConn.uploadFile(urlRequest, responseContent), false);
		networkServiceResponse.getHttpResponse().updateStats(urlConn);
		urlConn.resetStats();

		if (networkServiceResponse.isSuccess()){
			Logger.log(Logger.trace, "initialized networkServiceResponse for successful upload");
			completeRecordingRequestStats(networkServiceResponse.getHttpResponse().getBytesPerRequest());
		}
		else {
			processServiceError(networkServiceResponse);
			Logger.log(Logger.trace, "initialized networkServiceResponse for bad transfer, error:{}", networkServiceResponse.getError());
			endRecordingRequestStatsWithError();
		}

		return networkServiceResponse;
	}

	public String setUrl (String masterCall, String responseFileName, String fileType, int checksum, long lastRecordTS, String tin){
		String relEnc = (ExecutionDetour.isEncryptionForResponses())? "true" : "false";
		// Locale.US keeps the %d digits ASCII whatever the device locale; with active URL A, tin
		// T, file f, type x, checksum 7, record time 1000, encryption on and masterCall m the
		// result is
		// A/tin/T/filename/f/filetype/x/checksum/7/rectime/1000/encrypted/true?masterCall=m, with
		// no value encoded.
		requestUrl = String.format(Locale.US,
				"%s/tin/%s/filename/%s/filetype/%s/checksum/%d/rectime/%d/encrypted/%s?masterCall=%s",
				UploadResponse.getActiveServiceUrl(), tin, responseFileName, fileType, checksum, lastRecordTS, relEnc, masterCall);
		Logger.log(Logger.debug, "upload response url:{}", requestUrl);
		return requestUrl;
	}

}
