/*
 * The base of the REST API operations: the constructor keeps the request and uses an empty HashMap
 * when the body is null, so subclasses read requestData without a null check. invoke runs the
 * operation and returns its result wrapped in RestApiServiceData.
 */
package kd.bos.nocode.restapi.action.operation.upper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;

/**
 * A REST API operation over a request; requestData is the request body.
 */
public abstract class AbstractRestApiOperation<T> {
    protected final RestApiRequest<Map<String, Object>> request;
    protected final Map<String, Object> requestData;

    protected AbstractRestApiOperation(RestApiRequest<Map<String, Object>> request) {
        this.request = request;
        this.requestData = request.getData() == null ? new HashMap<>() : request.getData();
    }

    public abstract RestApiServiceData<T> invoke();
}
