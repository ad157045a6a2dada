/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** A reference to a record of another entity, stored as its id. */
public class RefBillProp extends DynamicProperty {
    private String billEntityId;

    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }

    public MainEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(billEntityId);
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject || "".equals(value)) {
            return "".equals(value) ? null : value;
        }
        DynamicObject ref = new DynamicObject(getComplexType());
        ref.set("id", value);
        return ref;
    }

    @Override
    public String getColumnType() {
        return getComplexType().getProperty("id").getColumnType();
    }

    @Override
    public String getColumnName() {
        return "f" + getName() + "id";
    }

    @Override
    public Object toColumn(Object value) {
        return value == null ? null : ((DynamicObject) value).getPkValue();
    }
}
