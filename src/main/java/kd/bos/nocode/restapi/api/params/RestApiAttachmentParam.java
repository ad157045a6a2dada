/*
 * The constructor hands only the request to RestApiParam; the file bytes, the filename, the action
 * and the tempStorage flag are set afterwards through the setters. tempStorage is false until it
 * is set. setFileData keeps the array it is given, so later changes to that array show up here.
 */
package kd.bos.nocode.restapi.api.params;

import java.util.Map;

import kd.bos.nocode.restapi.api.model.RestApiRequest;

/**
 * An attachment to upload.
 */
public class RestApiAttachmentParam extends RestApiParam {
    private byte[] fileData;
    private String filename;
    private String action;
    private boolean tempStorage;

    public RestApiAttachmentParam(RestApiRequest<Map<String, Object>> request) {
        super(request);
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isTempStorage() {
        return tempStorage;
    }

    public void setTempStorage(boolean tempStorage) {
        this.tempStorage = tempStorage;
    }
}
