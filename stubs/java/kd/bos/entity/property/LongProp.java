/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {
    @Override
    public Object convert(Object value) {
        return value == null || value instanceof Long ? value : Long.valueOf(value.toString());
    }

    @Override
    public String getColumnType() {
        return "BIGINT";
    }
}
