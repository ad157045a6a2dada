package kd.bos.nocode.ext.property;

import kd.bos.entity.property.RefBillProp;
import kd.bos.nocode.property.INoCodeRefBillProp;

/**
 * Reference of a no-code form to one record of another form.
 */
public class NoCodeRefBillProp extends RefBillProp implements INoCodeRefBillProp, NoCodeProp {
    @Override
    public Object formatDefValue(Object value) {
        // Delegates to the convert inherited from RefBillProp.
        return convert(value);
    }
}
