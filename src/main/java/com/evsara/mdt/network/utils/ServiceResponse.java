/*
 * Wraps one HTTP result from the service. The constructor keeps the UrlResponse, and if the status
 * is 200 with parsing requested, or 400, fills this object's fields from the JSON body. It then
 * calls completeInit, which picks an ErrorServiceError whenever isSuccess is false. isSuccess
 * combines the transfer result, that error and the errorCode string from the body, and
 * getServiceError builds a system Error from errorCode and errorMessage.
 */
package com.evsara.mdt.network.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evsara.mdt.logger.Logger;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceResponse {
    /**
     * One entry of the "tin_status" JSON array, exposed through the public tin_States field.
     */
    public static class TinStates {
        public int tin;
        public String state="Available";
        public String errorcode;

        public TinStates(int tin, String errorcode) {
            this.tin = tin;
            this.errorcode = errorcode;
            // With a null errorcode the state is "Available"; any code containing "103" gives
            // "Expired", e.g. "E103", and any other code, e.g. "101", gives "Used".
            this.state = this.errorcode != null ? (this.errorcode.contains("103") ? "Expired" : "Used") : "Available";
        }

        @Override
        public String toString() {
            return "TinStates{" +
                    "tin=" + tin +
                    ", state='" + state + '\'' +
                    ", errorcode='" + errorcode + '\'' +
                    '}';
        }
    }

    /**
     * Set only by completeInit when isSuccess is false, so it stays null for a successful
     * response.
     */
    private ErrorServiceError error;
    private UrlResponse httpResponse;

    private int batchId;
    private String filetype;
    private String filename;
    private String batchKey;
    private String status;
    @SerializedName("startDate")
    private String startDate;

    @SerializedName("endDate")
    private String endDate;
    private String notes;

    private Number call;
    private Number mastercall;
    private Number testcode;
    private Number resultCount;
    private Number crc16;
    private Number ttl_seconds;
    private Number starttime;
    private Number endtime;
    private Number rectime;
    private Number cachePort;
    private String cacheHost;

    /**
     * The JSON key contains a space, so only Gson's annotation-aware mapping can fill this field.
     */
    @SerializedName("Tin List")
    private List<Integer> tinList;
    @SerializedName("tin_status")
    public TinStates[] tin_States;

    private List results;
    private List resourceFetchURL;
    private String devname;
    private boolean isTryAgain;
    private Boolean expired;

    private String errorCode;
    private String errorMessage;
    private String LogLevel;

    public ServiceResponse(UrlResponse httpResponse) {
        this(httpResponse, true);
    }

    public ServiceResponse(UrlResponse httpResponse, boolean isParseResponse) {
        // Every response starts with isTryAgain set to true before parsing.
        setIsTryAgain(true);
        this.httpResponse = httpResponse;
        Logger.log(Logger.trace, "before parsing,isParseResponse:{} httpCode:{}", isParseResponse, this.getHttpResponse().getHttpStatusCode());
        // A 400 body is parsed even when isParseResponse is false, so the service's errorCode and
        // errorMessage are available; a 200 body is parsed only when requested, otherwise fields
        // keep their defaults.
        if ((this.httpResponse.getHttpStatusCode() == 200 && isParseResponse) || this.httpResponse.getHttpStatusCode() == 400) {
            Logger.log(Logger.debug, "should parse response ...");
            // A null body skips parsing and leaves errorCode null, so the outcome then depends
            // only on the transfer result.
            if (httpResponse.getResponseData() != null) {
                Logger.log(Logger.debug, "parsing response");
                deserializeJsonToSelfAlternate(new String(httpResponse.getResponseData()));
            } else {
                Logger.log(Logger.debug, "not parsing response as responseData null");
            }
        }
        // Must run after parsing because isSuccess and the error choice read the parsed errorCode.
        completeInit(httpResponse);
    }

    public void completeInit(UrlResponse urlResponse) {
        Logger.log(Logger.trace, "completing");

        // Precedence: the service's errorCode first, then the transport error, else UnknownError.
        // A non-numeric errorCode makes Integer.parseInt throw NumberFormatException.
        if(!isSuccess()){
            if(getErrorCode() != null){
                error = ErrorServiceError.getMDTErrorServiceError(Integer.parseInt(getErrorCode()));
                Logger.log(Logger.trace, "error object created from service response:{}",error.toString());
            } else if(urlResponse.getError() !=null){
                error = ErrorServiceError.getMDTErrorServiceError(urlResponse.getError());
                Logger.log(Logger.trace, "error object created from http error:{}",error.toString());
            } else {
                error = ErrorServiceError.UnknownError;
                Logger.log(Logger.trace, "error unknown, error object created:{}",error.toString());
            }
        }
    }

    public void deserializeJsonToSelf(String response) {
        Logger.log(Logger.debug, "parsing response:{}", response);

        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
        Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();//will return members of your object
        for (Map.Entry<String, JsonElement> entry : entries) {
            String field = entry.getKey();
            try {
                Logger.log(Logger.debug, "de-serializing field:{}", field);
                Field f = getClass().getDeclaredField(field);
                f.setAccessible(true);

                Type type = f.getGenericType();
                // Each value is converted with the field's generic type, e.g. List<Integer> for
                // tinList, so element types follow the declaration.
                f.set(this, gson.fromJson(entry.getValue(), type));

            } catch (NoSuchFieldException nsfExc) {
                Logger.log(Logger.warn, "nsfExc exception, field:{} not found ... ignoring", nsfExc.getMessage());
            } catch (IllegalAccessException iaExc) {
                Logger.log(Logger.warn, "iaExc exception {}, ignoring", iaExc.getMessage());
            }
        }

        Logger.log(Logger.debug, "parsing completed");

    }

    public void deserializeJsonToSelfAlternate(String response) {
        Logger.log(Logger.debug, "parsing response:{}", response);
        ServiceResponse filteredServiceResponse = (new Gson()).fromJson(response, ServiceResponse.class);
        // Gson returns null for an empty body, which leaves this object unchanged.
        if (filteredServiceResponse == null) {
            Logger.log(Logger.debug, "empty response body, nothing to parse");
            return;
        }
        for (Field f :filteredServiceResponse.getClass().getDeclaredFields()) {

            try {
                // Static fields are skipped so class-level state is never copied between
                // instances.
                if (!Modifier.isStatic(f.getModifiers())) {
                    if (f.get(filteredServiceResponse) != null) {
                        getClass().getDeclaredField(f.getName()).set(this, f.get(filteredServiceResponse));
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Logger.log(Logger.error, "error", e);
                e.printStackTrace();
            }

        }
        Logger.log(Logger.debug, "parsing completed");
    }

    public int getBatchId() {
        return batchId;
    }

    public String getBatchKey() {
        return batchKey;
    }

    public String getCacheHost() {
        return cacheHost;
    }

    public Number getCachePort() {
        return cachePort;
    }

    public Number getCall() {
        return call;
    }

    public Number getCrc16() {
        return crc16;
    }

    public String getDevname() {
        return devname;
    }

    public String getEndDate() {
        return endDate;
    }

    public Number getEndtime() {
        return endtime;
    }

    public ErrorServiceError getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Boolean getExpired() {
        return expired;
    }

    public String getFilename() {
        return filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public UrlResponse getHttpResponse() {
        return httpResponse;
    }

    public boolean getIsTryAgain() {
        return isTryAgain;
    }

    public String getLogLevel() {
        return LogLevel;
    }

    public Number getMastercall() {
        return mastercall;
    }

    public String getNotes() {
        return notes;
    }

    public Number getRectime() {
        return rectime;
    }

    public List getResourceFetchURL() {
        return resourceFetchURL;
    }

    public Number getResultCount() {
        return resultCount;
    }

    public List getResults() {
        return results;
    }

    /**
     * Both errorCode and errorMessage must be present; otherwise null is returned. A non-numeric
     * errorCode throws NumberFormatException.
     */
    public com.evsara.mdt.system.Error getServiceError() {
        if (errorCode != null && errorMessage != null) {
            return com.evsara.mdt.system.Error.create(Integer.parseInt(errorCode), errorMessage);
        }
        return null;
    }

    public String getStartDate() {
        return startDate;
    }

    public Number getStarttime() {
        return starttime;
    }

    public String getStatus() {
        return status;
    }

    public Number getTestcode() {
        return testcode;
    }

    public List<Integer> getTinList() {
        return tinList;
    }

    public TinStates[] getTin_States() {
        return tin_States;
    }

    public Number getTtl_seconds() {
        return ttl_seconds;
    }

    public boolean isSuccess() {
        // error is still null on the first call from completeInit, so that call is decided by the
        // transfer result and errorCode alone.
        if (httpResponse.isTransferOK() && error == null) {
            // A response without an errorCode counts as success once the transfer succeeded.
            if(getErrorCode() == null) {
                return true;
            }
            // Only a code that parses to zero succeeds, e.g. "0" gives true and "17" gives false.
            return (getErrorCode()==null ? false : Integer.parseInt(getErrorCode()) == 0 ? true : false);
        }
        Logger.log(Logger.debug, "return FALSE for isSuccess - isTransferOk:{} error:{}", httpResponse.isTransferOK(), error);
        return false;
    }

    public void setCacheHost(String cacheHost) {
        this.cacheHost = cacheHost;
    }

    public void setCachePort(Number cachePort) {
        this.cachePort = cachePort;
    }

    public void setCall(Number call) {
        this.call = call;
    }

    public void setCrc16(Number crc16) {
        this.crc16 = crc16;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public void setEndtime(Number endtime) {
        this.endtime = endtime;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setIsTryAgain(boolean isTryAgain) {
        this.isTryAgain = isTryAgain;
    }

    public void setLogLevel(String logLevel) {
        LogLevel = logLevel;
    }

    public void setMastercall(Number mastercall) {
        this.mastercall = mastercall;
    }

    public void setRectime(Number rectime) {
        this.rectime = rectime;
    }

    public void setResourceFetchURL(List resourceFetchURL) {
        this.resourceFetchURL = resourceFetchURL;
    }

    public void setResultCount(Number resultCount) {
        this.resultCount = resultCount;
    }

    public void setResults(List results) {
        this.results = results;
    }

    public void setStarttime(Number starttime) {
        this.starttime = starttime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTestcode(Number testcode) {
        this.testcode = testcode;
    }

    public void setTtl_seconds(Number ttl_seconds) {
        this.ttl_seconds = ttl_seconds;
    }

    @Override
    public String toString() {
        return "ServiceResponse{" +
                "error=" + error +
                ", httpResponse=" + httpResponse +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
