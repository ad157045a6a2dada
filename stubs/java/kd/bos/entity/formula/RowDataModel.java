/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

/** The values of one row of a model: the active row's own fields, then the bill's. */
public class RowDataModel {
    private final String entityName;
    private final IDataModel model;
    private DynamicObject activeRow;

    public RowDataModel(String entityName, IDataModel model) {
        this.entityName = entityName;
        this.model = model;
    }

    public MainEntityType getMainEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public void setRowContext(DynamicObject activeRow, int rowIndex) {
        this.activeRow = activeRow;
    }

    public boolean tryGetValue(String key, OutValue<Object> value) {
        DynamicObject row = activeRow != null && activeRow.getDataEntityType().getProperty(key) != null ? activeRow : model.getDataEntity();
        if (row.getDataEntityType().getProperty(key) == null) {
            return false;
        }
        value.set(row.get(key));
        return true;
    }

    public Object getValue(String key) {
        OutValue<Object> value = new OutValue<>();
        tryGetValue(key, value);
        return value.get();
    }
}
