package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.Credentials;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.Proxy;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.network.utils.UrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class handles fetching asset download url from service endpoint.
 */
public class AssetDownloadUrl extends NetworkOperation {


	private static String activeServiceUrl;
	private static double defaultConnectionTimeout = 90.0;
	/**
	 * The session error count of the active service is set to this after the proxy is turned off.
	 * With a threshold of 5 it takes 11 more errors (from -5 up to 6) to fail over.
	 */
	private static int initialErrorThresholdAfterProxyTurnedOff = -5;
	private static String secondaryServiceRootUrl;
	private static String serviceRelativeUrl;

	/**
	 * defines asset download service state
	 */
	private static AssetDownloadInfo assetDownloadInfo = new AssetDownloadInfo();

	private static boolean isServiceSwitchable = false;


	/**
	 * primary root service url
	 */
	private static String primaryServiceRootUrl = null;



	
	/**
	 * - used for downloading assets
	 * set to the url of the active asset download service after a refresh
	 * or when switching to another service
	 */
	private static String assetDownloadBaseUrl = null;

	/**
	 * used by setActiveServiceUrl when no tin is passed in
	 */
	private static String lastPinUsed = "0";

	
	/**
	 * dynamic threshold of number of errors downloading assets , 
	 * used to decide if we should switch to another service
	 */
	private static int numberOfErrorsThreshold = 5;

	/**
	 * root url of the currently active service,
	 * initialized to the primary value, used to compute the value of "activeServiceUrl"
	 */
	private static String activeServiceRootUrl = null;

	/**
	 * sent as the cacheSupported parameter of the service url
	 */
	private static  boolean isProctorCachingServiceEnabled = true;
	/**
	 * records the requests made to the service url
	 */
	private static NetworkStats networkStats = new NetworkStats();

	private static Proxy proxy = new Proxy();

	
	/**
	 * The proxy starts out on. A configure failure is only logged, so the class still loads with
	 * an unconfigured proxy.
	 */
	static 
	{
		proxy.setProxyOn();
		try {
			proxy.configure();
		} catch (IOException e) {
			Logger.log(Logger.error, "Error in Proxy configuration", e);
		}
	}

	/**
	 * records a download error for the given service, and switches to
	 * another service once the error threshold is exceeded
	 * @param serviceUrl related to the download error
	 */
	public static synchronized void analyzeError(String serviceUrl) {
		
		Logger.log(Logger.trace, "analyzing the asset download error for service:{}", serviceUrl);
		
		// Errors while offline are not counted, so a network outage does not push a working
		// service over its threshold.
		if (!Reachability.getInstance().isInternetEffectivelyReachable()) {
			Logger.log(Logger.warn, "will not count this download resource error, Internet not reachable");
			return;
		}
		
		AssetDownloadService serviceInfo = assetDownloadInfo.getAssetDownloadService(serviceUrl);
		if (serviceInfo != null)
		{
			// record the error
			serviceInfo.sessionErrorCnt++;
			serviceInfo.totalErrorCnt++;
			Logger.log(Logger.debug,
						"asset download service:{} recording an errror: session errors cnt:{} total errros cnt:{}",
						serviceInfo.getUrl(), serviceInfo.getSessionErrorCnt(), serviceInfo.getTotalErrorCnt());
			Logger.log(Logger.trace, "services:{}", assetDownloadInfo.assetDownloadServiceTable);
			
			// try and see if we could fail over to another service
			if (assetDownloadInfo.getActiveAssetDownloadServiceIndex() == serviceInfo.getIndex())
			{
				Logger.log(Logger.debug,
						"the current service: {} is the offending one, with # of errors:{}",
						serviceInfo.getUrl(), serviceInfo.getSessionErrorCnt());
				// check if it is time to switch url
				int errorThreshold = getNumberOfErrorsThreshold();
				// The comparison is strict: with a threshold of 5, the sixth session error
				// triggers the switch.
				if (serviceInfo.getSessionErrorCnt() > errorThreshold)
				{
					Logger.log(Logger.info, 
							"will try to switch to a different service, error threshold:{} exceeded", errorThreshold);
					switchToAnotherService();
				}
			}
			else
			{
				Logger.log(Logger.debug, "error recorded, no action taken "
						+ "as the service:{} already switched to:{}", serviceUrl, assetDownloadBaseUrl);
			}
		}
		else
		{
			Logger.log(Logger.warn, "service of url:{} does not exist", serviceUrl);
		}
	}


	
	/**
	 * @return the activeServiceUrl
	 */
	public static String getActiveServiceUrl() {
		return activeServiceUrl;
	}



	/**
	 * @return the assetDownloadBaseUrl
	 */
	public static String getAssetDownloadBaseUrl() {
		return assetDownloadBaseUrl;
	}


	/**
	 * @return default number of seconds to establish connection 
	 */
	public static double getDefaultConnectionTimeout() {
		return defaultConnectionTimeout;
	}



	/**
	 * @return default number of failed calls to one specific asset download service host, followed by failing over to a new host
	 */
	public static int getNumberOfErrorsThreshold() {
		return numberOfErrorsThreshold;
	}



	/**
	 * @return the primaryServiceRootUrl
	 */
	public static String getPrimaryServiceRootUrl() {
		return primaryServiceRootUrl;
	}
	
	




	/**
	 * @return the proxy
	 */
	public static Proxy getProxy() {
		Logger.log(Logger.trace, "proxy:{} returned", proxy);
		return proxy;
	}
	

	/**
	 * @return the secondaryServiceRootUrl
	 */
	public static String getSecondaryServiceRootUrl() {
		return secondaryServiceRootUrl;
	}


	/**
	 * @return the sub URL appended to the active service root url
	 * when creating the url service request
	 */
	public static String getServiceRelativeUrl() {
		return serviceRelativeUrl;
	}


	/**
	 * builds the asset download service tables from the given urls
	 * @param assetDownloadServiceArray the service urls
	 */
	public static synchronized void initAssetDownloadServiceArray(List<String> assetDownloadServiceArray)
	{
		ArrayList<AssetDownloadService> newArr = new ArrayList<AssetDownloadService>();
		HashMap<String, AssetDownloadService> newTable = new HashMap<String, AssetDownloadService>();
		int index = 0;
		
		for (String serviceUrl: assetDownloadServiceArray)
		{
			// create an object for this
			AssetDownloadService np = new AssetDownloadService();
			// Every "/{1}" is removed, so a url like "root/{1}/x" is stored as "root/x". Lookups
			// in analyzeError must use the stripped form.
			np.setUrl(serviceUrl.replace("/{1}", "")); // mapping to real service url format
			np.setIndex(index);
			np.setSessionErrorCnt(0);
			np.setTotalErrorCnt(0);
			
			// put into the two maps
			newArr.add(index, np);
			newTable.put(np.getUrl(), np);
			Logger.log(Logger.debug, "new asset download service:{}", np.toString());
			++index;
			
		}
		
		// Both tables are replaced together under one lock. The active index is not reset here;
		// refreshAssetDownloadBaseUrl sets it to 0 first.
		assetDownloadInfo.setTables(newArr, newTable);

	}
	

	/**
	 * @param _isProctorCachingServiceEnabled
	 */
	public static void isProctorCachingServiceEnabled(boolean _isProctorCachingServiceEnabled)
	{
		isProctorCachingServiceEnabled = _isProctorCachingServiceEnabled;
	}


	/**
	 * @param _isServiceSwitchable the isServiceSwitchable to set
	 */
	public static void isServiceUrlSwitchable(boolean _isServiceSwitchable)
	{
		isServiceSwitchable = _isServiceSwitchable;
	}
	

	/**
	 * fetches the asset download service urls and proxy info from the service endpoint
	 * @throws IOException 
	 */
	public static ServiceResponse refreshAssetDownloadBaseUrl() throws IOException
	{
		
		ServiceResponse result = null;
		
		UrlConnection urlConn = new UrlConnection();
		// activeServiceUrl must already be built by setPrimaryServiceRootUrl or
		// setActiveServiceUrl before a refresh.
		HttpURLConnection urlRequest = (HttpURLConnection) new URL(activeServiceUrl).openConnection();
		NetworkOperation.setStandardRequestProperties(urlRequest);
		// The authorization header is added only when the root url is https.
		if (NetworkMgr.isHttpsConnection(activeServiceRootUrl))
		{
			Logger.log(Logger.trace,  "putting basic auth into https header");
			urlRequest.setRequestProperty("Authorization", Credentials.getServiceAuthorizationTokenHeader());
		}

		
		networkStats.startRecordingRequestStats();
		Logger.log(Logger.debug, "getting asset download url from:{}", activeServiceRootUrl);
		
		result = new ServiceResponse(urlConn.download(urlRequest));
		result.getHttpResponse().updateStats(result.getHttpResponse());
		result.getHttpResponse().resetStats();
		if (result.isSuccess())
		{
			Logger.log(Logger.debug, "content received:{}", new String(result.getHttpResponse().getResponseData()));
			
			networkStats.completeRecordingRequestStats((int) result.getHttpResponse().getTransferSize());
	
			// get service array from server
			assetDownloadInfo.setActiveAssetDownloadServiceIndex(0); // default to first one
			initAssetDownloadServiceArray(result.getResourceFetchURL());
		

			
			// set up the proxy host name if one was provided,
			// only a valid new one is switched to
			if (result.getCacheHost() == null || result.getCachePort() == null || result.getCacheHost().length() <= 4)
			{
				if (proxy.isProxyInUse())
				{
					Logger.log(Logger.debug, "no proxy info received, continuing with current proxy setup:{}",proxy.getProxyUrl());
				}
				else
				{
					Logger.log(Logger.debug, "no proxy info received, proxy not in use");
				}
			}
			else
			{
				Logger.log(Logger.debug, "received proxy info, host:{} port:{}", result.getCacheHost(), result.getCachePort());
				// The proxy is configured one port above the cache port received.
				int proxyPortNumber = result.getCachePort().intValue()+1;
				if (proxy.configureWithHost(result.getCacheHost(), proxyPortNumber))
				{
					Logger.log(Logger.debug, "proxy configured host:{} port:{} isOn:{}",
							proxy.getAddress(), proxy.getPort(), proxy.isProxyOn());
				}
				else
				{
					Logger.log(Logger.warn, "could not configure proxy,host:{} port:{} will NOT be used",
							result.getCacheHost(), result.getCachePort());
				}
			}

	
			AssetDownloadService serviceInfo = assetDownloadInfo.getActiveService();
			if (serviceInfo != null)
			{
				assetDownloadBaseUrl = serviceInfo.getUrl();
				Logger.log(Logger.debug,
						"active assetDownloadBaseUrl:{}", assetDownloadBaseUrl);
			}
			else
			{
				assetDownloadBaseUrl = null;
				Logger.log(Logger.error, "no active activeAssetDownloadService found in service response");
			}
			
		}
		else
		{
			Logger.log(Logger.warn,
					"error received, retaining current value of assetDownloadBaseUrl:({})", assetDownloadBaseUrl);
			networkStats.endRecordingRequestStatsWithError();
	
			// only reported, no switch is made here
			if (networkStats.getNumberOfConsecutiveErrorRequests() > getNumberOfErrorsThreshold())
			{
				Logger.log(Logger.warn, "should attempt to switch to alternate service, as current service url had more than {}",
						getNumberOfErrorsThreshold());
			}
		}
		return result;
	}
	
	
	
	/**
	 * @param tinNumber the tin put into the activeServiceUrl, the last pin used if null
	 */
	public static void setActiveServiceUrl(String tinNumber)
	{
		// use last tin pin if null passed in
		tinNumber = tinNumber == null?lastPinUsed:tinNumber;
		lastPinUsed = tinNumber;
		activeServiceUrl = String.format("%s/%s?tin=%s&cacheSupported=%s",
				activeServiceRootUrl, serviceRelativeUrl, tinNumber, isProctorCachingServiceEnabled);
	}

	
	
	/**
	 * @param _assetDownloadBaseUrl the assetDownloadBaseUrl to set
	 */
	public static void setAssetDownloadBaseUrl(String _assetDownloadBaseUrl) {
		assetDownloadBaseUrl = _assetDownloadBaseUrl;
	}
	


	/**
	 * @param defaultConnectionTimeout the defaultConnectionTimeout to set
	 */
	public static void setDefaultConnectionTimeout(double defaultConnectionTimeout) {
		AssetDownloadUrl.defaultConnectionTimeout = defaultConnectionTimeout;
	}


	/**
	 * @param _numberOfErrorsThreshold the numberOfErrorsThreshold to set
	 */
	public static void setNumberOfErrorsThreshold(int _numberOfErrorsThreshold)
	{
		numberOfErrorsThreshold = _numberOfErrorsThreshold;
	}


	/**
	 * @param _primaryServiceRootUrl the primaryServiceRootUrl to set, also made the active one
	 */
	public static void setPrimaryServiceRootUrl(String _primaryServiceRootUrl)
	{
		primaryServiceRootUrl = _primaryServiceRootUrl;
		activeServiceRootUrl = primaryServiceRootUrl;
		// The url is rebuilt with tin "0"; setActiveServiceUrl has to be called again to put a
		// real tin in.
		setActiveServiceUrl("0");
	}




	/**
	 * @param _secondaryServiceRootUrl the secondaryServiceRootUrl to set
	 */
	public static void setSecondaryServiceRootUrl(String _secondaryServiceRootUrl)
	{
		secondaryServiceRootUrl = _secondaryServiceRootUrl;
	}




	/**
	 * @param serviceRelativeSubUrl the serviceRelativeUrl to set
	 */
	public static void setServiceRelativeUrl(String serviceRelativeSubUrl)
	{
		serviceRelativeUrl = serviceRelativeSubUrl;
	}


	
	

	

	
	/**
	 * turns the proxy off if it is on, otherwise switches to the next asset download service
	 * @return the asset download base url in use
	 */
	public static String switchToAnotherService()
	{
		// The first failover step with the proxy on only turns the proxy off and keeps the same
		// service. A later step moves to the next service.
		if (proxy.isProxyConfigured())
		{
			Logger.log(Logger.debug, "proxy configured host:{} port:{} isOn:{}",
					proxy.getAddress(), proxy.getPort(), proxy.isProxyOn());
			if (proxy.isProxyOn())
			{
				// turn it off and give the active service a negative error count,
				// so it takes more errors before failing over
				AssetDownloadService ads = assetDownloadInfo.getActiveService();
				ads.setSessionErrorCnt(initialErrorThresholdAfterProxyTurnedOff);
				proxy.setProxyOff();
				Logger.log(Logger.info,
						"proxy is ON, turning it OFF, the active service:{} will remain active, resetting error cnt, not failing over", assetDownloadBaseUrl);
				return assetDownloadBaseUrl;
			}
	
		}
		
		
		int activeServiceIndex = assetDownloadInfo.getActiveAssetDownloadServiceIndex();
		String existingAssetDownloadBaseUrl = assetDownloadBaseUrl;
		
		// advance to the next service
		assetDownloadInfo.switchToNextAssetDownloadServiceIndex();
		int curActiveServiceIndex = assetDownloadInfo.getActiveAssetDownloadServiceIndex();
	
		// The index is unchanged only when the list has one entry, so there is nowhere to switch
		// to.
		if (activeServiceIndex != curActiveServiceIndex)
		{
			AssetDownloadService serviceInfo = assetDownloadInfo.getActiveService();
			// reset errors
			serviceInfo.setSessionErrorCnt(0);
			// change base url
			assetDownloadBaseUrl = serviceInfo.getUrl();
			Logger.log(Logger.info,
					"switching to a different asset download service; new sevice:{index:{}, base url:{}}, old service:{index:{}, base url:{}}",
					curActiveServiceIndex, AssetDownloadUrl.getAssetDownloadBaseUrl(),
					activeServiceIndex, existingAssetDownloadBaseUrl);
		}
		else
		{
			int size = assetDownloadInfo.getAssetDownloadServiceArrSize();
			Logger.log(Logger.debug,"not switching to a different asset download service, array of services has:{} entries", size);
		}
		
		return getAssetDownloadBaseUrl();
	}



	public static boolean isServiceUrlSwitchable() {
		return isServiceSwitchable;
	}

	
	/*
	 * information related to the asset download services, as set up by the service call,
	 * access to the tables is synchronized
	 */
	private static class AssetDownloadInfo
	{
							
		private int activeAssetDownloadServiceIndex = 0;
		private ArrayList<AssetDownloadService> assetDownloadServiceArr = null;
		private HashMap<String, AssetDownloadService> assetDownloadServiceTable = null;


		int getActiveAssetDownloadServiceIndex() {
			return activeAssetDownloadServiceIndex;
		}

		/**
		 * Returns null when the index is beyond the list, for example after an empty service list
		 * was loaded.
		 */
		AssetDownloadService getActiveService() {
			AssetDownloadService r = null;
			synchronized (this) {
				if (activeAssetDownloadServiceIndex < assetDownloadServiceArr.size()) {
					r = assetDownloadServiceArr.get(activeAssetDownloadServiceIndex);
				}
			}
			return r;
		}

		AssetDownloadService getAssetDownloadService(String serviceUrl) {
			AssetDownloadService r = null;
			synchronized (this) {
				r = assetDownloadServiceTable.get(serviceUrl);
			}
			return r;
		}


		int getAssetDownloadServiceArrSize() {
			int r = 0;
			synchronized (this) {
				r = this.assetDownloadServiceArr.size();
			}
			return r;
		}


		void setActiveAssetDownloadServiceIndex(int activeAssetDownloadServiceIndex) {
			synchronized (this) {
				this.activeAssetDownloadServiceIndex = activeAssetDownloadServiceIndex;
			}
		}

		
		void setTables(ArrayList<AssetDownloadService> assetDownloadServiceArr,
				HashMap<String, AssetDownloadService> assetDownloadServiceTable) {
			synchronized (this) {
				this.assetDownloadServiceArr = assetDownloadServiceArr;
				this.assetDownloadServiceTable = assetDownloadServiceTable;
			}
		}


		void switchToNextAssetDownloadServiceIndex() {
			synchronized (this) {
				// The index wraps around: with 3 services, index 2 moves to 0. The size must be
				// non-zero, because modulo by zero throws ArithmeticException.
				activeAssetDownloadServiceIndex = (activeAssetDownloadServiceIndex + 1) % assetDownloadServiceArr.size();
			}
		}
	}



}
