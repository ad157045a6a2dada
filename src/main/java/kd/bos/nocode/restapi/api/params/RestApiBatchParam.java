/*
 * Every field is null until it is set: schemaId, filter and orderBy pick out the records,
 * operation names what runs on them, and fields lists field names. The constructor only hands the
 * request to RestApiParam, so form, app and API version must be set separately. RestApiBatchResult
 * reports the same operation name together with the ids the batch ran on.
 */
package kd.bos.nocode.restapi.api.params;

import java.util.List;
import java.util.Map;

import kd.bos.nocode.restapi.api.model.RestApiRequest;

/**
 * The operation of a batch and the records it runs on.
 */
public class RestApiBatchParam extends RestApiParam {
    private String schemaId;
    private String filter;
    private String orderBy;
    private String operation;
    private List<String> fields;

    public RestApiBatchParam(RestApiRequest<Map<String, Object>> request) {
        super(request);
    }

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
