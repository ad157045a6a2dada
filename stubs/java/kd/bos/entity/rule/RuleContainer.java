/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Raises an event: the hook adds the rules to run, then each runs. The chain of events being handled
 * grows while a rule's change raises a nested event; each raise pops its own entry when done.
 */
public abstract class RuleContainer {
    private final List<RaiseEventSource> chain = new ArrayList<>();

    protected void onInitialized(RaiseEventSource arg, TaskCollection taskContext) {
    }

    protected void onFieldChanged(RaiseEventSource arg, TaskCollection taskContext) {
    }

    protected void onItemAddedOrItemReset(RaiseEventSource arg, TaskCollection taskContext) {
    }

    protected abstract RuleExecuteContext createContext(RuleDataEntities task, List<RaiseEventSource> raiseEventSources);

    public void raiseInitialized(RaiseEventSource arg) {
        raise(arg, tasks -> onInitialized(arg, tasks));
    }

    public void raiseFieldChanged(RaiseEventSource arg) {
        raise(arg, tasks -> onFieldChanged(arg, tasks));
    }

    public void raiseItemAdded(RaiseEventSource arg) {
        raise(arg, tasks -> onItemAddedOrItemReset(arg, tasks));
    }

    private void raise(RaiseEventSource arg, Consumer<TaskCollection> hook) {
        chain.add(arg);
        try {
            TaskCollection tasks = new TaskCollection(chain);
            hook.accept(tasks);
            // A rule's context lists the event it runs for first, then the events it is nested in.
            List<RaiseEventSource> sources = new ArrayList<>(chain);
            Collections.reverse(sources);
            for (RuleDataEntities task : tasks) {
                task.Rule.execute(createContext(task, sources));
            }
        } finally {
            chain.remove(chain.size() - 1);
        }
    }
}
