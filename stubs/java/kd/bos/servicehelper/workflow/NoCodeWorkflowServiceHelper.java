/* Stand-in for the host platform's class of this name. */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** The workflow engine is not rebuilt: each process asked to start is logged, and kept in STARTED. */
public class NoCodeWorkflowServiceHelper {
    public static final List<String> STARTED = Collections.synchronizedList(new ArrayList<>());
    private static final Log log = LogFactory.getLog(NoCodeWorkflowServiceHelper.class);

    private static void start(String process) {
        log.info("start process {}", process);
        STARTED.add(process);
    }

    public static void tryTriggerProcessByTriggerMode(String entityNumber, String businessKey, String triggerMode) {
        start(entityNumber + "/" + businessKey + "/" + triggerMode);
    }

    public static void tryTriggerProcess(Long modelId, String businessKey, String operation) {
        start(modelId + "/" + businessKey + "/" + operation);
    }
}
