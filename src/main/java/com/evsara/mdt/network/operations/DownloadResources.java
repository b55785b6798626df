/*
 * Downloads a resource definition by ID into a file from a statically configured service. The
 * active URL is root/relative, built by the static setters. setUrl appends a sub-path, which
 * defaults to gradeband, and the resource ID. execute writes the body to the file and records
 * request stats. A failed response is only recorded, logged and returned for the caller to
 * inspect.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;

public class DownloadResources extends NetworkOperation {
    private static String activeServiceUrl;
    /**
     * Has no initializer, so it stays 0.0 until setDefaultConnectionTimeout runs; the constructor
     * reads whatever value it holds at that moment.
     */
    private static double defaultConnectionTimeout;
    /**
     * Static path segment placed between the active service URL and the resource ID; changing it
     * affects every later setUrl on every instance.
     */
    private static String downloadResourceRelativeUrl = "gradeband";
    private static String primaryServiceRootUrl;
    private static String secondaryServiceRootUrl;
    private static String activeServiceRootUrl;
    private static String serviceRelativeUrl;
    private static boolean isServiceSwitchable;

    public DownloadResources() {
        this.requestUrl = null;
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

    public static void isServiceUrlSwitchable(boolean isServiceSwitchable) {
        DownloadResources.isServiceSwitchable = isServiceSwitchable;
    }

    /**
     * Reads serviceRelativeUrl at call time; setServiceRelativeUrl does not call this method, so
     * set the relative part before the primary root.
     */
    public static void setActiveServiceUrl() {
        activeServiceUrl = String.format("%s/%s", DownloadResources.activeServiceRootUrl, DownloadResources.serviceRelativeUrl);
    }

    public static void setDefaultConnectionTimeout(double time) {
        DownloadResources.defaultConnectionTimeout = time;
    }

    public static void setDownloadResourceRelativeUrl(String relativeUrl) {
        downloadResourceRelativeUrl = relativeUrl;
    }

    public static void setPrimaryServiceRootUrl(String primaryServiceRootUrl) {
        DownloadResources.primaryServiceRootUrl = primaryServiceRootUrl;
        DownloadResources.activeServiceRootUrl = primaryServiceRootUrl;
        DownloadResources.setActiveServiceUrl();
    }

    public static void setSecondaryServiceRootUrl(String secondaryServiceRootUrl) {
        DownloadResources.secondaryServiceRootUrl = secondaryServiceRootUrl;
    }

    public static void setServiceRelativeUrl(String serviceRelativeUrl) {
        DownloadResources.serviceRelativeUrl = serviceRelativeUrl;
    }

    public ServiceResponse execute(String file) throws IOException {

        startRecordingRequestStats();
        this.urlRequest = getStandardUrlRequest();

        ServiceResponse serviceResponse = new ServiceResponse(this.urlConn.downloadToFile(this.urlRequest, file), false);
        serviceResponse.getHttpResponse().updateStats(this.urlConn);
        // The response's stats are updated from the connection before the connection's stats are
        // reset.
        this.urlConn.resetStats();

        if (serviceResponse.isSuccess()) {
            completeRecordingRequestStats(serviceResponse.getHttpResponse().getBytesPerRequest());
            Logger.log(Logger.trace, "initialized tellServiceResponse for successful transfer");
        } else {
            endRecordingRequestStatsWithError();
            Logger.log(Logger.trace, "initialized tellServiceResponse for bad transfer, error:{}", serviceResponse.getError());
        }

        return serviceResponse;
    }


    public String setUrl(String resourceId) {
        // With active URL R/P and ID 7 this gives R/P/gradeband/7?format=json&encrypted=true.
        this.requestUrl = String.format("%s/%s/%s?format=json&encrypted=true", DownloadResources.getActiveServiceUrl(), downloadResourceRelativeUrl, resourceId);
        Logger.log(Logger.debug, "download resource definition url:{}", this.requestUrl);
        return this.requestUrl;
    }

    public static boolean isServiceUrlSwitchable() {
        return isServiceSwitchable;
    }
}
