/*
 * Upload runs in one pass. A path is built from the param, FileService.upload stores the bytes and
 * returns a URL, and that URL, the file name and the byte length go back through
 * RestApiServiceData.ok.
 */
package kd.bos.nocode.restapi.service;

import kd.bos.fileservice.FileService;
import kd.bos.nocode.restapi.api.AttachmentRestApiService;
import kd.bos.nocode.restapi.api.params.RestApiAttachmentParam;
import kd.bos.nocode.restapi.api.result.RestApiAttachmentResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;

/**
 * Stores an uploaded attachment under its app and form (under temp/ for temporary storage) and answers where.
 */
public class AttachmentRestApiServiceImpl implements AttachmentRestApiService {
    @Override
    public RestApiServiceData<RestApiAttachmentResult> upload(RestApiAttachmentParam param) {
        // The file name is appended as given. A temporary a.pdf of app demoapp and form nc_order
        // goes to temp/demoapp/nc_order/a.pdf, and a permanent one goes to
        // attachment/demoapp/nc_order/a.pdf.
        String path = (param.isTempStorage() ? "temp/" : "attachment/") + param.getAppNumber() + "/" + param.getFormId() + "/" + param.getFilename();
        String url = FileService.upload(path, param.getFileData());
        return RestApiServiceData.ok(new RestApiAttachmentResult(url, param.getFilename(), param.getFileData().length));
    }
}
