/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractRule {
    private String id;
    private String source;
    private String preCondition;
    private String depFldKeys;
    private String description;
    private List<Map<String, Object>> trueActions = new ArrayList<>();

    public abstract void execute(RuleExecuteContext executeContext);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public String getDepFldKeys() {
        return depFldKeys;
    }

    public void setDepFldKeys(String depFldKeys) {
        this.depFldKeys = depFldKeys;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Map<String, Object>> getTrueActions() {
        return trueActions;
    }

    public void setTrueActions(List<Map<String, Object>> trueActions) {
        this.trueActions = trueActions;
    }
}
