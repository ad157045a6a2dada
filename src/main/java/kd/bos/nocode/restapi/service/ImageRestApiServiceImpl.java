/*
 * Upload runs in the same single pass as for attachments, but always under image/.
 * FileService.upload stores the bytes and returns a URL, and the URL, the file name and the byte
 * length go back through RestApiServiceData.ok.
 */
package kd.bos.nocode.restapi.service;

import kd.bos.fileservice.FileService;
import kd.bos.nocode.restapi.api.ImageRestApiService;
import kd.bos.nocode.restapi.api.params.RestApiImageParam;
import kd.bos.nocode.restapi.api.result.RestApiImageResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;

/**
 * Stores an uploaded image under its app and form and answers where.
 */
public class ImageRestApiServiceImpl implements ImageRestApiService {
    @Override
    public RestApiServiceData<RestApiImageResult> upload(RestApiImageParam param) {
        // For app demoapp, form nc_order and file p.png, the path is image/demoapp/nc_order/p.png.
        String path = "image/" + param.getAppNumber() + "/" + param.getFormId() + "/" + param.getFilename();
        String url = FileService.upload(path, param.getFileData());
        return RestApiServiceData.ok(new RestApiImageResult(url, param.getFilename(), param.getFileData().length));
    }
}
