/*
 * Carries an uploaded file's bytes and name in final fields. The array is kept as passed, so the
 * caller's later changes to it show through getFileData.
 */
package kd.bos.nocode.restapi.common.result;

/**
 * An uploaded file: its bytes and name.
 */
public class RestApiFile {
    private final byte[] fileData;
    private final String fileName;

    public RestApiFile(byte[] fileData, String fileName) {
        this.fileData = fileData;
        this.fileName = fileName;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public String getFileName() {
        return fileName;
    }
}
