/* Stand-in for the host platform's class of this name. */
package kd.bos.mvc.form;

import java.util.List;

import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.entity.rule.RuleDataEntities;
import kd.bos.entity.rule.RuleExecuteContext;
import kd.bos.form.IFormView;
import kd.bos.form.rule.FormRuleExecuteContext;

/** Runs a form's rules with the view and its model. */
public class FormRuleContainer extends RuleContainer {
    private final IFormView view;

    public FormRuleContainer(IFormView view) {
        this.view = view;
    }

    @Override
    protected RuleExecuteContext createContext(RuleDataEntities task, List<RaiseEventSource> raiseEventSources) {
        return new FormRuleExecuteContext(view, task.DataEntities, raiseEventSources);
    }
}
