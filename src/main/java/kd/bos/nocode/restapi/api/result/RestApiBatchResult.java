package kd.bos.nocode.restapi.api.result;

import java.util.List;

/**
 * What a batch did: the operation and the ids of the records it ran on.
 */
public class RestApiBatchResult {
    private final String operation;
    /**
     * The list is held as passed, not copied, so later changes by the caller show through.
     */
    private final List<Object> pkIds;

    public RestApiBatchResult(String operation, List<Object> pkIds) {
        this.operation = operation;
        this.pkIds = pkIds;
    }

    public String getOperation() {
        return operation;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    @Override
    public String toString() {
        // The ids are printed in the list's own order.
        return "{operation=" + operation + ", pkIds=" + pkIds + "}";
    }
}
