/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

/** The rules to run for an event, and the chain of events being handled (the current one last). */
public class TaskCollection extends ArrayList<RuleDataEntities> {
    private final List<RaiseEventSource> raiseEventSources;

    public TaskCollection(List<RaiseEventSource> raiseEventSources) {
        this.raiseEventSources = raiseEventSources;
    }

    public List<RaiseEventSource> getRaiseEventSources() {
        return raiseEventSources;
    }
}
