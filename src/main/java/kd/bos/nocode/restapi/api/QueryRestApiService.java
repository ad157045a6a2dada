package kd.bos.nocode.restapi.api;

import kd.bos.nocode.restapi.api.params.RestApiQueryParam;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;

/**
 * The query service of the REST API.
 */
public interface QueryRestApiService {
    /**
     * Answers a query with the paging, order and fields the param gives.
     */
    RestApiServiceData<RestApiQueryResult> query(RestApiQueryParam param);
}
