/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;

public class BRExecuteContext extends RuleExecuteContext {
    private final IDataModel model;

    public BRExecuteContext(IDataModel model, List<RowDataEntity> dataEntities, List<RaiseEventSource> raiseEventSources) {
        super(dataEntities, raiseEventSources);
        this.model = model;
    }

    public IDataModel getModel() {
        return model;
    }
}
