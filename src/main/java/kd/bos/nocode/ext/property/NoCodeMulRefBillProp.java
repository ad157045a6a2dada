/*
 * Builds a default value for a field that refers to several records: a record gives its pk as a
 * String, and any Iterable gives the comma-joined results of formatting each of its items. Any
 * other value comes back unchanged. billEntityId names the form that loadRefBillObjects reads.
 */
package kd.bos.nocode.ext.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.TextProp;
import kd.bos.nocode.property.INoCodeRefBillProp;

/**
 * Reference of a no-code form to several records of another form; its value is their ids joined by commas.
 */
public class NoCodeMulRefBillProp extends TextProp implements INoCodeRefBillProp, NoCodeProp {
    private String billEntityId;

    @Override
    public String getBillEntityId() {
        return billEntityId;
    }

    public void setBillEntityId(String billEntityId) {
        this.billEntityId = billEntityId;
    }

    @Override
    public Object formatDefValue(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        // Each item is formatted recursively, so records with pks 7 and 9 give "7,9", nested lists
        // are flattened into the same string, and a null item becomes "null".
        if (value instanceof Iterable) {
            List<String> ids = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                ids.add(String.valueOf(formatDefValue(item)));
            }
            return String.join(",", ids);
        }
        return value;
    }
}
