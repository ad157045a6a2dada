/*
 * Turns no-code condition lists either into formula text that is checked against a row or into ORM
 * filters for a load. Both paths check each condition through compareType and read its values
 * through fieldValues. The two operator tables are filled in one static block from a single row
 * list, so their keys always agree. getQueryFormRecord fills ${model.…} placeholders with live
 * values, loads the first matching record and copies the mapped fields out of it.
 */
package kd.bos.nocode.mservice.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.nocode.mservice.NoCodeDefValueCalculatorService;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A condition is {"fieldName", "compareType", "value": [{"fieldValue"}]}. Compare types: 10 equal (to any value),
 * 11 not equal (to every value), 20 greater, 21 greater or equal, 22 less, 23 less or equal, 30 contains,
 * 501 is null, 502 is not null.
 */
public class NoCodeDefValueCalculatorServiceImpl implements NoCodeDefValueCalculatorService {
    /**
     * Maps each compare type to its formula operator, and its keys are also the set of accepted
     * compare types; contains has an empty entry because getFilterInfo builds that case itself.
     */
    private static final Map<String, String> FORMULA_OPS = new HashMap<>();
    private static final Map<String, String> FILTER_OPS = new HashMap<>();

    static {
        // Each row holds the code, the formula operator and the filter operator.
        String[][] ops = {{"10", "==", "="}, {"11", "!=", "!="}, {"20", ">", ">"}, {"21", ">=", ">="},
                {"22", "<", "<"}, {"23", "<=", "<="}, {"30", "", "like"}, {"501", "== null", "is null"}, {"502", "!= null", "is not null"}};
        for (String[] op : ops) {
            FORMULA_OPS.put(op[0], op[1]);
            FILTER_OPS.put(op[0], op[2]);
        }
    }

    /**
     * String.valueOf lets both the number 20 and the text "20" match; a missing compareType
     * becomes "null", which is not a key, so it throws RestApiException naming the type.
     */
    private static String compareType(Map<String, Object> condition) {
        String compareType = String.valueOf(condition.get("compareType"));
        if (!FORMULA_OPS.containsKey(compareType)) {
            throw new RestApiException("不支持的比较类型：%s", compareType);
        }
        return compareType;
    }

    /**
     * A condition's value may be JSON text or a list; a map item gives its fieldValue, any other
     * item is used as it is, and a missing value gives an empty list.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> fieldValues(Map<String, Object> condition) {
        Object value = condition.get("value");
        List<Object> items = value instanceof String ? SerializationUtils.fromJsonStringToList((String) value, Object.class) : (List<Object>) value;
        List<Object> values = new ArrayList<>();
        for (Object item : items == null ? new ArrayList<>() : items) {
            values.add(item instanceof Map ? ((Map<String, Object>) item).get("fieldValue") : item);
        }
        return values;
    }

    /**
     * Null, numbers and booleans stay unquoted; anything else is quoted with backslashes and
     * single quotes escaped, so O'Brien becomes 'O\'Brien'.
     */
    private static String literal(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return "'" + value.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * Worked example for the demo rule: amount, compare type 20 and value 100 give "(amount >
     * 100)". Type 11 with the values a and b gives "(f != 'a' && f != 'b')", and type 10 joins its
     * values with ||. An empty list gives "".
     */
    @Override
    public String getFilterInfo(List<Map<String, Object>> conditions, String formId) {
        List<String> parts = new ArrayList<>();
        for (Map<String, Object> condition : conditions) {
            String field = (String) condition.get("fieldName");
            String compareType = compareType(condition);
            // Among the accepted codes, only 501 and 502 start with 50; they take no value and
            // become "field == null" or "field != null".
            if (compareType.startsWith("50")) {
                parts.add(field + " " + FORMULA_OPS.get(compareType));
                continue;
            }
            List<String> alternatives = new ArrayList<>();
            for (Object value : fieldValues(condition)) {
                alternatives.add("30".equals(compareType)
                        ? "(" + field + " != null && " + field + ".toString().contains(" + literal(value) + "))"
                        : field + " " + FORMULA_OPS.get(compareType) + " " + literal(value));
            }
            // A condition with no values is dropped instead of adding "()".
            if (!alternatives.isEmpty()) {
                parts.add("(" + String.join("11".equals(compareType) ? " && " : " || ", alternatives) + ")");
            }
        }
        return String.join(" && ", parts);
    }

    /** The condition list as filters: 10 and 11 over several values become in and not in, the others take the first value. */
    public static QFilter[] toQFilters(List<Map<String, Object>> conditions) {
        List<QFilter> filters = new ArrayList<>();
        for (Map<String, Object> condition : conditions) {
            String field = (String) condition.get("fieldName");
            String compareType = compareType(condition);
            List<Object> values = fieldValues(condition);
            // The null checks use a null value, type 10 with the values 1 and 2 becomes in [1, 2],
            // and any other type with several values uses only the first one.
            if (compareType.startsWith("50")) {
                filters.add(new QFilter(field, FILTER_OPS.get(compareType), null));
            } else if (values.size() > 1 && ("10".equals(compareType) || "11".equals(compareType))) {
                filters.add(new QFilter(field, "10".equals(compareType) ? "in" : "not in", values));
            } else if (!values.isEmpty()) {
                filters.add(new QFilter(field, FILTER_OPS.get(compareType), values.get(0)));
            }
        }
        return filters.toArray(new QFilter[0]);
    }

    /**
     * The precondition's value holds formId, filter (JSON text or a list) and result mappings.
     * Each ${model.key} placeholder is replaced in the condition maps themselves before the
     * filters are built. The method returns null when no record matches.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getQueryFormRecord(String precondition, RaiseEventSource eventSource, IDataModel model) {
        Map<String, Object> config = (Map<String, Object>) SerializationUtils.fromJsonString(precondition, Map.class).get("value");
        Object filter = config.get("filter");
        List<Map<String, Object>> conditions = filter instanceof String
                ? (List<Map<String, Object>>) (List<?>) SerializationUtils.fromJsonStringToList((String) filter, Map.class)
                : (List<Map<String, Object>>) filter;
        for (Map<String, Object> condition : conditions) {
            // In this method each condition's value must already be a list of maps.
            for (Object item : (List<Object>) condition.get("value")) {
                Map<String, Object> value = (Map<String, Object>) item;
                Object fieldValue = value.get("fieldValue");
                if (fieldValue instanceof String && ((String) fieldValue).startsWith("${model.")) {
                    // "${model.price}" loses its 8-character prefix and its closing brace, which
                    // leaves "price".
                    String key = ((String) fieldValue).substring("${model.".length(), ((String) fieldValue).length() - 1);
                    // When the event is changing this same field, the new value comes from the
                    // ChangeData, because the model may still hold the old one.
                    boolean changing = eventSource.getProperty() != null && key.equals(eventSource.getProperty().getName())
                            && eventSource.getDataEntities().get(0) instanceof ChangeData;
                    value.put("fieldValue", changing ? ((ChangeData) eventSource.getDataEntities().get(0)).getNewValue() : model.getValue(key));
                }
            }
        }
        // The configured form id is mapped to the real bill entity number before the load.
        String entity = NcEntityTypeUtil.getRealBillEntityNumber((String) config.get("formId"));
        DynamicObject record = BusinessDataServiceHelper.loadSingle(entity, null, toQFilters(conditions));
        if (record == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        // Each mapping copies the record's sourceField into targetField, for example
        // customer.level into customerlevel.
        for (Map<String, Object> mapping : (List<Map<String, Object>>) config.get("result")) {
            result.put((String) mapping.get("targetField"), record.get((String) mapping.get("sourceField")));
        }
        return result;
    }
}
