package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.test.TestState;

import java.io.IOException;
import java.util.Locale;

/**
 * This class is responsible for updating the tin session state
 */
public class UpdateState extends NetworkOperation {

    /**
     * These settings are static and shared by every UpdateState. Set the relative path before
     * setPrimaryServiceRootUrl so that the active url includes it.
     */
    private static String activeServiceRootUrl;
    private static String activeServiceUrl;
    private static double defaultConnectionTimeout = 90;
    private static boolean isServiceSwitchable;
    private static String primaryServiceRootUrl;
    private static String secondaryServiceRootUrl;
    private static String serviceRelativeUrl;
    private String request;

    /**
     * Initialize class variables.
     */
    public UpdateState() {
        //initialize the URL to null
        requestUrl = null;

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
     * Executes an http request according to the settings
     * that were provided: url, connection timeout, etc.
     *
     * @return object containing information about the service call.
     * @throws IOException
     */
    public ServiceResponse execute() throws IOException {

        //establish request
        startRecordingRequestStats();
        // setRequest must run first, because it sets both requestUrl and the request body used by
        // upload.
        urlRequest = super.getStandardUrlRequest();
        // POST has to be set before upload connects, because the method cannot change afterwards.
        urlRequest.setRequestMethod("POST");

        //set content type header
        urlRequest.setRequestProperty("Content-Type", "application/json");
        Logger.log(Logger.debug, "executing request, url:{}, connection timeout:{}", requestUrl, urlRequest.getConnectTimeout());

        //wait to get the service response
        ServiceResponse serviceResponse = new ServiceResponse(urlConn.upload(urlRequest, request.getBytes("UTF-8")), false);
        serviceResponse.getHttpResponse().updateStats(urlConn);
        urlConn.resetStats();

        if(serviceResponse.isSuccess()) {
            Logger.log(Logger.trace, "initialized ServiceResponse for successful state update");
            completeRecordingRequestStats(serviceResponse.getHttpResponse().getBytesPerRequest());
        } else {
            //deduce if re-try would possibly help
            processServiceError(serviceResponse);
            Logger.log(Logger.trace, "initialized ServiceResponse for bad state update, error:{}", serviceResponse.getError());
            endRecordingRequestStatsWithError();
        }

        //return service call info upstream
        return serviceResponse;
    }

    /**
     * Builds the JSON request body for a tin state update and sets the
     * request url to the active service url.
     *
     * @return the url to be used for the state update.
     */
    public String setRequest(String tin, String devicename, String state, String reason, long timestamp) {

        // tin is written without quotes, so it must already be valid JSON, such as digits. The
        // other strings are JSON-escaped and placed between quotes. For example, tin "123", devicename
        // "D", timestamp 5, state "S" and reason "R" give {"tin" : 123,"devicename" :
        // "D","timestamp" : 5,"state" : "S","reason" : "R" }.
        request = String.format(Locale.US, "{\"tin\" : %s,\"devicename\" : \"%s\",\"timestamp\" : %d,\"state\" : \"%s\",\"reason\" : \"%s\" }",
                                tin, escapeJson(String.valueOf(devicename)), timestamp,
                                escapeJson(String.valueOf(state)), escapeJson(String.valueOf(reason)));

        // The body goes to the active url itself, with no further path added.
        requestUrl = getActiveServiceUrl();

        Logger.log(Logger.debug, "upload response url:{}", requestUrl);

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
     * Builds the JSON request body for a tin state update from the supplied state
     * and sets the request url to the active service url.
     *
     * @return the url to be used for the state update.
     */
    public String setRequest(TestState updatedState) {

        // This uses the same template as the other setRequest, so keep the two identical.
        // getTimestamp must return an integral type, or %d throws
        // IllegalFormatConversionException.
        request = String.format(Locale.US, "{\"tin\" : %s,\"devicename\" : \"%s\",\"timestamp\" : %d,\"state\" : \"%s\",\"reason\" : \"%s\" }",
                                updatedState.getTin(),
								escapeJson(String.valueOf(updatedState.getDevicename())),
								updatedState.getTimestamp(),
								escapeJson(String.valueOf(updatedState.getState())),
								escapeJson(String.valueOf(updatedState.getReason())));

        requestUrl = getActiveServiceUrl();

        Logger.log(Logger.debug, "upload response url:{} with request={}", requestUrl, request);

        //return generated url
        return requestUrl;
    }

    /**
     * Escapes a value for use inside a JSON string literal.
     */
    private static String escapeJson(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
