package kd.bos.nocode.restapi.api;

import kd.bos.nocode.restapi.api.params.RestApiBatchParam;
import kd.bos.nocode.restapi.api.result.RestApiBatchResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;

/**
 * The batch service of the REST API.
 */
public interface BatchRestApiService {
    /**
     * Runs the param's operation on the records it selects.
     */
    RestApiServiceData<RestApiBatchResult> batch(RestApiBatchParam param);
}
