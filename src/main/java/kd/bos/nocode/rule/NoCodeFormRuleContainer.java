/*
 * Extends the platform's form rule container so that form initialization, field changes and entry
 * row add/reset events queue extra business rules into the task collection. Rules come from three
 * sources: rows of bos_nocode_rule matched by form and dependent field, button rules passed in the
 * "buttonRules" custom parameter when "nested" is true, and a rule built from workflow-node
 * user-input settings cached on an ancestor bos_nocode_bill view. Unless the "skip" parameter is
 * true, each event also adds a hide rule built from the current user's field permissions for the
 * form's status. The constructor reads every parameter and the cached user-input data once, and
 * the event handlers only read that state afterwards.
 */
package kd.bos.nocode.rule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleDataEntities;
import kd.bos.entity.rule.TaskCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.form.FormRuleContainer;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.utils.FuncPermItemEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

public class NoCodeFormRuleContainer extends FormRuleContainer {

    private static final Log logger = LogFactory.getLog(NoCodeFormRuleContainer.class);

    public static final String FORM_ID = "formid";

    /**
     * Custom parameters are read as Boolean objects and may be null; every check treats null as
     * false.
     */
    private final Boolean nested;

    private final Boolean skip;

    private final String formId;

    /**
     * Taken from the "parentAppId" custom parameter when that key is present, even if its value is
     * null; otherwise from the show parameter's own app id. Used with formId for the field
     * permission lookup.
     */
    private final String appId;

    private final JSONArray buttonRules;

    private final IFormView view;

    /**
     * Maps a field key to a user-input content type. It stays null when no bos_nocode_bill view is
     * found above this view, and it is an empty map when the cache entry is blank.
     */
    private Map<String, Object> userInputContent;

    private String userInputTargetFormId;

    /**
     * Precondition for the built user-input rule. It tests the id field, and getUserInputRules
     * sets depfldkeys to "id" to match it.
     */
    private final String IdIsNotNull_Expression = "[{\"fieldName\":\"id\",\"compareType\":\"502\",\"value\":[]}]";

    /**
     * 初始化参数
     * @param view 视图
     */
    public NoCodeFormRuleContainer(IFormView view) {
        super(view);
        this.view = view;
        this.nested = (Boolean) view.getFormShowParameter().getCustomParam("nested");
        this.skip = (Boolean) view.getFormShowParameter().getCustomParam("skip");
        this.buttonRules = (JSONArray) view.getFormShowParameter().getCustomParam("buttonRules");
        this.formId = view.getFormShowParameter().getFormId();

        if (view.getFormShowParameter().getCustomParams().containsKey("parentAppId")) {
            this.appId = (String) view.getFormShowParameter().getCustomParams().get("parentAppId");
        } else {
            this.appId = view.getFormShowParameter().getAppId();
        }

        // Runs in the constructor, so onInitialized sees the user-input data already loaded or
        // left null.
        initUserInputData(view);
    }

    @Override
    protected void onFieldChanged(RaiseEventSource arg, TaskCollection taskContext) {
        IDataEntityProperty property = arg.getProperty();
        List<RaiseEventSource> sources = taskContext.getRaiseEventSources();
        // The last source is taken off before the scan so that the current event is not compared
        // with itself. Both branches below add it back, which leaves the chain's length unchanged
        // for the caller.
        sources.remove(sources.size() - 1);
        for (RaiseEventSource source : sources) {
            // A property that already appears earlier in the chain ends handling with no
            // dependency or permission rules added, which breaks loops such as A changes B changes
            // A. Earlier events without a property, such as the form's initialization, never match.
            if (property.equals(source.getProperty())) {
                sources.add(arg);
                return;
            }
        }
        sources.add(arg);
        // Platform rules are queued first, then dependency rules, then the permission hide rule.
        super.onFieldChanged(arg, taskContext);
        // Matches rows whose formid is the name of the entity that owns the changed property and
        // whose depfldkeys text matches the property name through a LIKE filter.
        QFilter[] filters = new QFilter[] { new QFilter(FORM_ID, "=", property.getParent().getName()),
                QFilter.like("depfldkeys", property.getName())};
        List<RuleDataEntities> list = getDependencyRules(arg, filters);
        taskContext.addAll(list);

        //构建字段权限规则集合
        if (skip == null || !skip) {
            taskContext.addAll(buildFieldPermRules(arg));
        }
    }

    @Override
    protected void onInitialized(RaiseEventSource arg, TaskCollection taskContext) {
        super.onInitialized(arg, taskContext);

        // 如果有传入的参数 就用传入的参数去执行规则
        if (userInputContent != null && !userInputContent.isEmpty()) {
            List<RuleDataEntities> userInputRules = getUserInputRules(arg);
            if (!userInputRules.isEmpty()) {
                taskContext.addAll(userInputRules);
                // When user-input rules exist, they are the only rules this class adds at
                // initialization. Button rules, ruletype "0" dependency rules and the permission
                // hide rule are all skipped.
                return;
            }
        }

        if (nested != null && nested) {
            List<RuleDataEntities> buttonRuleList = getButtonRules(arg);
            taskContext.addAll(buttonRuleList);
        }
        // Only rows with ruletype "0" are loaded at initialization. onItemAddedOrItemReset loads
        // every ruletype for the entity.
        QFilter[] filters = new QFilter[] {new QFilter(FORM_ID, "=", arg.getDataEntityType().getName()),
                new QFilter("ruletype", "=", "0")};
        List<RuleDataEntities> list = getDependencyRules(arg, filters);
        taskContext.addAll(list);

        //构建字段权限规则集合
        if (skip == null || !skip) {
            taskContext.addAll(buildFieldPermRules(arg));
        }
    }

    /**
     * Builds at most one rule, which hides the fields the current user may not see in the form's
     * current status. Statuses other than ADDNEW, VIEW and EDIT leave the set empty, so the method
     * returns an empty list.
     */
    private List<RuleDataEntities> buildFieldPermRules(RaiseEventSource arg) {
        /**
         * 单据状态（录入、浏览、编辑）
         */
        OperationStatus status = view.getFormShowParameter().getStatus();
        //构建字段权限规则集合
        long uid = RequestContext.get().getCurrUserId();
        // The result is keyed by FuncPermItemEnum ids; a missing key falls back to an empty set
        // below.
        Map<String, Set<String>>  fieldPermMap = NoCodePermissionServiceHelper.getNoPermProperties(uid, this.appId, this.formId);
        //拿到隐藏属性字段集合
        Set<String> hides = new HashSet<>();
        //判断操作状态
        switch (status){
            case ADDNEW:
                //录入隐藏属性集合
                hides = fieldPermMap.getOrDefault(FuncPermItemEnum.input.getId(), new HashSet<>());
                break;
            case VIEW:
                //查看隐藏属性集合
                hides = fieldPermMap.getOrDefault(FuncPermItemEnum.view.getId(), new HashSet<>());
                break;
            case EDIT:
                //编辑隐藏属性集合
                hides = fieldPermMap.getOrDefault(FuncPermItemEnum.edit.getId(), new HashSet<>());
                break;
            default:
                break;
        }

        if (!hides.isEmpty()) {
            //有隐藏属性，构建隐藏规则
            NoCodeBR br = new NoCodeBR();
            br.setSource(this.formId);
            // Forced precondition, so the hide action applies without testing any field.
            br.setPreCondition("force:true");
            // Example: hides {"a","b"} gives the text [{"actionType":<Hidden
            // value>,"fieldName":["a","b"]}], the same shape as a stored trueaction column.
            String fields = JSON.toJSONString(hides);
            StringBuilder exp =  new StringBuilder();
            exp.append("[");
            exp.append("{\"actionType\":").append(ActionTypeEnum.Hidden.getValue())
                    .append(",\"fieldName\":").append(fields).append("}");
            exp.append("]");
            String trueActionStr = exp.toString();
            // Parsing the text back gives the list-of-maps form that setTrueActions takes, the
            // same as for rules read from the database.
            List<Map<String, Object>> trueActions = SerializationUtils.fromJsonString(trueActionStr, List.class);
            br.setTrueActions(trueActions);
            br.setRuleType("0");
            RuleDataEntities res = new RuleDataEntities();
            // The rule is bound to the data entities of the event that triggered it.
            res.DataEntities = arg.getDataEntities();
            res.Rule = br;
            return Collections.singletonList(res);
        }
        return Collections.emptyList();
    }

    @Override
    protected void onItemAddedOrItemReset(RaiseEventSource arg, TaskCollection taskContext) {
        super.onItemAddedOrItemReset(arg, taskContext);
        // Filters only by form id, so every rule stored for the entity is queued when a row is
        // added or reset.
        QFilter[] filters = new QFilter[] {new QFilter(FORM_ID, "=", arg.getDataEntityType().getName())};
        List<RuleDataEntities> list = getDependencyRules(arg, filters);
        taskContext.addAll(list);

        //构建字段权限规则集合
        if (skip == null || !skip) {
            taskContext.addAll(buildFieldPermRules(arg));
        }
    }

    /**
     * Turns each JSON object of the "buttonRules" parameter into a rule. The object keys match the
     * bos_nocode_rule column names. No id is set, unlike rules loaded from the database. Returns
     * an empty list when the parameter is absent.
     */
    private List<RuleDataEntities> getButtonRules(RaiseEventSource arg) {
        if (buttonRules == null) {
            return Collections.emptyList();
        }
        List<RuleDataEntities> rules = new ArrayList<>(buttonRules.size());
        for (int i = 0; i < buttonRules.size(); i++) {
            JSONObject rule = buttonRules.getJSONObject(i);
            NoCodeBR br = new NoCodeBR();
            br.setSource(rule.getString(FORM_ID));
            br.setPreCondition(rule.getString("expression"));
            br.setDepFldKeys(rule.getString("depfldkeys"));
            br.setAffectFldKeys(rule.getString("affectfldkeys"));
            String trueActionStr = rule.getString("trueaction");
            br.setRuleType(rule.getString("ruletype"));
            // A blank trueaction leaves the rule with no true actions instead of failing to parse.
            if (StringUtils.isNotBlank(trueActionStr)) {
                List<Map<String, Object>> trueActions = SerializationUtils.fromJsonString(trueActionStr, List.class);
                br.setTrueActions(trueActions);
            }
            RuleDataEntities res = new RuleDataEntities();
            res.DataEntities = arg.getDataEntities();
            res.Rule = br;
            rules.add(res);
        }
        return rules;
    }
    
    /**
     * Queries bos_nocode_rule with the caller's filters and builds one rule per returned row.
     * Every rule shares the event's data entities. The affected field keys are loaded together
     * with the dependent ones.
     */
    private List<RuleDataEntities> getDependencyRules(RaiseEventSource arg, QFilter[] filters) {
        String selectFields = "id,"+ FORM_ID + "," + "expression" + "," + "depfldkeys" + "," + "trueaction" + "," + "ruletype" + "," + "affectfldkeys";    // 同时获取影响字段
        DynamicObjectCollection collection = QueryServiceHelper.query("bos_nocode_rule", selectFields, filters);
        List<RuleDataEntities> rules = new ArrayList<>();
        for (DynamicObject obj : collection) {
            NoCodeBR br = new NoCodeBR();
            // The numeric id is stored as its decimal string form.
            br.setId(String.valueOf(obj.getLong("id")));
            br.setSource(obj.getString(FORM_ID));
            br.setPreCondition(obj.getString("expression"));

            br.setDepFldKeys(obj.getString("depfldkeys"));
            br.setAffectFldKeys(obj.getString("affectfldkeys"));

            String trueActionStr = obj.getString("trueaction");
            br.setRuleType(obj.getString("ruletype"));
            if (StringUtils.isNotBlank(trueActionStr)) {
                List<Map<String, Object>> trueActions = SerializationUtils.fromJsonString(trueActionStr, List.class);
                br.setTrueActions(trueActions);
            }
            RuleDataEntities res = new RuleDataEntities();
            res.DataEntities = arg.getDataEntities();
            res.Rule = br;
            rules.add(res);
        }
        return rules;
    }

    private void initUserInputData(IFormView view) {
        // User-input settings live in the page cache of the nearest bos_nocode_bill view, which
        // may be this view or an ancestor.
        IFormView billContainerView = getBillContainer(view);
        if (billContainerView == null) return;
        String userInputContentStr = billContainerView.getPageCache().get("NoCodeWfNodeUserInputContent");
        if (StringUtils.isNotBlank(userInputContentStr)) {
            userInputContent = SerializationUtils.fromJsonString(userInputContentStr, Map.class);
        } else {
            userInputContent = Collections.emptyMap();
        }
        // The target form id is read even when the content is empty; getUserInputRules needs both
        // to be present.
        userInputTargetFormId = billContainerView.getPageCache().get("targetFormId");
    }

    /**
     * Walks up through parent views recursively and returns the first view, this one included,
     * whose entity id equals "bos_nocode_bill" without regard to case. Returns null once it passes
     * the top view.
     */
    private IFormView getBillContainer(IFormView view) {
        if (view == null) return null;
        if ("bos_nocode_bill".equalsIgnoreCase(view.getEntityId())) return view;
        return getBillContainer(view.getParentView());
    }

    private List<RuleDataEntities> getUserInputRules(RaiseEventSource arg) {
        if (userInputContent.isEmpty() || StringUtils.isBlank(userInputTargetFormId)) return Collections.EMPTY_LIST;// 过滤掉为空的场景

        NoCodeBR br = new NoCodeBR();
        // A new random id is made on every call, so repeated initializations give rules with
        // different ids.
        br.setId(Uuid16.create().toString());
        br.setSource(userInputTargetFormId);
        br.setPreCondition(IdIsNotNull_Expression);// 前置条件就是Id不为Null。
        br.setRuleType("0");
        br.setDescription("userInputTask-" + userInputTargetFormId);// 描述，表明，用于某个节点的传入的参数。

        br.setDepFldKeys("id");
        // Every configured key counts as affected, whatever its content type.
        br.setAffectFldKeys(String.join(",", userInputContent.keySet()));

        // The target form's runtime metadata gives the full list of controls, which the hidden
        // step needs in order to hide everything not configured.
        FormMetadata formmeta = (FormMetadata) MetadataDao.readRuntimeMeta(userInputTargetFormId, MetaCategory.Form);
        // Actions are appended in a fixed order: must-input, read-only, hidden, disabled, default.
        // Each key has one value in the map, so a configured key falls into at most one of the
        // must-input, read-only, disabled and default groups.
        List<Map<String, Object>> trueActions = new ArrayList<>(10);

        // 第一部分，设置【必填】
        genUserInputTrueRule_MustInput(trueActions);

        // 第二部分，设置【只读】
        genUserInputTrueRule_ReadOnly(trueActions);

        // 第三部分，【隐藏】，其他没有关联到的控件都设置为隐藏。
        genUserInputTrueRule_Hidden(trueActions, formmeta);

        // 第四部分，【禁用】
        genUserInputTrueRule_Disabled(trueActions);

        // 第五部分，【默认】
        genUserInputTrueRule_Default(trueActions);

        br.setTrueActions(trueActions);

        List<RuleDataEntities> rules = new ArrayList<>();
        RuleDataEntities res = new RuleDataEntities();
        res.DataEntities = arg.getDataEntities();
        res.Rule = br;
        rules.add(res);

        // The target form, the raw content and the built rule are logged at info level on each
        // call.
        logger.info("abc_getUserInputRules:" + userInputTargetFormId);
        logger.info(SerializationUtils.toJsonString(userInputContent));
        logger.info(SerializationUtils.toJsonString(rules));

        return rules;
    }

    /**
     * 【必填】部分，设置必填了的字段，需要设置两个规则项。
     * 1. 正常；
     * 2. 必填。
     * @param trueActions
     */
    private void genUserInputTrueRule_MustInput(List<Map<String, Object>> trueActions) {
        // Picks the keys whose value equals the MUSTINPUT content type. Example:
        // {"a":MUSTINPUT,"b":READONLY} gives ["a"], which receives a Normal action and then a
        // MustInput action. The same list object is shared by both actions.
        List<String> mustInputKeys = userInputContent.entrySet().stream()
            .filter(u -> WfConsts.UserInputContentType.MUSTINPUT.getValue().equals(u.getValue()))
            .map(u -> u.getKey())
            .collect(Collectors.toList());
        if (!mustInputKeys.isEmpty()) {
            Map<String, Object> actionMapNormal = new HashMap<>(1);
            actionMapNormal.put("actionType", ActionTypeEnum.Normal.getValue());
            actionMapNormal.put("fieldName", mustInputKeys);
            trueActions.add(actionMapNormal);
            Map<String, Object> actionMapMustInput = new HashMap<>(1);
            actionMapMustInput.put("actionType", ActionTypeEnum.MustInput.getValue());
            actionMapMustInput.put("fieldName", mustInputKeys);
            trueActions.add(actionMapMustInput);
        }
    }

    /**
     * 【只读】部分，需要设置两个规则。
     * 1. 只读。
     * 2. 非必填。
     * @param trueActions
     */
    private void genUserInputTrueRule_ReadOnly(List<Map<String, Object>> trueActions) {
        // Keys marked READONLY get a read-only action and then a non-must-input action, so a
        // read-only field is never left mandatory.
        List<String> readOnlyKeys = userInputContent.entrySet().stream()
            .filter(u -> WfConsts.UserInputContentType.READONLY.getValue().equals(u.getValue()))
            .map(u -> u.getKey())
            .collect(Collectors.toList());
        if (!readOnlyKeys.isEmpty()) {
            Map<String, Object> actionMapReadOnly = new HashMap<>(1);
            actionMapReadOnly.put("actionType", ActionTypeEnum.Readonly.getValue());
            actionMapReadOnly.put("fieldName", readOnlyKeys);
            trueActions.add(actionMapReadOnly);

            Map<String, Object> actionMapNotMustInput = new HashMap<>(1);
            actionMapNotMustInput.put("actionType", ActionTypeEnum.NonMustInput.getValue());
            actionMapNotMustInput.put("fieldName", readOnlyKeys);
            trueActions.add(actionMapNotMustInput);
        }
    }

    /**
     * 【隐藏】部分，需要实现两个规则项：
     * 1. 隐藏项，默认是所有；
     * 2. 非必填项，默认是所有的控件字段。
     * @param trueActions
     * @param formmeta
     */
    private void genUserInputTrueRule_Hidden(List<Map<String, Object>> trueActions, FormMetadata formmeta) {
        // 第三部分，【隐藏】，其他没有关联到的控件都设置为隐藏。
        Set<String> keysToHide = new HashSet<>(10);
        Set<String> keysToUnMustInput = new HashSet<>(10);
        // Every control key starts out as a hide candidate. Only field controls (FieldAp) also
        // become candidates for clearing the mandatory flag, since other controls have no value to
        // enter.
        for (ControlAp<?> item : formmeta.getItems()) {
            keysToHide.add(item.getKey());
            if (item instanceof FieldAp) {
                keysToUnMustInput.add(item.getKey());
            }
        }

        {// 排除要显示出来的。
            // Any key configured with a value other than HIDDEN stays visible. Example: controls a
            // and b are fields, c is not, and the content is {a:READONLY, b:HIDDEN}. Then the keys
            // to hide are {b, c} and the keys made non-mandatory are {b}. Configured keys that are
            // not controls of the form are ignored by removeAll.
            List<String> showKeysSetting = userInputContent.entrySet().stream()
                .filter(u -> !WfConsts.UserInputContentType.HIDDEN.getValue().equals(u.getValue()))
                .map(u -> u.getKey())
                .collect(Collectors.toList());
            keysToHide.removeAll(showKeysSetting);

            keysToUnMustInput.removeAll(showKeysSetting);
        }

        // Both actions are skipped when their sets are empty, for example when every control is
        // configured as visible.
        if (!keysToHide.isEmpty()) {
            Map<String, Object> actionMapHidden = new HashMap<>(1);
            actionMapHidden.put("actionType", ActionTypeEnum.Hidden.getValue());
            actionMapHidden.put("fieldName", keysToHide);
            trueActions.add(actionMapHidden);
        }

        if (!keysToUnMustInput.isEmpty()) {
            Map<String, Object> actionMapNotMustInput = new HashMap<>(1);
            actionMapNotMustInput.put("actionType", ActionTypeEnum.NonMustInput.getValue());
            actionMapNotMustInput.put("fieldName", keysToUnMustInput);
            trueActions.add(actionMapNotMustInput);
        }
    }

    /**
     * 【禁用】部分，需要实现两个规则项：
     * 1. 禁用；
     * 2. 非必填。
     * @param trueActions
     */
    private void genUserInputTrueRule_Disabled(List<Map<String, Object>> trueActions) {
        // Keys marked DISABLED get a disabled action and then a non-must-input action, so a
        // disabled field cannot block saving by being mandatory.
        List<String> disabledKeys = userInputContent.entrySet().stream()
            .filter(u -> WfConsts.UserInputContentType.DISABLED.getValue().equals(u.getValue()))
            .map(u -> u.getKey())
            .collect(Collectors.toList());
        if (!disabledKeys.isEmpty()) {
            Map<String, Object> actionMapDisabled = new HashMap<>(1);
            actionMapDisabled.put("actionType", ActionTypeEnum.Disabled.getValue());
            actionMapDisabled.put("fieldName", disabledKeys);
            trueActions.add(actionMapDisabled);

            Map<String, Object> actionMapNotMustInput = new HashMap<>(1);
            actionMapNotMustInput.put("actionType", ActionTypeEnum.NonMustInput.getValue());
            actionMapNotMustInput.put("fieldName", disabledKeys);
            trueActions.add(actionMapNotMustInput);
        }
    }

    /**
     * 【默认】部分，需要实现两个规则项：
     * 1. 默认；
     * 2. 非必填。
     * @param trueActions
     */
    private void genUserInputTrueRule_Default(List<Map<String, Object>> trueActions) {
        // Keys marked DEFAULT get a Normal action and a non-must-input action: they stay editable
        // but optional.
        List<String> defaultKeys = userInputContent.entrySet().stream()
            .filter(u -> WfConsts.UserInputContentType.DEFAULT.getValue().equals(u.getValue()))
            .map(u -> u.getKey())
            .collect(Collectors.toList());
        if (!defaultKeys.isEmpty()) {
            Map<String, Object> actionMapNormal = new HashMap<>(1);
            actionMapNormal.put("actionType", ActionTypeEnum.Normal.getValue());
            actionMapNormal.put("fieldName", defaultKeys);
            trueActions.add(actionMapNormal);

            Map<String, Object> actionMapNotMustInput = new HashMap<>(1);
            actionMapNotMustInput.put("actionType", ActionTypeEnum.NonMustInput.getValue());
            actionMapNotMustInput.put("fieldName", defaultKeys);
            trueActions.add(actionMapNotMustInput);
        }
    }
}
