/*
 * Base for REST operations that act on a form. At construction it resolves the form's data-entity
 * operations from the metadata caches, skipping a fixed list of service form ids. It also offers
 * helpers to read the form id, test whether an operation exists and recognise system service form
 * ids.
 */
package kd.bos.nocode.restapi.action.operation.upper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.Operations;
import kd.bos.form.FormMetadataCache;
import kd.bos.nocode.ext.util.FormMetadataUtils;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.api.sys.SysServiceFormId;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.CollectionUtil;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public abstract class AbstractEntryRestApiOperation<T> extends AbstractRestApiOperation<T> {

    /**
     * Null when the form id is in notHandleFormIds; subclasses must allow for that.
     */
    protected Operations operations;
    /**
     * 不处理的表单ID
     */
    protected final List<String> notHandleFormIds = new ArrayList<>(3);

    protected AbstractEntryRestApiOperation(RestApiRequest<Map<String, Object>> request) {
        super(request);
        notHandleFormIds.add("common");
        notHandleFormIds.add("image");
        notHandleFormIds.add("attachment");
        notHandleFormIds.add("role");
        notHandleFormIds.add("rule");
        notHandleFormIds.add("form_auth");
        notHandleFormIds.add("wfmodel");
        notHandleFormIds.add("wf_center");
        notHandleFormIds.add("wf_manage");
        notHandleFormIds.add("print");
        // Must come after the list is filled, since initOperations consults it; the request is
        // already set by the super call, so getFormId works here.
        operations = initOperations();
    }

    private Operations initOperations() {
        // 不处理的表单ID
        if (notHandleFormIds.contains(getFormId())) {
            return null;
        }
        // 根据表单ID获得实体类型ID
        String entityNumber = NcEntityTypeUtil.getRealBillEntityNumber(getFormId());
        // An unknown form rejects the request at construction with a RestApiException.
        if (!FormMetadataUtils.existByFormNumber(entityNumber)){
            throw new RestApiException("表单不存在");
        }
        String entityTypeId = FormMetadataCache.getFormConfig(entityNumber).getEntityTypeId();

        return EntityMetadataCache.getDataEntityOperations(entityTypeId);
    }


    protected boolean hasOp(String op) {
        // Uses the request's form id as is, not the resolved entity number; an empty map counts as
        // the operation being absent.
        Map<String, Object> mapOp = EntityMetadataCache.getDataEntityOperate(getFormId(), op);
        return !CollectionUtil.isEmpty(mapOp);
    }

    protected String getFormId() {
        return request.getFormId();
    }

    protected boolean isSysFormId() {
        SysServiceFormId parsedFormId = SysServiceFormId.parse(request.getFormId());
        return parsedFormId != SysServiceFormId.NONE;
    }

}
