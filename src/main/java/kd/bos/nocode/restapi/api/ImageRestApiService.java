package kd.bos.nocode.restapi.api;

import kd.bos.nocode.restapi.api.params.RestApiImageParam;
import kd.bos.nocode.restapi.api.result.RestApiImageResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;

/**
 * The image service of the REST API.
 */
public interface ImageRestApiService {
    /**
     * Stores one image; the result holds its url, name and size.
     */
    RestApiServiceData<RestApiImageResult> upload(RestApiImageParam param);
}
