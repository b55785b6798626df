package com.evsara.mdt.network.utils;

import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Http entity encapsulating the response status an possible http headers and data object
 * returned by the server following the http request.
 * response to a connection request
 */
public class UrlResponse extends NetworkStats {
    private UrlResponse urlResponse;
    private HttpURLConnection httpResponse;
    private ErrorHttpError error;
    private String URL;
    private int httpStatusCode = 0;
    private byte[] responseData;
    private long responseLength;
    private long payloadLength;
    private boolean isPayload;

    /**
     *
     * @param httpResponse the connection the response is read from
     * @param responseData data received with the response, if any
     * @param payloadLength length of the payload transferred
     * @throws IOException
     */
    public UrlResponse(HttpURLConnection httpResponse, byte[] responseData , long payloadLength) throws IOException {
        this.httpResponse = httpResponse;
        // Reading the status code can go to the network, which is why both constructors declare
        // IOException.
        this.httpStatusCode = httpResponse.getResponseCode();
        this.responseData = responseData;
        if (responseData != null)
             this.responseLength = responseData.length;
        this.payloadLength = payloadLength;
        // isPayload is true only for a positive length. 0 or a negative value means no payload.
        if (payloadLength > 0) {
            isPayload = true;
        } else
            isPayload = false;
        Logger.log(Logger.debug, "response - is success:{} http code:{} responseLength:{} payloadLength:{}", isRequestSuccess(), this.httpStatusCode,this.responseLength, this.payloadLength);
        analyzeResponse(responseData);
    }

    /**
     * Same as the three-argument constructor, but a response carrying {@code excludeHttpCode}
     * is treated as a successful one.
     * @param httpResponse the connection the response is read from
     * @param responseData data received with the response, if any
     * @param payloadLength length of the payload transferred
     * @param excludeHttpCode http code to be handled as a success
     * @throws IOException
     */
    public UrlResponse(HttpURLConnection httpResponse, byte[] responseData , long payloadLength, long excludeHttpCode) throws IOException {
        this.httpResponse = httpResponse;
        this.httpStatusCode = httpResponse.getResponseCode();
        this.responseData = responseData;
        if (responseData != null)
            responseLength = responseData.length;
        this.payloadLength = payloadLength;
        if (payloadLength > 0) {
            isPayload = true;
        } else
            isPayload = false;
        // The int status is widened to long for this comparison. The match is rewritten to 200
        // before analyzeResponse runs, so no error object is made and getHttpStatusCode then
        // reports 200, not the code received. pingProxy passes 400 this way.
        if (httpStatusCode == excludeHttpCode) {
            Logger.log(Logger.trace, "encountered excluded code:{} ... setting response to a successful one", httpStatusCode);
            error = null;
            httpStatusCode = HttpURLConnection.HTTP_OK;
        }
        Logger.log(Logger.debug, "response - is success:{} http code:{} responseLength:{} payloadLength:{}", isRequestSuccess(), this.httpStatusCode,this.responseLength, this.payloadLength);
        analyzeResponse(responseData);
    }

    /**
     * Analyze the response, creating the error object when the request failed
     * @param responseData data attached to the response, if any
     */
    public void analyzeResponse(byte[] responseData) {
        Logger.log(Logger.trace, "is request error:{}", isRequestError());
        // An error object is made only for the client and server codes listed below, and only
        // once: an existing error is never replaced.
        if (isRequestError() && (error == null)) {
            String strResponse = "";
            if (responseData != null) {
                // Only the first 512 bytes go into the error text, so a 2000-byte body gives 512
                // bytes. The cut copies into a local array, and the field responseData keeps the
                // full body.
                if (responseData.length > 512) {
                    byte[] partialContent = new byte[512];
                    System.arraycopy(responseData, 0, partialContent, 0, 512);
                    responseData = partialContent;
                }
                strResponse = new String(responseData);
                Logger.log(Logger.trace, "error occurred, payload info:{}", strResponse);
            } else
                Logger.log(Logger.warn, "error occurred, but no payload info attached to analyze the error");
            error = ErrorHttpError.getMDTErrorHttpErrorExtraInfo(httpStatusCode, strResponse);
            Logger.log(Logger.trace, "error object created:{}", error.toString());

        }
    }

    /**
     *
     * @return the connection the response was read from
     */
    public HttpURLConnection getHttpResponse() {

        return httpResponse;
    }

    /**
     * This is the payload length included in the response, the overall size of the response
     * is given by combining the payload length with the response size itself
     * @return payload length or 0 if no payload length available in the response
     */
    public long getPayloadLength() {

        return payloadLength;
    }

    /**
     *
     * @return return the actual data received with the response
     */
    public byte[] getResponseData() {

        return responseData;
    }

    /**
     *
     * @return the actual length of the data received with the response
     */
    public long getResponseLength() {
        return responseLength;
    }

    /**
     *
     * @return overall response length, the response size along with the payload length
     */
    public long getTransferSize() {

        // Example: an upload of 1000 bytes that gets a 20-byte reply reports 1020.
        return (responseLength + payloadLength);
    }

    /**
     * prepare this response for GC, nullifying the fields associated..
     *
     */
    public void finalizeObject() {
        // responseLength, payloadLength and the status code are kept. After this call
        // getHttpHeaderFields throws NullPointerException because httpResponse is null.
        urlResponse = null;
        httpResponse = null;
        error = null;
        responseData = null;
    }

    /**
     * allow setting the response data later after some evaluation was applied
     * @param data
     */
    public void setResponseData(byte[] data) {
        // responseLength is not updated, so getResponseLength and getTransferSize keep the length
        // given at construction.
        responseData = data;
    }

    /**
     *
     * @return true indicates the transfer finished without errors and
     * false otherwise. In case if returned false, check for the error object associated with
     * the http response
     */

    public boolean isTransferOK() {
        // Success is judged from the status code alone, not from whether an error object exists.
        if (isRequestSuccess()) {
            Logger.log(Logger.trace, "transfer OK:transfer size:{} httpStatusCode:{}", getTransferSize(), httpStatusCode);
            return true;
        }

        Logger.log(Logger.trace, "transfer NOT OK:transfer size:{} error:{} httpStatusCode:{}", getTransferSize(), error, httpStatusCode);
        return false;
    }

    /**
     *
     * @return the error if available, or null if no error registered
     */
    public ErrorHttpError getError() {
        return error;
    }

    /**
     *
     * @return the nested url response, if any
     */
    public UrlResponse getURLResponse() {
        return urlResponse;
    }

    /**
     *
     * @return a msg describing the http code returned after the request was executed
     */
    public String getHttpStatusCodeMsg() {
        ErrorHttpError httpError = ErrorHttpError.getMDTErrorHttpError(httpStatusCode);
        if (httpError == ErrorHttpError.UnknownError)
           return "unknown http status code";
        else
            return httpError.getMsg();
    }

    /**
     *
     * @return the http status code
     */
    public long getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * @return the header fields of this message
     */
    public Map getHttpHeaderFields() {
        return this.httpResponse.getHeaderFields();
    }

    /**
     * check if the response is valid, that is having an actual status code
     * @return
     */
    public boolean isResponseValid() {
        // Both bounds are inclusive: 100 and 600 are valid, 0 is not.
        if ( (httpStatusCode >= 100) && (httpStatusCode <= 600))
            return true;

        return false;
    }


    /**
     * helpers for determining the status of the return
     * @return
     */
    public boolean isRequestSuccess() {
        // Success is exactly 200 to 206. Every other code, including redirects and 0, is not a
        // success.
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_RESET:
            case HttpURLConnection.HTTP_PARTIAL:
               return true;
        }
        return false;
    }

    public boolean isRequestClientError() {
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_BAD_METHOD:
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
            case HttpURLConnection.HTTP_PROXY_AUTH:
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            case HttpURLConnection.HTTP_CONFLICT:
            case HttpURLConnection.HTTP_GONE:
            case HttpURLConnection.HTTP_LENGTH_REQUIRED:
            case HttpURLConnection.HTTP_PRECON_FAILED:
            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
            case HttpURLConnection.HTTP_REQ_TOO_LONG:
            case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
            case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
            // 416 and 417 are written as numbers because HttpURLConnection has no named constants
            // for them.
            case 416: // requested range not satisfiable
            case 417: // expectation failed
                return true;
        }
        return false;
    }

    public boolean isRequestServerError() {
        // Server errors are 500 to 505. Other 5xx codes fall in no group.
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
            case HttpURLConnection.HTTP_UNAVAILABLE:
            case HttpURLConnection.HTTP_BAD_GATEWAY:
            case HttpURLConnection.HTTP_VERSION:
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:

               return true;
        }
        return false;
    }

    /**
     * A code in no group, such as 1xx, 429 or 0, is neither an error nor a success.
     * analyzeResponse makes no error object for it, while isTransferOK still returns false.
     */
    public boolean isRequestError() {
        if (isRequestClientError()) {
            return true;
        }

        if (isRequestServerError()) {
            return true;
        }

        return false;
    }
    public boolean isRequestRedirection() {
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_NOT_MODIFIED:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case HttpURLConnection.HTTP_USE_PROXY:
            // 307 is written as a number because HttpURLConnection has no named constant for it.
            case 307: // temporary redirect
                return true;
        }
        return false;

    }
}
