/*
 * The query string and the headers start as empty HashMaps, so their getters give null only after
 * a setter was passed null. Each setter stores the map or body it is given as it is, not a copy,
 * so the caller must pass a map that can change if it is to change later. The operations use
 * Map<String, Object> as T, and AbstractRestApiOperation replaces a null body with an empty map.
 */
package kd.bos.nocode.restapi.api.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A REST API request: form, app, API version, query string, headers and body.
 */
public class RestApiRequest<T> {
    private String formId;
    private String appNumber;
    private String apiVersion;
    private Map<String, String> httpQueryString = new HashMap<>();
    private Map<String, String> requestHeaders = new HashMap<>();
    private T data;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public Map<String, String> getHttpQueryString() {
        return httpQueryString;
    }

    public void setHttpQueryString(Map<String, String> httpQueryString) {
        this.httpQueryString = httpQueryString;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
