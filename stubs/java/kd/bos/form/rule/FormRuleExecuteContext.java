/* Stand-in for the host platform's class of this name. */
package kd.bos.form.rule;

import java.util.List;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.BRExecuteContext;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.form.IFormView;

public class FormRuleExecuteContext extends BRExecuteContext {
    private final IFormView view;

    public FormRuleExecuteContext(IFormView view, List<RowDataEntity> dataEntities, List<RaiseEventSource> raiseEventSources) {
        super(view.getModel(), dataEntities, raiseEventSources);
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }
}
