package com.evsara.mdt.network.operations;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.network.utils.Credentials;
import com.evsara.mdt.network.utils.ErrorServiceError;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.network.utils.UrlConnection;
import com.evsara.mdt.system.System;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a generic network operation
 * ready to transmit/receive data to/from an http location.
 * <p/>
 * All the subclasses should extend this class to avoid code duplication.
 * <p/>
 */
public class NetworkOperation extends NetworkStats
{
    /**
     * the default connection timeout for the request
     */
    protected static double defaultConnectionTimeout = 90;

    /**
     * The primary service url.
     */
    protected String primaryServiceUrl;

    /**
     * Url request timeout for this process. It specifies for how long
     * the service call will wait for the http request to complete.
     */
    protected double connectionTimeout;

    /**
     * url where the request should be sent
     */
    protected String requestUrl;

    /**
     * connection used to transfer data for this request
     */
    protected UrlConnection urlConn;

    /**
     * internal instance of the recently built network url request
     */
    protected HttpURLConnection urlRequest;

    /**
     * The secondary service Url.
     */
    protected String secondaryServiceUrl;

    /**
     * number of errors that occurred in the process of connecting
     */
    protected long numberOfErrors = 0;

    /**
     * Initialize basic class members.
     */
    public NetworkOperation()
    {
        //create the network URL connection
        urlConn = new UrlConnection();

        // The parent constructor always runs first with this class's default. Subclasses with
        // their own static default replace it afterwards through setConnectionTimeout.
        connectionTimeout = defaultConnectionTimeout;
    }

    /**
     * builds the user agent name. It looks like: Android followed by the package name
     *
     * @return a string of the built user agent
     */
    public static String buildUserAgentName() {

        // The result has the form "Android <package name>". SystemConfig.context must be set
        // before any header is built; if it is null, this throws NullPointerException.
        StringBuilder builder = new StringBuilder();
        builder.append("Android")
                .append(" ")
                .append(SystemConfig.context.getPackageName());
        return builder.toString();

    }

    /**
     * Returns a map object of standard headers to be sent with our server http requests.
     * (to be used with non authorized requests)
     *
     * @return Map of standard headers.
     */
    public static Map<String, String> getStandardNonAuthRequestHeaders()
    {
        //declare a map object to hold the headers
        Map<String, String> headerMap = new HashMap<>();

        // These are the same five headers as in getStandardRequestHeaders and
        // setStandardRequestProperties, but without Authorization. A new header has to be added to
        // all three.
        headerMap.put(Headers.HEADER_APP_VERSION, System.getAppVersion());
        headerMap.put(Headers.HEADER_DEVICE_NAME, System.getDeviceName());
        headerMap.put(Headers.HEADER_USER_AGENT, buildUserAgentName());
        headerMap.put(Headers.HEADER_APP_NAME, System.getAppName());
        headerMap.put(Headers.HEADER_OS_VERSION, System.getOsVersion());

        //return the standard request headers
        return headerMap;
    }

    /**
     * Returns a map object of standard headers to be sent with our server http requests.
     * (this method will generate authorization headers automatically if the url is of https scheme.)
     *
     * @return Map of standard headers.
     */
    public static Map<String, String> getStandardRequestHeaders(String serviceUrl)
    {
        //declare a map object to hold the headers
        Map<String, String> headerMap = new HashMap<>();

        //authorization is only added on an https connection
        if (NetworkMgr.isHttpsConnection(serviceUrl)) {
            // The token is attached only when isHttpsConnection accepts the url, so requests built
            // here for plain http carry no Authorization header.
            headerMap.put(Headers.HEADER_AUTHORIZATION, Credentials.getServiceAuthorizationTokenHeader());
        }

        headerMap.put(Headers.HEADER_APP_VERSION, System.getAppVersion());
        headerMap.put(Headers.HEADER_DEVICE_NAME, System.getDeviceName());
        headerMap.put(Headers.HEADER_USER_AGENT, buildUserAgentName());
        headerMap.put(Headers.HEADER_APP_NAME, System.getAppName());
        headerMap.put(Headers.HEADER_OS_VERSION, System.getOsVersion());
        //return the standard request headers
        return headerMap;
    }

    /**
     * Sets standard request properties on the passed in request connection
     *
     * @param urlRequest the request connection to set the properties upon.
     */
    static void setStandardRequestProperties(HttpURLConnection urlRequest)
    {
        // Authorization is not set here. The request builders below add it themselves for https
        // urls.
        urlRequest.setRequestProperty(Headers.HEADER_APP_VERSION, System.getAppVersion());
        urlRequest.setRequestProperty(Headers.HEADER_DEVICE_NAME, System.getDeviceName());
        urlRequest.setRequestProperty(Headers.HEADER_USER_AGENT, buildUserAgentName());
        urlRequest.setRequestProperty(Headers.HEADER_APP_NAME, System.getAppName());
        urlRequest.setRequestProperty(Headers.HEADER_OS_VERSION, System.getOsVersion());
    }

    /**
     * Retrieves connection timeout in seconds.
     *
     * @return connection timeout in seconds as double.
     */
    public double getConnectionTimeout()
    {
        return connectionTimeout;
    }

    /**
     * Retrieves connection timeout in milliseconds (as int)
     *
     * @return retrieves connection timeout in milliseconds.
     */
    public int getConnectionTimeoutInMilliseconds()
    {
        // Seconds are converted to milliseconds, and the fraction is truncated: 90 gives 90000,
        // and 2.0005 gives 2000. Values above about 2147483 seconds saturate at Integer.MAX_VALUE.
        // Zero means no timeout for HttpURLConnection, and a negative result makes
        // setConnectTimeout throw IllegalArgumentException.
        return (int) (connectionTimeout * 1000);
    }

    /**
     * Prepares a url request object according to the settings
     * that were provided: url, connection timeout, etc. The returned
     * request object will be created directly on top of the supplied
     * Proxy object.
     *
     * @return HttpURLConnection request object
     * @throws java.io.IOException
     */
    public HttpURLConnection getProxyUrlRequest(Proxy inetProxy) throws IOException
    {
        //create and prepare the url request
        Logger.log(Logger.trace, "creating proxy url request");
        // The proxy must not be null; URL.openConnection(Proxy) rejects null with
        // IllegalArgumentException.
        HttpURLConnection urlRequest = (HttpURLConnection) new URL(requestUrl).openConnection(inetProxy);

        // The connect and read timeouts each get the full value separately, so one request can
        // take longer than connectionTimeout in total.
        urlRequest.setConnectTimeout(getConnectionTimeoutInMilliseconds());
        urlRequest.setReadTimeout(getConnectionTimeoutInMilliseconds());

        setStandardRequestProperties(urlRequest);

        // The https check uses requestUrl, which follows the same rule as
        // getStandardRequestHeaders.
        if (NetworkMgr.isHttpsConnection(requestUrl)) {
            Logger.log(Logger.trace, "putting basic auth into https header");
            urlRequest.setRequestProperty(Headers.HEADER_AUTHORIZATION, Credentials.getServiceAuthorizationTokenHeader());
        }

        //return built object
        return urlRequest;
    }

    /**
     * Prepares a url request object according to the settings
     * that were provided: url, connection timeout, etc.
     *
     * @return HttpURLConnection request object
     * @throws java.io.IOException
     */
    public HttpURLConnection getStandardUrlRequest() throws IOException
    {
        //create and prepare the url request
        Logger.log(Logger.trace, "creating standard url request");
        // No proxy is given here. requestUrl must already be set by a subclass's setUrl or
        // setRequest.
        HttpURLConnection urlRequest = (HttpURLConnection) new URL(requestUrl).openConnection();
        urlRequest.setConnectTimeout(getConnectionTimeoutInMilliseconds());
        urlRequest.setReadTimeout(getConnectionTimeoutInMilliseconds());

        setStandardRequestProperties(urlRequest);

        if (NetworkMgr.isHttpsConnection(requestUrl)) {
            Logger.log(Logger.trace, "putting basic auth into https header");
            urlRequest.setRequestProperty(Headers.HEADER_AUTHORIZATION, Credentials.getServiceAuthorizationTokenHeader());
        }

        //return built object
        return urlRequest;
    }

    /**
     * Retrieves the last recorded value of the request Url.
     *
     * @return request Url as a string.
     */
    public String getUrl()
    {
        return requestUrl;
    }

    /**
     * Process the service error returned from http service call body. This function utilizes
     * the error field to decide whether a re-try may help.
     *
     * @param response the service call result to be diagnosed
     * @return the same response with the re-try flag updated
     */
    public ServiceResponse processServiceError(ServiceResponse response)
    {
        //validate response object
        if (response == null)
        {
            // A null response is returned unchanged, and nothing is logged.
            return response;
        }

        //retrieve an error object
        ErrorServiceError serviceErr = response.getError();

        //in case we get a null assume transient error
        if (serviceErr == null) {
            Logger.log(Logger.warn,
                       "expecting error object to be present ... null encountered");
            // A missing error object is treated as transient, so retry is switched on.
            response.setIsTryAgain(true);

        } else {
            //process the error to retry
            switch (serviceErr) {

                //no need to re-try these ever
                case TestIdDoesntExist:
                case UnauthorizedTestId:
                case BatchExpired:
                case InvalidDomainCode:
                case TestIdIsAlreadyUsed:
                case TestIdAlreadyCompletedError:
                case TestSessionIsInvalid:
                case UploadByteStreamIsEmpty:
                case UnableToUploadToOSS:
                case InvalidArgument:
                case ChecksumMismatchOnUploadedResponse:
                case TestHasBeenCanceled:
                case UnknownGradeBand:
                case UnknownTIN:
                    // Only the listed errors clear the retry flag. Any other error leaves the flag
                    // as the response already had it; to stop retries for a new error, add its
                    // case above.
                    response.setIsTryAgain(false);
                    break;
                default:
                    //any other error keeps the current re-try flag
                    break;
            }
        }

        //stack up the result
        Logger.log(Logger.debug, "setting the re-try flag to:{}", response.getIsTryAgain());

        //return the diagnosis
        return response;
    }

    /**
     * Set the connection timeout in seconds
     *
     * @param connectionTimeout in seconds
     */
    public void setConnectionTimeout(double connectionTimeout)
    {
        // There is no range check. Zero or negative values go straight to the HttpURLConnection
        // timeouts.
        this.connectionTimeout = connectionTimeout;
    }

    @Override
    public String toString()
    {
        return "NetworkOperation{" +
                "requestUrl='" + requestUrl + '\'' +
                ", primaryServiceUrl='" + primaryServiceUrl + '\'' +
                ", connectionTimeout=" + connectionTimeout +
                ", urlConn=" + urlConn +
                ", urlRequest=" + urlRequest +
                ", secondaryServiceUrl='" + secondaryServiceUrl + '\'' +
                ", numberOfErrors=" + numberOfErrors +
                '}';
    }

    /**
     * Only HEADER_OS_VERSION is public. The other names can be used only inside this package.
     */
    public static class Headers{
        static final String HEADER_APP_VERSION = "AppVersion";
        static final String HEADER_DEVICE_NAME = "DeviceName";
        static final String HEADER_USER_AGENT = "User-Agent";
        static final String HEADER_APP_NAME = "AppName";
        public static final String HEADER_OS_VERSION = "OSVersion";
        static final String HEADER_AUTHORIZATION = "Authorization";
    }

}
