/*
 * upload takes a RestApiAttachmentParam carrying the file and its request, and returns where the
 * file was stored wrapped in RestApiServiceData.
 */
package kd.bos.nocode.restapi.api;

import kd.bos.nocode.restapi.api.params.RestApiAttachmentParam;
import kd.bos.nocode.restapi.api.result.RestApiAttachmentResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;

/**
 * The attachment service of the REST API.
 */
public interface AttachmentRestApiService {
    RestApiServiceData<RestApiAttachmentResult> upload(RestApiAttachmentParam param);
}
