/* Stand-in for the host platform's class of this name. */
package kd.bos.mvc.form;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** A form's data; a change raises the rules' field-changed event, a new entry row the item-added event. */
public class FormDataModel implements IDataModel {
    private final String entityNumber;
    private final Map<Class<?>, Object> services;
    private DynamicObject dataEntity;

    public FormDataModel(String entityNumber, String pageId, Map<Class<?>, Object> services) {
        this.entityNumber = entityNumber;
        this.services = services;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return getDataEntityType().getProperty(key);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public void createNewData() {
        dataEntity = new DynamicObject(getDataEntityType());
        IDefValueProvider provider = (IDefValueProvider) services.get(IDefValueProvider.class);
        for (DynamicProperty prop : getDataEntityType().getProperties()) {
            Object value = prop instanceof EntryProp ? null : provider.getDefValue(prop);
            if (value != null) {
                setValuePrivate(prop, dataEntity, value);
            }
        }
    }

    @Override
    public void load(Object pk) {
        dataEntity = BusinessDataServiceHelper.loadSingle(pk, entityNumber);
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        IDataEntityProperty prop = getProperty(key);
        Object oldValue = dataEntity.get(prop);
        setValuePrivate(prop, dataEntity, value);
        ChangeData change = new ChangeData(0, dataEntity, oldValue, dataEntity.get(prop));
        ruleContainer().raiseFieldChanged(new RaiseEventSource(getDataEntityType(), prop, Collections.singletonList(change)));
    }

    protected void setValuePrivate(IDataEntityProperty prop, DynamicObject dataEntity, Object value) {
        dataEntity.set(prop.getName(), value);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        DynamicObject row = rows.addNew();
        ruleContainer().raiseItemAdded(new RaiseEventSource(getDataEntityType(), getProperty(entryKey),
                Collections.singletonList(new RowDataEntity(rows.size() - 1, row))));
        return rows.size() - 1;
    }

    private RuleContainer ruleContainer() {
        return (RuleContainer) services.get(RuleContainer.class);
    }
}
