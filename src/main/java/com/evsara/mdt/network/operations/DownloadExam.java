/*
 * Downloads an exam document for a test ID into a file from a service whose URL is kept in static
 * fields shared by all instances. Set the relative URL and then the primary root so that
 * activeServiceUrl gets built, call one setUrl variant, and then call execute. execute records
 * request stats and, for a failed response, runs processServiceError before recording the error.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.utils.DateUtil;

import java.io.IOException;
import java.util.Date;

public class DownloadExam extends NetworkOperation {

	private static String activeServiceUrl;
	private static double defaultConnectionTimeout = 90; // seconds
	/**
	 * activeServiceUrl is activeServiceRootUrl/serviceRelativeUrl and is rebuilt only by
	 * setActiveServiceUrl, which setPrimaryServiceRootUrl calls; the secondary root is stored but
	 * never used to build it.
	 */
	private static String primaryServiceRootUrl;
	private static String secondaryServiceRootUrl;
	private static String activeServiceRootUrl;
	private static String serviceRelativeUrl;
	private static boolean isServiceSwitchable;
	
	public DownloadExam() {
		this.requestUrl = null;
		// The default timeout is read when the object is created, so later changes to it do not
		// reach this instance.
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
		DownloadExam.isServiceSwitchable = isServiceSwitchable;
	}
	
	public static void setDefaultConnectionTimeout(double time) {
		DownloadExam.defaultConnectionTimeout = time;
	}

	public static void setPrimaryServiceRootUrl(String primaryServiceRootUrl) {
		DownloadExam.primaryServiceRootUrl = primaryServiceRootUrl;
		DownloadExam.activeServiceRootUrl = primaryServiceRootUrl;
		DownloadExam.setActiveServiceUrl();
	}

	public static void setSecondaryServiceRootUrl(String secondaryServiceRootUrl) {
		DownloadExam.secondaryServiceRootUrl = secondaryServiceRootUrl;
	}

	/**
	 * Does not rebuild activeServiceUrl, so call it before setPrimaryServiceRootUrl.
	 */
	public static void setServiceRelativeUrl(String serviceRelativeUrl) {
		DownloadExam.serviceRelativeUrl = serviceRelativeUrl;
	}

	public static void setActiveServiceUrl() {
		activeServiceUrl = String.format("%s/%s", DownloadExam.activeServiceRootUrl, DownloadExam.serviceRelativeUrl);
	}

	public ServiceResponse execute(String file) throws IOException {
		
		startRecordingRequestStats();
		this.urlRequest = getStandardUrlRequest();
		
		Logger.log(Logger.debug, "executing request, url:{}, connection timeout:{}", this.requestUrl, this.urlRequest.getConnectTimeout());
		// The body is written to the file; the response's stats are updated from the connection
		// before the connection's stats are reset.
		ServiceResponse serviceResponse = new ServiceResponse(this.urlConn.downloadToFile(this.urlRequest, file), false);
		
		serviceResponse.getHttpResponse().updateStats(this.urlConn);
		this.urlConn.resetStats();
		
		if(serviceResponse.isSuccess())
		{
			completeRecordingRequestStats(serviceResponse.getHttpResponse().bytesPerRequest);
			Logger.log(Logger.trace, "initialized serviceResponse for successful transfer");
		}
		else
		{
			processServiceError(serviceResponse);
			endRecordingRequestStatsWithError();
			
			Logger.log(Logger.trace, "initialized serviceResponse for bad transfer, error:{}",serviceResponse.getError());
		}
		
		return serviceResponse;
	}

	@Override
	public String getUrl(){
		return this.requestUrl;
	}

	public String setUrl(String testId) {
		// With active URL R/P and testId 42 this gives R/P/testId/42?format=json&encrypted=true.
		this.requestUrl = String.format("%s/testId/%s?format=json&encrypted=true",DownloadExam.getActiveServiceUrl(),testId);
		Logger.log(Logger.debug, "download exam url:{}", this.requestUrl);
		return this.requestUrl;
	}

	public String setUrl(String testId, String domainCode) {
		// Adds the domain code and the current device time, formatted by DateUtil, as path
		// segments; encrypted is always true.
		this.requestUrl = String.format("%s/testId/%s/domainCode/%s/deviceTime/%s?format=json&encrypted=%s",
				DownloadExam.getActiveServiceUrl(), testId, domainCode, DateUtil.getDeviceTimeFormattedString(new Date()), "true");
		Logger.log(Logger.debug, "download exam url:{}", this.requestUrl);
		return this.requestUrl;
	}
}
