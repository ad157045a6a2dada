/*
 * Wraps a service's answer with a success flag. Only ok is shown setting fields, and it sets
 * status to true, so false comes only from the default constructor.
 */
package kd.bos.nocode.restapi.api.result;

/**
 * The answer of a REST API service.
 */
public class RestApiServiceData<T> {
    private boolean status;
    private T data;

    public static <T> RestApiServiceData<T> ok(T data) {
        RestApiServiceData<T> result = new RestApiServiceData<>();
        result.status = true;
        result.data = data;
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RestApiServiceData{status=" + status + ", data=" + data + "}";
    }
}
