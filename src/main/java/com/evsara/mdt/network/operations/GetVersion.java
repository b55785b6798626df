package com.evsara.mdt.network.operations;

import com.evsara.mdt.network.utils.ServiceResponse;

/**
 * Holds the base url and connection timeout for version requests.
 * Executing the request is not supported.
 */
public class GetVersion extends NetworkOperation {

    /**
     * This static field hides NetworkOperation.defaultConnectionTimeout, so setting one leaves the
     * other unchanged. The constructor applies this value after the parent constructor has set its
     * own.
     */
    private static double defaultConnectionTimeout = 90;
    private static String baseURL;

    /**
     * Initialize class variables.
     */
    public GetVersion()
    {
        //initialize the URL to null
        requestUrl = null;

        //initialize the timeout to the default connection timeout
        super.setConnectionTimeout(getDefaultConnectionTimeout());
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
     * Get the base URL for communication.
     *
     * @return the base URL for communination.
     */
    public static String getPrimaryServiceRootUrl() {
        // This returns baseURL as stored. Unlike the other operations, no relative path or active
        // url is composed here.
        return baseURL;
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
     * Set the base url for communication with the service.
     *
     * @param url the base url to be used for communication with the service.
     */
    public static void setPrimaryServiceRootUrl(String url) {
        // This only stores the url, and nothing in this class derives another url from it.
        baseURL = url;
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public ServiceResponse execute() {
        //We currently dont use this
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     *
     * @param baseURLPrefix Url prefix to be used during url construction.
     * @throws UnsupportedOperationException always
     */
    public String setUrl(String baseURLPrefix) {
        //We currently dont use this
        throw new UnsupportedOperationException();
    }
}
