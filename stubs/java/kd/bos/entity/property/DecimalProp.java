/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return value;
        }
        return "".equals(value) ? null : new BigDecimal(value.toString());
    }

    @Override
    public String getColumnType() {
        return "DECIMAL(23,10)";
    }
}
