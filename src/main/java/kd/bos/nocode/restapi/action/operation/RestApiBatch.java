/*
 * Copies the batch settings (schema, filter, ordering, operation and field list) from the top
 * level of the request body into a batch parameter. It adds version, form and app from the request
 * itself and forwards the parameter to the batch REST service through the dispatch helper.
 */
package kd.bos.nocode.restapi.action.operation;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.restapi.action.operation.upper.AbstractEntryRestApiOperation;
import kd.bos.nocode.restapi.api.BatchRestApiService;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.api.params.RestApiBatchParam;
import kd.bos.nocode.restapi.api.result.RestApiBatchResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.nocode.servicehelper.DispatchApiServiceHelper;

public class RestApiBatch extends AbstractEntryRestApiOperation<RestApiBatchResult> {

    private static final Log log = LogFactory.getLog(RestApiBatch.class);

    public RestApiBatch(RestApiRequest<Map<String, Object>> request) {
        super(request);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RestApiServiceData<RestApiBatchResult> invoke() {
        RestApiBatchParam param = new RestApiBatchParam(request);
        // Unlike the file operations, these keys sit directly in the body; a missing key leaves
        // the setting null, and a value of another type fails the cast with ClassCastException.
        param.setSchemaId((String) requestData.get("schemaId"));
        param.setFilter((String) requestData.get("filter"));
        param.setOrderBy((String) requestData.get("orderBy"));
        param.setOperation((String) requestData.get("operation"));
        param.setFields((List<String>) requestData.get("fields"));
        param.setApiVersion(request.getApiVersion());
        param.setFormId(request.getFormId());
        param.setAppNumber(request.getAppNumber());

        log.info("batch service param: {}", param);
        RestApiServiceData<RestApiBatchResult> response = (RestApiServiceData<RestApiBatchResult>)
                DispatchApiServiceHelper.invokeApiService(BatchRestApiService.class.getSimpleName(), param);
        log.info("batch service response: {}", response);
        return response;
    }
}
