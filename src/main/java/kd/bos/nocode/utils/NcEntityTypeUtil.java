package kd.bos.nocode.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Entity type helpers of no-code forms.
 */
public class NcEntityTypeUtil {
    /** Most records one no-code form may hold. */
    public static final int MAX_RECORD_COUNT = 10000;

    /** The property at a dotted path, going through entries and references; null when there is none. */
    public static IDataEntityProperty findProperty(DynamicObjectType type, String path) {
        DynamicProperty prop = null;
        DynamicObjectType current = type;
        // For example, "entry.customer.name" steps into the entry's row type, then the referenced
        // type, then takes name.
        for (String name : path.split("\\.")) {
            // A path that goes on past a plain field gives null.
            if (current == null) {
                return null;
            }
            prop = current.getProperty(name);
            if (prop instanceof EntryProp) {
                current = ((EntryProp) prop).getItemType();
            } else if (prop instanceof RefBillProp) {
                current = ((RefBillProp) prop).getComplexType();
            } else {
                current = null;
            }
        }
        // This is the last segment's property, or null if that name is missing.
        return prop;
    }

    public static String getRealBillEntityNumber(String formId) {
        // Records are stored under the entity type of the form config, so queries use this number
        // and not the form id.
        return FormMetadataCache.getFormConfig(formId).getEntityTypeId();
    }

    /** An error text when adding count records passes the form's record limit, else an empty text. */
    public static String checkRecordCount(String formId, int count) {
        // Every stored row counts. With 9999 stored, adding 2 makes 10001 and is refused, while
        // adding 1 is allowed.
        int stored = QueryServiceHelper.query(getRealBillEntityNumber(formId), "id", null).size();
        if (stored + count > MAX_RECORD_COUNT) {
            return String.format("表单数据已达上限%d条，无法新增", MAX_RECORD_COUNT);
        }
        return "";
    }

    /** The app ids of the app templates. */
    public static Set<String> queryTemplateAppIds() {
        Set<String> appIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_nocode_templateconfig", "appid",
                new QFilter[]{new QFilter("type", "=", "1")})) {
            // Duplicate app ids collapse in the set.
            appIds.add(row.getString("appid"));
        }
        return appIds;
    }
}
