/* Stand-in for the host platform's class of this name. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A field; its subclasses name how a value is kept and stored. */
public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private DynamicObjectType parent;
    private Object defValue;
    private Map<String, Object> customProperties = new HashMap<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map<String, Object> customProperties) {
        this.customProperties = customProperties;
    }

    public Object getCustomProperty(String key) {
        return customProperties.get(key);
    }

    /** The value as this property keeps it. */
    public Object convert(Object value) {
        return value;
    }

    /** The SQL type of its column. */
    public String getColumnType() {
        return "VARCHAR(4000)";
    }

    public String getColumnName() {
        return "f" + name;
    }

    public Object toColumn(Object value) {
        return value;
    }
}
