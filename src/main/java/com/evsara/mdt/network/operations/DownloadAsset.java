/*
 * Downloads one asset, addressed by a URN, into a file from a base URL held by AssetDownloadUrl.
 * setUrl must run first: it fetches a base URL if none is known yet and builds requestUrl. execute
 * then downloads through the proxy or directly and records stats. On failure it either refreshes
 * the base URL after an HTTP 503 server error or passes the base URL this request used to
 * AssetDownloadUrl.analyzeError, which also happens before an IOException is rethrown.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.Proxy;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;

public class DownloadAsset extends NetworkOperation {

	private static String activeServiceUrl;
	private static double defaultConnectionTimeout = 90; // seconds
	private static boolean isServiceSwitchable;
	private String assetURN;
	/**
	 * Per-instance copy of the base URL this request was built from; every setUrl overwrites the
	 * static activeServiceUrl, so error analysis reads this field instead.
	 */
	private String requestActiveServiceUrl;

	public DownloadAsset() {
		this.requestUrl = null;
		// The default is read once here, so a later setDefaultConnectionTimeout affects only
		// objects created after it.
		super.setConnectionTimeout(getDefaultConnectionTimeout());
	}

	public static String getActiveServiceUrl() {
		return activeServiceUrl;
	}

	public static double getDefaultConnectionTimeout() {
		return defaultConnectionTimeout;
	}

	public static boolean isServiceUrlSwitchable() {
		return isServiceSwitchable;
	}

	public static void isServiceUrlSwitchable(boolean isServiceSwitchable) {
		DownloadAsset.isServiceSwitchable = isServiceSwitchable;
	}

	public static void setDefaultConnectionTimeout(double time) {
		DownloadAsset.defaultConnectionTimeout = time;
	}


	public ServiceResponse execute(String fileName) throws IOException {

		ServiceResponse serviceResponse;
		startRecordingRequestStats();

		Logger.log(Logger.debug, "executing request, url:{}, connection timeout:{}", this.requestUrl, super.getConnectionTimeout());

		try {
			serviceResponse = executionHelper(fileName);
			serviceResponse.getHttpResponse().updateStats(this.urlConn);
			this.urlConn.resetStats();

			if (serviceResponse.isSuccess()) {
				completeRecordingRequestStats(serviceResponse.getHttpResponse().getBytesPerRequest());
				Logger.log(Logger.debug, "download completed from {}, saved it to {}, avg throughput: {}", this.requestUrl, fileName,
						NetworkStats.getThroughputInString(getBytesPerRequest(), getRequestSeconds()));
			} else {
				endRecordingRequestStatsWithError();
				
				// A 503 server error refreshes the base URL for later requests; every other failed
				// status is handed to analyzeError.
				if(serviceResponse.getHttpResponse().isRequestServerError() && serviceResponse.getHttpResponse().getHttpStatusCode() == 503) {
					Logger.log(Logger.warn, "got 503 error:{}, refreshing asset download base url", serviceResponse.getError());
					AssetDownloadUrl.refreshAssetDownloadBaseUrl();
					Logger.log(Logger.info, "After refresh, the new asset download url is:{}", AssetDownloadUrl.getAssetDownloadBaseUrl());
				} else {
					AssetDownloadUrl.analyzeError(requestActiveServiceUrl); 
				}

			}
		} catch (IOException e) {
			// An IOException is analyzed against the same base URL and then rethrown, so the
			// caller sees it and gets no response.
			AssetDownloadUrl.analyzeError(requestActiveServiceUrl);
			throw e;
		}

		return serviceResponse;
	}

	public ServiceResponse executionHelper(String fileName) throws IOException {
		Proxy proxySettingsDownload = AssetDownloadUrl.getProxy();
		ServiceResponse serviceResponse;
		// The proxy is used only when it is both configured and switched on, and proxy stats are
		// recorded around the download on that path alone.
		if (proxySettingsDownload.isProxyConfigured() && proxySettingsDownload.isProxyOn()) {
			Logger.log(Logger.debug, "using proxy, proxy host:{} proxy port:{}",
					proxySettingsDownload.getAddress(), proxySettingsDownload.getPort());
			this.urlRequest = getProxyUrlRequest(proxySettingsDownload.getConfiguredProxy());

			startRecordingProxyStats();

			serviceResponse = new ServiceResponse(this.urlConn.downloadToFile(this.urlRequest, fileName), false);

			endRecordingProxyStats(serviceResponse);

		} else {
			this.urlRequest = getStandardUrlRequest();
			serviceResponse = new ServiceResponse(this.urlConn.downloadToFile(this.urlRequest, fileName), false);
		}

		return serviceResponse;
	}

	public String setUrl(String assetURN) throws IOException {
		this.assetURN = assetURN;
		
		//If base url not set yet, then need to set it first
		String assetBaseUrl = AssetDownloadUrl.getAssetDownloadBaseUrl();
		// A refresh happens only when no base URL is known. The base URL is read again below; if
		// it is still null, the request URL begins with the text null.
		if(assetBaseUrl == null) {
			AssetDownloadUrl.refreshAssetDownloadBaseUrl();
			Logger.log(Logger.trace, "URN:{}", assetURN);
		}	

		//Write down the service url for possible error analyze 
		requestActiveServiceUrl = DownloadAsset.activeServiceUrl = AssetDownloadUrl.getAssetDownloadBaseUrl();        
		// For example, base B and URN u give B/u.
		this.requestUrl = requestActiveServiceUrl + "/" + assetURN;
		Logger.log(Logger.debug, "download asset url:{}", this.requestUrl);

		return this.requestUrl;
	}
}
