package kd.bos.nocode.ext.metadata.wf.nodes;

/**
 * User-input node of a no-code workflow; triggerProcess lists the model ids to start, joined by commas.
 */
public class NoCodeWfNodeUserInput {
    /**
     * Model ids joined by commas, e.g. two models as "a,b". Null until set.
     */
    private String triggerProcess;

    public String getTriggerProcess() {
        return triggerProcess;
    }

    public void setTriggerProcess(String triggerProcess) {
        this.triggerProcess = triggerProcess;
    }
}
