package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.network.utils.UrlResponse;

import java.io.IOException;
import java.util.Locale;

/**
 * This class is responsible for finalizing the exam session specified by the
 * parameters(inclusive of tin). It sends endtime and status parameters to the
 * service.
 */
public class FinalizeSession extends NetworkOperation {

    /**
     * These settings are static, so every FinalizeSession shares one root, relative path and
     * active url. The relative path must be set before setPrimaryServiceRootUrl, because only that
     * call and setActiveServiceUrl rebuild activeServiceUrl.
     */
    private static String activeServiceRootUrl;
    private static String activeServiceUrl;
    private static double defaultConnectionTimeout = 90;
    private static boolean isServiceSwitchable;
    private static String primaryServiceRootUrl;
    private static String secondaryServiceRootUrl;
    private static String serviceRelativeUrl;

    /**
     * Initialize class variables.
     */
    public FinalizeSession()
    {
        //initialize the URL to null
        requestUrl = null;

        //initialize the timeout to the default connection timeout
        super.setConnectionTimeout(getDefaultConnectionTimeout());
    }

    /**
     * @return service Url that is currently in use
     */
    public static String getActiveServiceUrl()
    {
        return activeServiceUrl;
    }

    /**
     * Gets default connection timeout.
     *
     * @return the default connection timeout in second.
     */
    public static double getDefaultConnectionTimeout()
    {
        return defaultConnectionTimeout;
    }

    /**
     * Gets Primary root service url.
     *
     * @return root service url
     */
    public static String getPrimaryServiceRootUrl()
    {
        return primaryServiceRootUrl;
    }

    /**
     * Gets Secondary root service url if one exists.
     *
     * @return secondary root service url if specified.
     */
    public static String getSecondaryServiceRootUrl()
    {
        return secondaryServiceRootUrl;
    }

    /**
     * Gets service relative url.
     *
     * @return service relative url
     */
    public static String getServiceRelativeUrl()
    {
        return serviceRelativeUrl;
    }

    /**
     * Marks whether the service url is capable of switching between primary and secondary.
     *
     * @param isSwitchable True if the service url is able to switch between primary and secondary
     *                     service urls.
     */
    public static void isServiceUrlSwitchable(boolean isSwitchable)
    {
        isServiceSwitchable = isSwitchable;
    }

    /**
     * Sets active service url from root url + relative url.
     */
    public static void setActiveServiceUrl()
    {
        activeServiceUrl = String.format("%s/%s", activeServiceRootUrl,
                                         serviceRelativeUrl);
    }

    /**
     * Sets default connection timeout.
     *
     * @param connectionTimeout the connection timeout in seconds.
     */
    public static void setDefaultConnectionTimeout(double connectionTimeout)
    {
        defaultConnectionTimeout = connectionTimeout;
    }

    /**
     * Sets Primary root service url.
     *
     * @param urlRoot the root url
     */
    public static void setPrimaryServiceRootUrl(String urlRoot)
    {
        primaryServiceRootUrl = urlRoot;

        //set active service url to primary root service url
        activeServiceRootUrl = primaryServiceRootUrl;
        // The active url is rebuilt only here and in setActiveServiceUrl, so a later
        // setServiceRelativeUrl has no effect until one of them runs again.
        setActiveServiceUrl();
    }

    /**
     * Sets Secondary root service url.
     *
     * @param urlRoot the root url
     */
    public static void setSecondaryServiceRootUrl(String urlRoot)
    {
        // This only stores the secondary root. The active root and active url stay unchanged.
        secondaryServiceRootUrl = urlRoot;
    }

    /**
     * Sets service relative url.
     *
     * @param urlRelative the relative service url.
     */
    public static void setServiceRelativeUrl(String urlRelative)
    {
        // This does not rebuild activeServiceUrl. Call it before setPrimaryServiceRootUrl, or call
        // setActiveServiceUrl afterwards.
        serviceRelativeUrl = urlRelative;
    }

    /**
     * Executes an http request according to the settings
     * that were provided: url, connection timeout, etc.
     *
     * @return object containing information about the service call.
     * @throws IOException
     */
    public ServiceResponse execute() throws IOException {

        //establish request
        startRecordingRequestStats();
        // setUrl must run first, because the constructor leaves requestUrl null.
        urlRequest = getStandardUrlRequest();
        Logger.log(Logger.debug, "executing request, url:{}, connection timeout:{}", requestUrl, urlRequest.getConnectTimeout());

        //wait to get the service response
        UrlResponse urlResponse = urlConn.download(urlRequest);
        ServiceResponse serviceResponse= new ServiceResponse(urlResponse,
                                                             false);
        // The connection's stats are copied into the response before resetStats runs. Swapping
        // these two lines would record the cleared figures instead.
        serviceResponse.getHttpResponse().updateStats(urlConn);
        urlConn.resetStats();

        //determine if we got a good finalization
        if (serviceResponse.isSuccess()) {
            // Each execute ends the recording started above exactly once, either through this call
            // on success or through endRecordingRequestStatsWithError on failure.
            completeRecordingRequestStats(serviceResponse.getHttpResponse().getBytesPerRequest());
            Logger.log(Logger.trace, "initialized serviceResponse for successfull finalization");

        } else {
            //deduce if re-try would possibly help
            processServiceError(serviceResponse);
            // processServiceError runs before the log line, so the logged response already has its
            // final retry flag.
            endRecordingRequestStatsWithError();
            Logger.log(Logger.trace, "initialized serviceResponse for bad finalization, error:{}", serviceResponse.getError());
        }

        //return service call info upstream
        return serviceResponse;
    }

    /**
     * Creates a properly formatted url under which we can finalize
     * this session remotely.
     *
     * @param endtime  value sent as the masterCall query parameter.
     * @param batchId  value sent as the endtime path segment.
     * @param status   String containing latest exam session status.
     * @param tin      String containing latest exam TIN.
     * @return a formatted url to be used for session finalizing.
     */
    public String setUrl(String endtime,
                         long batchId,
                         String status,
                         String tin) {

        requestUrl = String.format(Locale.US, "%s/tin/%s/endtime/%d/status/%s?masterCall=%s",
                                   getActiveServiceUrl(),
                                   tin,
                                   batchId,
                                   status,
                                   endtime);

        Logger.log(Logger.debug, "finalize session url:{}", requestUrl);

        //return generated url
        return requestUrl;
    }

    @Override
    public String toString() {
        return "FinalizeSession{} " + super.toString();
    }

    /**
     * Check to see if the service url is capable of switching between primary and secondary
     * service urls.
     *
     * @return True if service url can be changed.
     */
    public static boolean isServiceUrlSwitchable()
    {
        return isServiceSwitchable;
    }

    /**
     * Creates a properly formatted url under which we can finalize
     * this session remotely, including call attributes.
     *
     * @param endtime value sent as the masterCall query parameter.
     * @param batchId value sent as the endtime path segment.
     * @param status String containing latest exam session status.
     * @param tin String containing latest exam TIN.
     * @param callAttributesJsonString value sent as the callAttributes query parameter.
     * @return a formatted url to be used for session finalizing.
     */
    public String setUrl(String endtime,
                         long batchId,
                         String status,
                         String tin,
                         String callAttributesJsonString) {
        // The url has the same path as the four-argument setUrl, with callAttributes placed before
        // masterCall. callAttributesJsonString is inserted as given, without URL encoding.
        requestUrl = String.format(Locale.US,
                                   "%s/tin/%s/endtime/%d/status/%s?callAttributes=%s&masterCall=%s",
                                   getActiveServiceUrl(),
                                   tin,
                                   batchId,
                                   status,
                                   callAttributesJsonString,
                                   endtime);

        Logger.log(Logger.debug, "finalize session url:{}", requestUrl);

        //return generated url
        return requestUrl;
    }
}
