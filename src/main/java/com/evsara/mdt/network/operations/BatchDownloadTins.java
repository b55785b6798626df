/*
 * Fetches the batch TIN list from the primary service root. setUrl builds the request url from
 * either a batch key or a numeric batch id. execute downloads the url, copies the connection stats
 * into the response and records request stats for success or failure.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

public class BatchDownloadTins extends NetworkOperation{
	
	/**
	 * Static, so each new instance overwrites it for every instance and every later setUrl call.
	 */
	public static String activeServiceUrl;
	
	public BatchDownloadTins() 
	{
		activeServiceUrl = NetworkConfig.getInstance().getPrimaryServiceRootUrl();
	}
	
	public ServiceResponse execute() throws IOException
	{
		startRecordingRequestStats();
		HttpURLConnection connection = urlRequest = getStandardUrlRequest();
		
		ServiceResponse response = new ServiceResponse(urlConn.download(connection));
		response.getHttpResponse().updateStats(urlConn);
		urlConn.resetStats();
		// Each startRecordingRequestStats call is closed by exactly one branch: complete on
		// success, end-with-error on failure.
		if (response.isSuccess())
		{
			Logger.log(Logger.info, "initialized serviceResponse for successful transfer:{}",
			new String(response.getHttpResponse().getResponseData()));
			completeRecordingRequestStats(response.getHttpResponse().getBytesPerRequest());
		}
		else
		{
			processServiceError(response);
			Logger.log(Logger.trace,
					"initialized serviceResponse for bad transfer, error:{}", response.getError());
			endRecordingRequestStatsWithError();
		}
		return response;
	
	}
	
	public String setUrl(String batchKey) {
		// With root R and key abc this gives R/batchTins/batchKey/abc; Locale.US keeps the
		// formatting independent of the default locale.
		requestUrl = String.format(Locale.US,"%s/batchTins/batchKey/%s", activeServiceUrl, batchKey);
		Logger.log(Logger.debug, "download batch Tins url:{}", requestUrl);
		return requestUrl;
	}
	public String setUrl(long batchId) {
		// %s formats the long as decimal digits, so id 42 gives R/batchTins/batchID/42.
		requestUrl = String.format(Locale.US,"%s/batchTins/batchID/%s", activeServiceUrl, batchId);
		Logger.log(Logger.debug, "download batch Tins url:{}", requestUrl);
		return requestUrl;

	}


}
