package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.network.utils.UrlResponse;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.utils.DateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * This class is responsible for starting a TIN session
 * with the outside services.
 */
public class StartExam extends NetworkOperation {

    /**
     * These settings are static and shared by every StartExam. Set the relative path before
     * setPrimaryServiceRootUrl, because only that call and setActiveServiceUrl rebuild
     * activeServiceUrl.
     */
    private static String activeServiceRootUrl;
    private static String activeServiceUrl;
    private static double defaultConnectionTimeout = 90;
    private static boolean isServiceSwitchable;
    private static String primaryServiceRootUrl;
    private static String secondaryServiceRootUrl;
    private static String serviceRelativeUrl;
    private String currentTin;

    /**
     * Initialize class variables.
     */
    public StartExam() {
        //initialize the URL to null
        requestUrl = null;

        // This is replaced by the tin passed to each setUrl call.
        currentTin = "";

        //initialize the timeout to the default connection timeout
        super.setConnectionTimeout(getDefaultConnectionTimeout());
    }

    /**
     * @return service Url that is currently in use
     */
    public static String getActiveServiceUrl() {
        return activeServiceUrl;
    }

    /**
     * Gets default connection timeout.
     *
     * @return the default connection timeout in second.
     */
    public static double getDefaultConnectionTimeout() {
        return defaultConnectionTimeout;
    }

    /**
     * Gets Primary root service url.
     *
     * @return root service url
     */
    public static String getPrimaryServiceRootUrl() {
        return primaryServiceRootUrl;
    }

    /**
     * Gets Secondary root service url if one exists.
     *
     * @return secondary root service url if specified.
     */
    public static String getSecondaryServiceRootUrl() {
        return secondaryServiceRootUrl;
    }

    /**
     * Gets service relative url.
     *
     * @return service relative url
     */
    public static String getServiceRelativeUrl() {
        return serviceRelativeUrl;
    }

    /**
     * Marks whether the service url is capable of switching between primary and secondary.
     *
     * @param isSwitchable True if the service url is able to switch between primary and secondary
     *                     service urls.
     */
    public static void isServiceUrlSwitchable(boolean isSwitchable) {
        isServiceSwitchable = isSwitchable;
    }

    /**
     * Sets active service url from root url + relative url.
     */
    public static void setActiveServiceUrl() {
        activeServiceUrl = String.format("%s/%s", activeServiceRootUrl,
                                         serviceRelativeUrl);
    }

    /**
     * Sets default connection timeout.
     *
     * @param connectionTimeout the connection timeout in seconds.
     */
    public static void setDefaultConnectionTimeout(double connectionTimeout) {
        defaultConnectionTimeout = connectionTimeout;
    }

    /**
     * Sets Primary root service url.
     *
     * @param urlRoot the root url
     */
    public static void setPrimaryServiceRootUrl(String urlRoot) {
        primaryServiceRootUrl = urlRoot;

        //set active service url to primary root service url
        activeServiceRootUrl = primaryServiceRootUrl;
        // This is the only place besides setActiveServiceUrl where the active url is rebuilt.
        setActiveServiceUrl();
    }

    /**
     * Sets Secondary root service url.
     *
     * @param urlRoot the root url
     */
    public static void setSecondaryServiceRootUrl(String urlRoot) {
        // This only stores the secondary root. The active url stays unchanged.
        secondaryServiceRootUrl = urlRoot;
    }

    /**
     * Sets service relative url.
     *
     * @param urlRelative the relative service url.
     */
    public static void setServiceRelativeUrl(String urlRelative) {
        // This does not rebuild activeServiceUrl.
        serviceRelativeUrl = urlRelative;
    }

    /**
     * Executes the http request to start a TIN on the server.
     *
     * @return object containing information about the service call.
     * @throws IOException
     */
    public ServiceResponse execute() throws IOException {

        //establish request
        startRecordingRequestStats();
        // requestUrl must already be built by setUrl, because the constructor leaves it null.
        urlRequest = getStandardUrlRequest();
        Logger.log(Logger.debug, "executing request, url:{}, connection timeout:{}", requestUrl, urlRequest.getConnectTimeout());
        UrlResponse urlResponse = urlConn.download(urlRequest);
        // Unlike the other operations, stats are recorded on the UrlResponse itself, and success
        // is judged by isTransferOK rather than ServiceResponse.isSuccess.
        urlResponse.updateStats(urlConn);
        urlConn.resetStats();

        ServiceResponse serviceResponse;
        // Both branches build the same ServiceResponse. Only the retry diagnosis and the stats
        // ending differ.
        if (urlResponse.isTransferOK()) {
            serviceResponse = new ServiceResponse(urlResponse);
            // new String(byte[]) decodes with the platform default charset.
            Logger.log(Logger.debug, "ok transfer, response payload for start test request:{} ", new String(urlResponse.getResponseData()));
            completeRecordingRequestStats(urlResponse.getBytesPerRequest());
        }
        else {
            serviceResponse = new ServiceResponse(urlResponse);
            //deduce if re-try would possibly help
            processServiceError(serviceResponse);

            Logger.log(Logger.trace, "initialized serviceResponse for bad transfer, error:%{}", serviceResponse.getError());

            endRecordingRequestStatsWithError();
        }

        //return serviceResponse upstream
        return serviceResponse;
    }

    /**
     * Creates a url used to start TIN exam with the active service url.
     *
     * @param testDescriptor serialized test descriptor used to read the start time
     * @param localCall datetime representation of local call.
     * @param serverCall datetime representation of server call.
     * @param addNewCall specifies if service should track this call as new.
     * @return a formatted url to be used for starting an exam.
     */
    public String setUrl(String testDescriptor, String currentTin, String localCall,
                         long serverCall, String deviceName, boolean addNewCall) {

        //read the start time from the descriptor, falling back to now
        Date startTime = new Date();
        try {
            // If parsing throws, startTime keeps the moment setUrl was called.
            startTime = TestDescriptor.getStartTime(testDescriptor, currentTin);
        } catch(Exception e){
            Logger.log(Logger.error, "Error in parsing startTime from the descriptor");
        }
        if(addNewCall) {
            requestUrl = String.format(Locale.US,
                                       "%s/tin/%s/localcall/%s/telserver/%d/devicetime/%s/devicename/%s?addNewCall=true",
                                       getActiveServiceUrl(),
                                       currentTin,
                                       localCall,
                                       serverCall,
                                       DateUtil.getDeviceTimeFormattedString(startTime),
                                       deviceName);
        } else {
            requestUrl = String.format(Locale.US,
                                       "%s/tin/%s/localcall/%s/telserver/%d/devicetime/%s/devicename/%s",
                                       getActiveServiceUrl(),
                                       currentTin,
                                       localCall,
                                       serverCall,
                                       DateUtil.getDeviceTimeFormattedString(startTime),
                                       deviceName);
        }

        this.currentTin = currentTin;

        Logger.log(Logger.debug, "start exam url:{}", requestUrl);

        //return generated url
        return requestUrl;
    }

    /**
     * Check to see if the service url is capable of switching between primary and secondary
     * service urls.
     *
     * @return True if service url can be changed.
     */
    public static boolean isServiceUrlSwitchable() {
        return isServiceSwitchable;
    }

    /**
     * Creates a url used to start TIN exam with the active service url.
     *
     * @param testDescriptor serialized test descriptor used to read the start time
     * @param localCall datetime representation of local call.
     * @param serverCall datetime representation of server call.
     * @return a formatted url to be used for starting an exam.
     */
    public String setUrl(String testDescriptor, String currentTin, String localCall,
                         long serverCall, String deviceName) {

        // This overload never adds the addNewCall query.
        return setUrl(testDescriptor, currentTin, localCall, serverCall, deviceName, false);
    }
}
