/*
 * Builds an image upload parameter from the nested "data" map of the request body, including an
 * optional thumbnail setting, and forwards it to the image REST service through the dispatch
 * helper, returning its result unchanged. It reads the same file, app, form and action keys as the
 * attachment operation but has no temporary-storage flag.
 */
package kd.bos.nocode.restapi.action.operation;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.restapi.action.operation.upper.AbstractEntryRestApiOperation;
import kd.bos.nocode.restapi.api.ImageRestApiService;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.api.params.RestApiImageParam;
import kd.bos.nocode.restapi.api.result.RestApiImageResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.nocode.restapi.common.result.RestApiFile;
import kd.bos.nocode.servicehelper.DispatchApiServiceHelper;

public class RestApiImage extends AbstractEntryRestApiOperation<RestApiImageResult> {

    private static final Log log = LogFactory.getLog(RestApiImage.class);

    public RestApiImage(RestApiRequest<Map<String, Object>> request) {
        super(request);
    }


    @Override
    @SuppressWarnings("unchecked")
    public RestApiServiceData<RestApiImageResult> invoke() {
        RestApiImageParam param = new RestApiImageParam(request);

        Map<String, Object> data = (Map<String, Object>) requestData.get("data");
        // Requires a "data" map holding a RestApiFile under "file"; otherwise a
        // NullPointerException or ClassCastException follows.
        RestApiFile fileInfo = (RestApiFile) data.get("file");
        param.setFileData(fileInfo.getFileData());
        param.setApiVersion(request.getApiVersion());
        param.setAppNumber(String.valueOf(data.get("appid")));
        param.setFormId(String.valueOf(data.get("fid")));
        param.setFilename(fileInfo.getFileName());
        param.setAction(String.valueOf(data.get("action")));
        // A direct cast keeps a missing thumbParam null, whereas the String.valueOf fields above
        // become the text "null".
        param.setThumbParam((String) data.get("thumbParam"));

        log.info("image param: {}", param);
        RestApiServiceData<RestApiImageResult> response = (RestApiServiceData<RestApiImageResult>)
                DispatchApiServiceHelper.invokeApiService(ImageRestApiService.class.getSimpleName(), param);
        log.info("image response: {}", response);
        return response;
    }

}
