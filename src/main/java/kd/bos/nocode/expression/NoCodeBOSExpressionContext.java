/*
 * Exposes a form row's field values to formula evaluation, reformatting some values before the
 * formula sees them. Each key is first read from the row model, and that lookup's found flag is
 * returned unless a special case below applies. Date values from NoCode date-time, create-date and
 * modify-date properties are replaced by text in the property's date format. A dotted key whose
 * first part is a multi-select reference field is resolved by loading the referenced records and
 * reading the second part from the first record loaded.
 */
package kd.bos.nocode.expression;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.nocode.ext.property.NoCodeDateTimeProp;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public class NoCodeBOSExpressionContext extends BOSExpressionContext {
    public NoCodeBOSExpressionContext(RowDataModel rowDataModel) {
        super(rowDataModel);
    }

    @Override
    public Boolean tryGetValue(String key, OutValue<Object> value) {
        MainEntityType mainEntityType = this.getRowDataModel().getMainEntityType();
        // The row model is always queried first, so date formatting below works on the value it
        // wrote into value; its found flag is the default result.
        boolean found = this.getRowDataModel().tryGetValue(key, value);
        DynamicProperty property = mainEntityType.getProperty(key);
        if (property instanceof NoCodeDateTimeProp) {
            Object val = value.get();
            if (val != null) {
                // The cast requires the stored value to be a java.util.Date; the formula then
                // receives a String in the field's own display format rather than a Date.
                value.set(((NoCodeDateTimeProp) property).getDateFormat().format((Date) val));
            }

        } else if (property instanceof CreateDateProp || property instanceof ModifyDateProp) {
            Object val = value.get();
            if (val != null) {
                value.set(((DateTimeProp) property).getDateFormat().format((Date) val));
            }
        } else if (property == null && key.contains(".")) { // 查询多选基础资料字段下的其他字段内容
            // Only dotted keys that match no property of the main entity get here, e.g.
            // "supplier.name" splits into ["supplier", "name"]; any segment after the second is
            // ignored.
            String[] fields = key.split("\\.");
            IDataEntityProperty prop = NcEntityTypeUtil.findProperty(mainEntityType, fields[0]);
            if (prop instanceof NoCodeMulRefBillProp) {
                INoCodeRefBillProp refBillProp = (INoCodeRefBillProp) mainEntityType.getProperty(fields[0]);
                Object sPks = "";
                if (refBillProp instanceof NoCodeMulRefBillProp) {
                    sPks = this.getRowDataModel().getValue(fields[0]);
                } else if (refBillProp instanceof RefBillProp) {
                    sPks = this.getRowDataModel().getValue(fields[0]) == null ? null : ((DynamicObject) this.getRowDataModel().getValue(fields[0])).getPkValue();
                }
                // With no selected records the variable is reported as found with a null value, so
                // the formula runs instead of treating the key as unknown.
                if (StringUtils.isBlank(sPks)) {
                    value.set(null);
                    return true;
                }
                assert fields.length > 1;
                if (refBillProp == null || sPks == null || fields == null) {
                    throw new RestApiException("illegal args");
                }
                // Only the first loaded object is read, so with several selected records the
                // expression gets the value from one of them; when none loads, the value is null.
                DynamicObject[] refDynObjs = refBillProp.loadRefBillObjects(sPks.toString(), fields[1]);
                DynamicObject refDynObj = refDynObjs.length == 0 ? null : refDynObjs[0];
                Object val = refDynObj == null ? null : refDynObj.get(fields[1]);
                value.set(val);
                return true;
            }
        }

        // Date fields fall through with their formatted text, non-reference dotted keys with
        // whatever the row model produced.
        return found;
    }

}
