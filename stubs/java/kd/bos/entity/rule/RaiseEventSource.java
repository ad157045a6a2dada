/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;

/** An event that rules run on: the entity, the changed property (if any) and its rows. */
public class RaiseEventSource {
    private final MainEntityType dataEntityType;
    private final IDataEntityProperty property;
    private final List<RowDataEntity> dataEntities;

    public RaiseEventSource(MainEntityType dataEntityType, IDataEntityProperty property, List<RowDataEntity> dataEntities) {
        this.dataEntityType = dataEntityType;
        this.property = property;
        this.dataEntities = dataEntities;
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public List<RowDataEntity> getDataEntities() {
        return dataEntities;
    }
}
