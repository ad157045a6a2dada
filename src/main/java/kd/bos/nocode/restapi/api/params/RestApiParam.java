/*
 * The request is final and fixed by the constructor, while apiVersion, appNumber and formId are
 * separate fields set by the caller; they are not read from the request and can differ from the
 * request's own values. toString gives, for example, "RestApiQueryParam{app=demo_app,
 * form=nc_order, apiVersion=null}", using the subclass name, and it leaves out the request and
 * therefore its body.
 */
package kd.bos.nocode.restapi.api.params;

import java.util.Map;

import kd.bos.nocode.restapi.api.model.RestApiRequest;

/**
 * What a REST API operation hands to its service: the request, its API version, app and form.
 */
public class RestApiParam {
    private final RestApiRequest<Map<String, Object>> request;
    private String apiVersion;
    private String appNumber;
    private String formId;

    public RestApiParam(RestApiRequest<Map<String, Object>> request) {
        this.request = request;
    }

    public RestApiRequest<Map<String, Object>> getRequest() {
        return request;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{app=" + appNumber + ", form=" + formId + ", apiVersion=" + apiVersion + "}";
    }
}
