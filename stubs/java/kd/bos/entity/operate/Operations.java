/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.operate;

import java.util.Map;

/** The operations of an entity: key to name. */
public class Operations {
    private final Map<String, String> operations;

    public Operations(Map<String, String> operations) {
        this.operations = operations;
    }

    public Map<String, String> getOperations() {
        return operations;
    }
}
