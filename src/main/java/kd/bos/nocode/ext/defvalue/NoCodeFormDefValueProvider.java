package kd.bos.nocode.ext.defvalue;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.form.IFormView;
import kd.bos.nocode.ext.property.NoCodeProp;

/**
 * Default values of a new no-code bill: each field's configured default, a no-code field's through formatDefValue.
 */
public class NoCodeFormDefValueProvider implements IDefValueProvider {
    public NoCodeFormDefValueProvider(IFormView view) {
    }

    @Override
    public Object getDefValue(IDataEntityProperty prop) {
        // The cast means a property that is not a DynamicProperty throws ClassCastException.
        Object defValue = ((DynamicProperty) prop).getDefValue();
        // A null default stays null and never reaches formatDefValue. Other fields keep their
        // default unchanged.
        return prop instanceof NoCodeProp && defValue != null ? ((NoCodeProp) prop).formatDefValue(defValue) : defValue;
    }
}
