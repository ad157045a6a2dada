/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String key);

    DynamicObject getDataEntity();

    void createNewData();

    void load(Object pk);

    Object getValue(String key);

    void setValue(String key, Object value);

    int createNewEntryRow(String entryKey);
}
