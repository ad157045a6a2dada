/*
 * Checks only save, saveandnew and submit, testing every property of the view's data entity in one
 * pass. When the page cache's required map has an entry for the field, it overrides the
 * FieldRequired property. A field is reported only if it is required, blank and not hidden by the
 * state map. Errors collect on one OperationResult, and whether any were added decides the
 * returned tuple. getOpName supplies the operation's display name for each error.
 */
package kd.bos.nocode.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.IFormView;
import kd.bos.nocode.rule.ActionTypeEnum;

/**
 * Checks the required fields of a no-code bill before it is saved or submitted. A field is required by its
 * FieldRequired custom property ("1" or "3"), or as the rules set it in the page cache; a hidden field is passed over.
 */
public class FieldRequiredValidateUtil {
    /**
     * Keys are compared with case, so an operation key of Save is not checked.
     */
    private static final List<String> CHECKED_OPERATIONS = Arrays.asList("save", "saveandnew", "submit");
    private final IFormView view;
    private final String operationKey;

    public FieldRequiredValidateUtil(IFormView view, String operationKey) {
        this.view = view;
        this.operationKey = operationKey;
    }

    public String getOpName() {
        Map<String, Object> operate = EntityMetadataCache.getDataEntityOperate(view.getEntityId(), operationKey);
        // Falls back to the raw operation key when the entity has no such operation.
        return operate == null ? operationKey : (String) operate.get("name");
    }

    /** (true, null) when the operation may go on, else (false, a failed result with one error per blank field). */
    public Tuple<Boolean, OperationResult> doValidate(OperateOption option) {
        if (!CHECKED_OPERATIONS.contains(operationKey)) {
            return new Tuple<>(true, null);
        }
        // Both maps are JSON in the page cache, keyed by field name, with ActionTypeEnum values
        // such as {"price":"5"}.
        Map<String, String> requiredMap = cachedMap("nocodefieldrequiredmap");
        Map<String, String> stateMap = cachedMap("nocodefieldstatemap");
        DynamicObject data = view.getModel().getDataEntity();
        OperationResult result = new OperationResult();
        for (DynamicProperty prop : data.getDataEntityType().getProperties()) {
            String key = prop.getName();
            Object fieldRequired = prop.getCustomProperty("FieldRequired");
            // An entry in the required map decides alone. "5" (MustInput) makes the field
            // required, and any other value, such as "6", makes it optional even when
            // FieldRequired is "1".
            boolean required = requiredMap.containsKey(key) ? ActionTypeEnum.MustInput.getValue().equals(requiredMap.get(key))
                    : "1".equals(fieldRequired) || "3".equals(fieldRequired);
            Object value = data.get(prop);
            // A collection, such as entry rows, counts as blank when it is empty. Any other value
            // is passed to StringUtils.isBlank.
            boolean blank = value instanceof Collection ? ((Collection<?>) value).isEmpty() : StringUtils.isBlank(value);
            // A state of "4" (Hidden) skips the field even when it is required and blank.
            if (required && blank && !ActionTypeEnum.Hidden.getValue().equals(stateMap.get(key))) {
                // The message uses the field key, not a caption, giving for example “billno”是必填项.
                // getOpName is looked up again for each error.
                result.addErrorInfo(new ValidationErrorInfo("", data.getPkValue(), 0, 0, "required", getOpName(),
                        String.format("“%s”是必填项", key), ErrorLevel.Error));
            }
        }
        if (result.getAllErrorOrValidateInfo().isEmpty()) {
            return new Tuple<>(true, null);
        }
        // The result is marked failed only when at least one error was added.
        result.setSuccess(false);
        return new Tuple<>(false, result);
    }

    private Map<String, String> cachedMap(String key) {
        String json = view.getPageCache().get(key);
        // A blank or missing cache entry gives a new empty map, so lookups get null values rather
        // than failing.
        return StringUtils.isBlank(json) ? new HashMap<>() : SerializationUtils.fromJsonString(json, Map.class);
    }
}
