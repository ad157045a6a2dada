/* Stand-in for the host platform's class of this name. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

/** Values are held by property, starting at each one's default; property names match case-insensitively. */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<DynamicProperty, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp) {
                values.put(prop, new DynamicObjectCollection(((EntryProp) prop).getItemType()));
            } else if (prop.getDefValue() != null) {
                values.put(prop, prop.convert(prop.getDefValue()));
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    private DynamicProperty prop(String name) {
        DynamicProperty prop = type.getProperty(name);
        if (prop == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        return prop;
    }

    public Object get(String name) {
        return values.get(prop(name));
    }

    public Object get(IDataEntityProperty prop) {
        return get(prop.getName());
    }

    public void set(String name, Object value) {
        DynamicProperty prop = prop(name);
        values.put(prop, prop.convert(value));
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null ? null : new LocaleString(value.toString());
    }

    @Override
    public String toString() {
        Map<String, Object> map = new HashMap<>();
        values.forEach((prop, value) -> map.put(prop.getName(),
                value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
        return type.getName() + map;
    }
}
