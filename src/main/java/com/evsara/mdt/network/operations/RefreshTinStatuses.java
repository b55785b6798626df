package com.evsara.mdt.network.operations;

import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for getting the latest TIN state
 * from the service.
 */
public class RefreshTinStatuses extends NetworkOperation {

    /**
     * This is public and static, and every constructor call resets it to the configured primary
     * root, so the most recently constructed instance decides the url for all of them. The
     * constructor sets no timeout, so NetworkOperation's default applies.
     */
    public static String activeServiceUrl;
    private String request;

    /**
     * Initialize class variables.
     */
    public RefreshTinStatuses()
    {
        //initialize the active server with current config value
        activeServiceUrl = NetworkConfig.getInstance().getPrimaryServiceRootUrl();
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
        // setUrl must run first. request is set only there, and getBytes on a null request throws
        // NullPointerException.
        urlRequest = super.getStandardUrlRequest();
        // The method has to be set before upload connects, because HttpURLConnection refuses to
        // change it once connected.
        urlRequest.setRequestMethod("POST");

        //set content type header
        urlRequest.setRequestProperty("Content-Type", "application/json");
        Logger.log(Logger.debug, "executing request, url:{}, connection timeout:{}", requestUrl, urlRequest.getConnectTimeout());
        //wait to get the service response
        ServiceResponse serviceResponse = new ServiceResponse(urlConn.upload(urlRequest, request.getBytes("UTF-8")));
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
     * Creates the url and JSON request body used to refresh the state
     * of the supplied TINs.
     *
     * @param tins the TINs whose state should be refreshed.
     * @return a formatted url to be used for refreshing TIN states.
     */
    public String setUrl(List<Integer> tins) {

        requestUrl = String.format(Locale.US, "%s/refreshTinsState", activeServiceUrl);

        JSONObject postRequest = new JSONObject();
        JSONArray tinCollection = new JSONArray();
        // tins must not be null. An empty list produces {"tin_list":[]}, and null elements are
        // written as JSON null.
        for(Integer aTIN : tins) {
            tinCollection.put(aTIN);
        }
        try {
            postRequest.put("tin_list", tinCollection);
            // If put throws, request keeps its previous value, which is null on the first call.
            request = postRequest.toString();
        } catch (JSONException e) {
            Logger.log(Logger.error, "{}", e);
        }

        Logger.log(Logger.debug, "Refresh Tins url:{}, request {}", requestUrl, request);

        //return generated url
        return requestUrl;
    }
}
