package kd.bos.nocode.ext.property;

import kd.bos.entity.property.DateTimeProp;

/**
 * Date field of a no-code form; its format comes from its metadata, yyyy-MM-dd by default.
 */
public class NoCodeDateTimeProp extends DateTimeProp implements NoCodeProp {
    @Override
    protected String defaultFormat() {
        // The fallback when the field's metadata gives no format.
        return "yyyy-MM-dd";
    }

    @Override
    public Object formatDefValue(Object value) {
        // Delegates to the convert inherited from DateTimeProp.
        return convert(value);
    }
}
