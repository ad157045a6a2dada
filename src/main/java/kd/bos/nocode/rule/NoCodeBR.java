/*
 * Runs a no-code conditional rule in one of two modes chosen by ruleType. As a form rule, it
 * evaluates a filter-style precondition and, when that holds, pushes field state and required
 * flags to the client. As a business rule, it fills fields from a formula, a query service or a
 * referenced bill. Both modes read the JSON precondition from getPreCondition and treat the
 * context's first data entity as the active row. Form-rule results collect in two JSON maps in the
 * page cache, so later runs add to or overwrite keys written by earlier ones; failures in either
 * mode are caught and handed to a new trace span.
 */
package kd.bos.nocode.rule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BRExecuteContext;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleExecuteContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.nocode.expression.NoCodeCalcExprParser;
import kd.bos.nocode.ext.property.NoCodeAttachmentProp;
import kd.bos.nocode.ext.property.NoCodeDateTimeProp;
import kd.bos.nocode.ext.property.NoCodeProp;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.mservice.NoCodeDefValueCalculatorService;
import kd.bos.nocode.restapi.common.util.Maps;
import kd.bos.nocode.servicehelper.ServiceFactory;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 无代码平台的条件规则
 **/
public class NoCodeBR extends AbstractRule {

    /**
     * "0" selects the form-rule path and "1" the business-rule path in execute; any other value
     * makes execute do nothing.
     */
    private String ruleType;

    /**
     * Key inside each filter value map whose "${model.x}" placeholder parseExpression replaces
     * with the live field value.
     */
    public static final String FIELD_VALUE = "fieldValue";

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * Comma-separated field keys; the formula branch of dealWithBizRule uses the whole string as
     * one field key, while getAffectFldSet splits it.
     */
    private String affectFldKeys;

    public String getAffectFldKeys() {
        return affectFldKeys;
    }

    public void setAffectFldKeys(String affectFldKeys) {
        this.affectFldKeys = affectFldKeys;
    }

    private Set<String> affectFldSet;

    /**
     * Builds the set on first call and caches it: it splits on commas, drops blank pieces and
     * keeps only the text before the first dot, so "name,entry.qty," gives {"name","entry"}. Later
     * calls return the cached set even if affectFldKeys has since changed.
     */
    public Set<String> getAffectFldSet() {
        if (affectFldSet == null) {
            affectFldSet = new HashSet<>();
            String[] keys = affectFldKeys.split(",");
            for (String key : keys) {
                if (StringUtils.isNotBlank(key)) {
                    affectFldSet.add(key.split("\\.")[0]);
                }
            }
        }
        return affectFldSet;
    }


    @Override
    public void execute(RuleExecuteContext executeContext) {
        if ("0".equals(getRuleType())) {
            dealWithFormRule(executeContext);
        } else if ("1".equals(getRuleType())) {
            dealWithBizRule(executeContext);
        }
    }

    /**
     * Reads the precondition as a JSON map whose integer valueType picks how target fields are
     * filled: 1 evaluates a formula into the affectFldKeys field, 2 copies a record returned by
     * the query service, and 3 copies mapped fields from the bill that a reference field points
     * to.
     */
    private void dealWithBizRule(RuleExecuteContext executeContext) {
        try (EntityTraceSpan span = EntityTracer.create("NoCodeBR", "dealWithBizRule")) {
            FormRuleExecuteContext context = (FormRuleExecuteContext) executeContext;
            IDataModel model = context.getModel();
            String expression = getPreCondition();
            Map<String, Object> valMap = SerializationUtils.fromJsonString(expression, Map.class);

            // The cast unboxes, so valueType must be present as an integer, or the exception lands
            // in the catch below.
            int valueType = (int)valMap.get("valueType");
            Map<String, Object> resultMap = null;
            if (valueType == 1){ //条件为特殊表达式
                String formulaExpression = (String)valMap.get("value");
                if (StringUtils.isBlank(formulaExpression)){
                    return;
                }
                // Only the text before the first "@@" is evaluated; "a+b@@label" evaluates "a+b".
                String result = formulaExpression.split("@@")[0];
                span.addTag("expression", formulaExpression);
                RowDataModel rowModel = new RowDataModel(model.getDataEntityType().getName(), model);
                ExpressionParameter parameter = new ExpressionParameter(result, rowModel);
                // The formula is evaluated against the first row entity only, with its row index,
                // so entry-level references resolve to that row.
                RowDataEntity dataEntity = context.getDataEntities().get(0);
                parameter.setActiveRow(dataEntity.getDataEntity());
                parameter.setRowIndex(dataEntity.getRowIndex());
                Object val = NoCodeCalcExprParser.getExpressionValue(parameter);
                span.addTag("value", val == null?null:val.toString());
                span.addLocaleTag("dataEntity", dataEntity.getDataEntity());
                IDataEntityProperty property = model.getProperty(getAffectFldKeys());
                if (property == null) {
                    return;
                }
                // Attachment fields get the result reshaped by formatDefValue before it is
                // written; every other property type takes the raw result.
                if (property instanceof NoCodeAttachmentProp) {
                    NoCodeAttachmentProp prop = (NoCodeAttachmentProp) property;
                    Object value = prop.formatDefValue(val);
                    model.setValue(getAffectFldKeys(), value);
                } else {
                    model.setValue(getAffectFldKeys(), val);
                }
            } else if (valueType == 2){// 条件为过滤条件表达式
                NoCodeDefValueCalculatorService defValueCalculatorService = (NoCodeDefValueCalculatorService)ServiceFactory.getService("NoCodeDefValueCalculatorService");
                span.addTag("expression", expression);
                // The service receives the whole precondition JSON and the first raise-event
                // source; a null result means there is nothing to copy.
                resultMap = defValueCalculatorService.getQueryFormRecord(expression, context.getRaiseEventSources().get(0), model);
                if (resultMap == null){
                    return;
                }
                span.addLocaleTag("resultMap", resultMap);
                // Keys with no matching property in the model are skipped, so a partial result map
                // only touches fields that exist.
                for(Map.Entry<String, Object> entry: resultMap.entrySet()){
                    if (model.getProperty(entry.getKey()) == null){
                        continue;
                    }
                    IDataEntityProperty property = model.getProperty(entry.getKey());
                    // Reference-bill properties are tested before the general NoCodeProp case, so
                    // they receive the service value unformatted.
                    if (property instanceof NoCodeRefBillProp) {
                        model.setValue(entry.getKey(), entry.getValue());
                    } else if (property instanceof NoCodeProp) {
                        NoCodeProp prop = (NoCodeProp) property;
                        Object value = prop.formatDefValue(entry.getValue());
                        model.setValue(entry.getKey(), value);
                    } else {
                        model.setValue(entry.getKey(), entry.getValue());
                    }
                }
            } else if(valueType == 3){ //条件为取值表达式
                // Expects value to be a map holding "result", a list of sourceField/targetField
                // pairs, and "relationFormId", the key of a reference field in this form such as
                // "cust" or "entry.cust".
                Map<String, Object> configs = (Map<String, Object>)valMap.get("value");
                List<Map<String, Object>> result = (List<Map<String, Object>>)configs.get("result");
                String relationFormKey = (String)configs.get("relationFormId");
                String[] fields = relationFormKey.split("\\.");
                // Keys with more than one dot are not handled and end the rule without writing
                // anything.
                if (fields.length > 2){
                    return;
                }
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(getSource());
                IDataEntityProperty prop = NcEntityTypeUtil.findProperty(mainEntityType, relationFormKey);
                // Only a reference-bill property yields a bill entity id to load from; any other
                // property type ends the branch with nothing written.
                if (prop instanceof NoCodeRefBillProp){
                    String relationFormId = ((NoCodeRefBillProp) prop).getBillEntityId();
                    RaiseEventSource eventSource = context.getRaiseEventSources().get(0);
                    Object pk = null;
                    if (!eventSource.getDataEntities().isEmpty()){
                        // Both a one-part key and a two-part key "a.b" read the field "a" directly.
                        DynamicObject dy = (DynamicObject) eventSource.getDataEntities().get(0).getDataEntity().get(fields[0]);
                        // For a change event, dy is replaced by the change's new value, so the pk
                        // comes from the value being entered rather than the stored one.
                        if (eventSource.getDataEntities().get(0) instanceof ChangeData) {
                            ChangeData data = (ChangeData) eventSource.getDataEntities().get(0);
                            dy = (DynamicObject) data.getNewValue();
                        }
                        // With "cust" the pk is the id of that object; with "a.b" it is the id of
                        // field b inside the object read from a.
                        if (fields.length == 1){
                            pk = dy.get("id");
                        } else {
                            pk = ((DynamicObject)dy.get(fields[1])).get("id");
                        }
                    }
                    // An empty event source or a blank id stops here, so no bill is loaded without
                    // a key.
                    if (StringUtils.isBlank(pk)){
                        return;
                    }
                    executeTakeRefBR((BRExecuteContext)executeContext, result, relationFormId, pk, relationFormKey);
                }


            }
        } catch (Exception e) {
            // The first span is already closed when this catch runs, so the exception is recorded
            // through a new span of the same name via throwException.
            try (EntityTraceSpan span = EntityTracer.create("NoCodeBR", "dealWithBizRule")) {
                span.throwException(e);
            }
        }
    }

    /**
     * Loads one referenced bill with only the mapped source fields and copies them into target
     * fields. Sources prefixed with the relation key are shortened, and one source may feed
     * several targets. With key "cust", pairs cust.name→t1, cust.name→t2 and phone→t3 give select
     * "id,name,phone" and the mapping name→{t1,t2}, phone→{t3}.
     */
    private void executeTakeRefBR(BRExecuteContext context, List<Map<String, Object>> result, String refId, Object pk, String relationFormKey){
        String selectField = "id,";
        Set<String> newSelectSet = new HashSet<>(result.size());
        Map<String, Set<String>> fieldMapping = new HashMap<>(result.size());
        StringBuilder selectFieldBuilder = new StringBuilder(selectField);
        for(Map<String, Object> map: result){
            String sourceField = (String) map.get("sourceField");
            String targetField = (String) map.get("targetField");
            if (sourceField.startsWith(relationFormKey + ".")){
                sourceField = sourceField.substring(relationFormKey.length()+1);
            }
            // Checked before the add below, so a repeated source field is appended to the select
            // list only once.
            if (!newSelectSet.contains(sourceField)){
                selectFieldBuilder.append(sourceField).append(",");
            }
            newSelectSet.add(sourceField);
            Set<String> targetFields = new HashSet<>();
            if (fieldMapping.containsKey(sourceField)){
                targetFields = fieldMapping.get(sourceField);
            }
            targetFields.add(targetField);
            fieldMapping.put(sourceField, targetFields);
        }
        selectField = selectFieldBuilder.toString();
        // Drops the trailing comma; with an empty result list the select string is just "id".
        selectField = selectField.substring(0, selectField.length() - 1);
        // loadSingle takes the pk, the referenced bill's entity id and the comma-separated field
        // list.
        DynamicObject refBill = BusinessDataServiceHelper.loadSingle(pk, refId, selectField);
        IDataModel model = context.getModel();
        for (Map.Entry<String, Set<String>> entry : fieldMapping.entrySet()) {
            String sourceField = entry.getKey();
            Set<String> targetFields = entry.getValue();
            for (String targetField : targetFields) {
                // Targets missing from the current model are skipped; NoCodeProp targets get the
                // source value through formatDefValue, and others take it raw.
                if (model.getProperty(targetField) == null) {
                    continue;
                }
                IDataEntityProperty property = model.getProperty(targetField);
                if (property instanceof NoCodeProp) {
                    NoCodeProp prop = (NoCodeProp) property;
                    Object value = prop.formatDefValue(refBill.get(sourceField));
                    model.setValue(targetField, value);
                } else {
                    model.setValue(targetField, refBill.get(sourceField));
                }
            }
        }

    }

    /**
     * Replaces each "${model.x}" placeholder in the filter values with the current value of field
     * x, so the filter expression built later compares against live data. A filter's value may be
     * a JSON string or a list, and only map elements whose fieldValue is a string are examined.
     */
    private void parseExpression(List<Map<String, Object>> filterInfos, FormRuleExecuteContext context){
        for (Map<String, Object> map : filterInfos) {
            Object value = map.get("value");
            List<Object> valueList = getValueList(value);
            for (Object obj : valueList) {
                if (obj instanceof Map) {
                    Map<String, Object> val = (Map<String, Object>) obj;
                    if (val.get(FIELD_VALUE) instanceof String) {
                        String fieldValue = (String) val.get(FIELD_VALUE);
                        // "${model.amount}" becomes "amount" once the prefix and every closing
                        // brace are removed.
                        if (fieldValue.indexOf("${model") != -1) {
                            fieldValue = fieldValue.replace("${model.", "");
                            fieldValue = fieldValue.replace("}", "");
                            RaiseEventSource eventSource = context.getRaiseEventSources().get(0);
                            Object resultVal = null;
                            Object result= null;
                            // When a field change raised the rule and the placeholder names that
                            // same field, the change's new value is used; any other field, or a
                            // non-change event, reads the model.
                            if (!eventSource.getDataEntities().isEmpty()
                                    && eventSource.getDataEntities().get(0) instanceof ChangeData) {
                                ChangeData data = (ChangeData) eventSource.getDataEntities().get(0);
                                if (fieldValue.equals(eventSource.getProperty().getName())) {
                                    result = data.getNewValue();
                                } else {
                                    result = context.getModel().getValue(fieldValue);
                                }
                            } else {
                                result = context.getModel().getValue(fieldValue);
                            }
                            // Date-time fields are written as "yyyy-MM-dd" text, which drops the
                            // time part; a null date becomes an empty string.
                            if (context.getModel().getProperty(fieldValue) instanceof NoCodeDateTimeProp){
                                resultVal = convertDateValue(result);
                            } else {
                                resultVal = result;
                            }
                            // Writes into the element map itself, replacing the placeholder string
                            // with the resolved value, which may be null or not a string.
                            val.put(FIELD_VALUE, resultVal);
                        }
                    }
                }
            }
        }
    }

    private String convertDateValue(Object val){
        // A new formatter per call, since SimpleDateFormat instances hold mutable state; a
        // non-null value must be a Date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (val != null) {
            return dateFormat.format((Date)val);
        }
        return "";
    }

    /**
     * A String value is parsed as a JSON array into a new list; anything else is cast to a list as
     * it stands.
     */
    private List<Object> getValueList(Object value){
        List<Object> valueList;
        if (value instanceof String) {
            valueList = SerializationUtils.fromJsonStringToList((String) value, Object.class);
        } else {
            valueList = (List<Object>) value;
        }
        return valueList;
    }

    /**
     * Evaluates the precondition and, when it is true, applies the rule's true actions as field
     * state changes on the client. The literal "force:true" skips evaluation and applies the
     * actions every time.
     */
    private void dealWithFormRule(RuleExecuteContext executeContext) {
        try (EntityTraceSpan span = EntityTracer.create("NoCodeBR", "dealWithFormRule")) {
            FormRuleExecuteContext context = (FormRuleExecuteContext) executeContext;
            MainEntityType entityType = context.getModel().getDataEntityType();
            IFormView formView = context.getView();
            String expressionStr = getPreCondition();

            if (!expressionStr.equals("force:true")) {
                // Here the precondition is a JSON list of filter entries; placeholders are
                // resolved before the service turns the list into an expression for this form.
                List<Map<String, Object>> list = (List<Map<String, Object>>) SerializationUtils.fromJsonString(expressionStr, List.class);
                parseExpression(list, context);
                String formId = context.getModel().getDataEntityType().getName();

                NoCodeDefValueCalculatorService defValueCalculatorService = (NoCodeDefValueCalculatorService)ServiceFactory.getService("NoCodeDefValueCalculatorService");

                String expression = defValueCalculatorService.getFilterInfo(list, formId);
                // A blank expression means there is no usable condition, so no action is applied.
                if (StringUtils.isBlank(expression)){
                    return;
                }
                span.addTag("noCodeBr_expression", expression);
                RowDataModel rowModel = new RowDataModel(formId, context.getModel());
                ExpressionParameter parameter = new ExpressionParameter(expression, rowModel);
                RowDataEntity dataEntity = context.getDataEntities().get(0);
                parameter.setActiveRow(dataEntity.getDataEntity());
                parameter.setRowIndex(dataEntity.getRowIndex());
                Object expValue = NoCodeCalcExprParser.getExpressionValue(parameter);
                span.addTag("noCodeBr_expValue", expValue == null?null:expValue.toString());
                span.addLocaleTag("dataEntity", dataEntity.getDataEntity());
                // Actions run only when the expression yields Boolean true; null or false returns
                // early.
                if (expValue == null || !(boolean)expValue) {
                    return;
                }
            }

            // Field states and required flags sent by earlier rule runs are read back from the
            // page cache, so this run adds to them and overwrites entries for the same field keys.
            Map<String, String> stateMap = new HashMap<>();
            Map<String, String> requiredMap = new HashMap<>();
            String stateStr = formView.getPageCache().get("nocodefieldstatemap");
            String requiredStr = formView.getPageCache().get("nocodefieldrequiredmap");
            if (StringUtils.isNotBlank(stateStr)){
                stateMap = SerializationUtils.fromJsonString(stateStr, Map.class);
            }
            if (StringUtils.isNotBlank(requiredStr)){
                requiredMap = SerializationUtils.fromJsonString(requiredStr, Map.class);
            }

            List<Map<String, Object>> controls = new ArrayList<>();
            // Each true action names an actionType and either one field key or an iterable of
            // keys; each accepted key yields one {k: field, v: actionType} entry in controls.
            for (Map<String, Object> action : this.getTrueActions()) {
                String actionType = String.valueOf(action.get("actionType"));
                Object fieldKey = action.get("fieldName");
                if (fieldKey instanceof String) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("k", fieldKey);
                    map.put("v", actionType);
                    // Required and not-required actions apply only to fields found in the entity
                    // type, either by key or by key plus "_startdate"; fields whose FieldRequired
                    // custom property is "3" are left out entirely.
                    if (ActionTypeEnum.MustInput.getValue().equals(actionType) ||
                            ActionTypeEnum.NonMustInput.getValue().equals(actionType)) {
                        DynamicProperty property = entityType.getProperty(fieldKey.toString());
                        if (property == null) {
                            property = entityType.getProperty(fieldKey.toString() + "_startdate");
                        }
                        if (property != null) {
                            if ( property.getCustomProperty("FieldRequired") != null
                                    && "3".equals(property.getCustomProperty("FieldRequired"))) {
                                // This continue skips the rest of the current action, which holds
                                // only this one key.
                                continue;
                            }
                            requiredMap.put(fieldKey.toString(), actionType);
                            controls.add(map);
                        }
                    } else {
                        // All other action types are recorded without checking that the field
                        // exists.
                        stateMap.put(fieldKey.toString(), actionType);
                        controls.add(map);
                    }

                } else if (fieldKey instanceof Iterable) {
                    Iterable<?> list = (Iterable<?>) fieldKey;
                    for (Object key : list) {
                        if (ActionTypeEnum.MustInput.getValue().equals(actionType) ||
                                ActionTypeEnum.NonMustInput.getValue().equals(actionType)) {
                            DynamicProperty property = entityType.getProperty(key.toString());
                            if (property == null) {
                                property = entityType.getProperty(key.toString() + "_startdate");
                            }
                            if (property != null) {
                                if (property.getCustomProperty("FieldRequired") != null
                                        && "3".equals(property.getCustomProperty("FieldRequired"))) {
                                    // Here continue skips only this key; the remaining keys of the
                                    // same action are still processed.
                                    continue;
                                }
                                requiredMap.put(key.toString(), actionType);
                                controls.add(Maps.of("k", key, "v", actionType));
                            }
                        } else {
                            stateMap.put(key.toString(), actionType);
                            controls.add(Maps.of("k", key, "v", actionType));
                        }
                    }
                }
            }
            // Both maps are written back before the client action, so later rule runs see this
            // run's entries.
            formView.getPageCache().put("nocodefieldstatemap", SerializationUtils.toJsonString(stateMap));
            formView.getPageCache().put("nocodefieldrequiredmap", SerializationUtils.toJsonString(requiredMap));

            IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
            // Sends all collected entries to the client in one setControlState action; the list is
            // empty if no action was accepted.
            clientViewProxy.addAction("setControlState", controls);
        } catch (Exception e) {
            try (EntityTraceSpan span = EntityTracer.create("NoCodeBR", "dealWithFormRule")) {
                span.throwException(e);
            }
        }
    }
}
