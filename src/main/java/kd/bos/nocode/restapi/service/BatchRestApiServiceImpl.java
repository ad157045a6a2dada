/*
 * Resolves the form to its real entity and checks in entity metadata that the operation exists. It
 * then turns the JSON filter into QFilters, loads the matching records with the chosen fields and
 * order, and collects their primary keys. Delete removes the records by those keys; any other
 * operation saves the loaded records again. The operation and the collected keys come back as the
 * result.
 */
package kd.bos.nocode.restapi.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.nocode.mservice.impl.NoCodeDefValueCalculatorServiceImpl;
import kd.bos.nocode.restapi.api.BatchRestApiService;
import kd.bos.nocode.restapi.api.params.RestApiBatchParam;
import kd.bos.nocode.restapi.api.result.RestApiBatchResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Runs an operation of the form on the records that the filter (a condition list as JSON) selects:
 * delete deletes them, another operation saves them again.
 */
public class BatchRestApiServiceImpl implements BatchRestApiService {
    @Override
    @SuppressWarnings("unchecked")
    public RestApiServiceData<RestApiBatchResult> batch(RestApiBatchParam param) {
        // Every later call uses this entity number, not the form id.
        String entity = NcEntityTypeUtil.getRealBillEntityNumber(param.getFormId());
        String operation = param.getOperation();
        // The check runs before anything is loaded, so an unsupported operation throws
        // RestApiException and changes no data.
        if (EntityMetadataCache.getDataEntityOperate(entity, operation) == null) {
            throw new RestApiException("表单不支持操作：%s", operation);
        }
        // A blank filter becomes null, so every record is loaded. Otherwise the JSON must be a
        // list of condition maps, which NoCodeDefValueCalculatorServiceImpl.toQFilters converts;
        // the double cast only retypes the list of Map.
        QFilter[] filters = StringUtils.isBlank(param.getFilter()) ? null : NoCodeDefValueCalculatorServiceImpl.toQFilters(
                (List<Map<String, Object>>) (List<?>) SerializationUtils.fromJsonStringToList(param.getFilter(), Map.class));
        // A fields list such as [billno, qty] becomes "billno,qty". With no fields, null is passed
        // to load.
        String fields = param.getFields() == null ? null : String.join(",", param.getFields());
        DynamicObject[] records = BusinessDataServiceHelper.load(entity, fields, filters, param.getOrderBy(), 0, -1);
        List<Object> pkIds = new ArrayList<>();
        for (DynamicObject record : records) {
            pkIds.add(record.getPkValue());
        }
        // The operation name is compared without case. Only delete uses the collected ids, and
        // when nothing matched it gets an empty id list; every other operation saves the records
        // as loaded.
        if ("delete".equalsIgnoreCase(operation)) {
            DeleteServiceHelper.delete(entity, new QFilter("id", "in", pkIds).toArray());
        } else {
            SaveServiceHelper.save(records);
        }
        // The ids are those selected before the operation ran, whether they were then deleted or
        // saved.
        return RestApiServiceData.ok(new RestApiBatchResult(operation, pkIds));
    }
}
