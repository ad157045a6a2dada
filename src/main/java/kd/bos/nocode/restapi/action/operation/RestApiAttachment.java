/*
 * Turns the nested "data" map of the request body into an attachment upload parameter and hands it
 * to the attachment REST service via the dispatch helper, returning that service's result as is.
 * App, form and action are read from the same map, not from the request's own form id.
 */
package kd.bos.nocode.restapi.action.operation;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.restapi.action.operation.upper.AbstractEntryRestApiOperation;
import kd.bos.nocode.restapi.api.AttachmentRestApiService;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.api.params.RestApiAttachmentParam;
import kd.bos.nocode.restapi.api.result.RestApiAttachmentResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.nocode.restapi.common.result.RestApiFile;
import kd.bos.nocode.servicehelper.DispatchApiServiceHelper;

public class RestApiAttachment extends AbstractEntryRestApiOperation<RestApiAttachmentResult> {

    private static final Log log = LogFactory.getLog(RestApiAttachment.class);

    public RestApiAttachment(RestApiRequest<Map<String, Object>> request) {
        super(request);
    }
    @Override
    @SuppressWarnings("unchecked")
    public RestApiServiceData<RestApiAttachmentResult> invoke() {
        RestApiAttachmentParam param = new RestApiAttachmentParam(request);
        // The body must hold a "data" map with a RestApiFile under "file"; if either is absent the
        // calls below throw NullPointerException.
        Map<String,Object> data = (Map<String, Object>) requestData.get("data");

        RestApiFile fileInfo = (RestApiFile) data.get("file");
        param.setFileData(fileInfo.getFileData());
        param.setFilename(fileInfo.getFileName());
        param.setApiVersion(request.getApiVersion());
        // String.valueOf turns a missing key into the text "null", so these ids and the action are
        // never null.
        param.setAppNumber(String.valueOf(data.get("appid") ));
        param.setFormId(String.valueOf(data.get("fid")));
        param.setAction(String.valueOf(data.get("action")));
        // Only a value whose text is "true", in any case, enables temporary storage; a missing key
        // yields false.
        param.setTempStorage(Boolean.parseBoolean(String.valueOf(data.get("tempstorage"))));

        log.info("attachment param: {}", param);
        RestApiServiceData<RestApiAttachmentResult> response = (RestApiServiceData<RestApiAttachmentResult>)
                DispatchApiServiceHelper.invokeApiService(AttachmentRestApiService.class.getSimpleName(), param);
        log.info("attachment response: {}", response);
        return response;
    }
}
