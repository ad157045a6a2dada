/*
 * Loads one page of a form's records with BusinessDataServiceHelper.load and returns each record
 * either as its DynamicObject or as a map built by toMap. A separate id query counts the total.
 * toMap recurses: an entry collection becomes a list of maps holding all of each entry row's
 * fields, and a referenced record becomes its primary key.
 */
package kd.bos.nocode.restapi.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.nocode.restapi.api.QueryRestApiService;
import kd.bos.nocode.restapi.api.params.RestApiQueryParam;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Pages through a form's stored records: the rows of the page (only the selected fields when select is given),
 * ordered by order_by, and the total.
 */
public class QueryRestApiServiceImpl implements QueryRestApiService {
    @Override
    public RestApiServiceData<RestApiQueryResult> query(RestApiQueryParam param) {
        // The form id is used directly as the entity number. BatchRestApiServiceImpl instead
        // resolves the real entity first.
        String entity = param.getFormId();
        String fields = param.getSelect() == null ? null : String.join(",", param.getSelect());
        // page_no counts from 1, so page 1 is passed as 0, along with page_size. No filter is
        // applied.
        DynamicObject[] records = BusinessDataServiceHelper.load(entity, fields, null, param.getOrder_by(),
                param.getPage_no() - 1, param.getPage_size());
        List<Object> rows = new ArrayList<>();
        for (DynamicObject record : records) {
            // When select is given, id is appended so toMap keeps the primary key. For select
            // [billno, qty], toMap receives "billno,qty,id".
            rows.add(param.isDyObjResult() ? record : toMap(record, param.getSelect() == null ? null : fields + ",id"));
        }
        // The total counts every stored record of the form, not only those on this page.
        int total = QueryServiceHelper.query(entity, "id", null).size();
        return RestApiServiceData.ok(new RestApiQueryResult(rows, total, param.getPage_no(), param.getPage_size()));
    }

    /** The record's fields (those listed, or all): a reference as its id, an entry as a list of rows. */
    private static Map<String, Object> toMap(DynamicObject record, String fields) {
        Map<String, Object> row = new HashMap<>();
        for (DynamicProperty prop : record.getDataEntityType().getProperties()) {
            // Names are matched whole and without case by wrapping both in commas. With fields
            // "billno,id", BillNo matches ",billno,", but a property named bill does not.
            if (fields != null && !("," + fields.toLowerCase() + ",").contains("," + prop.getName().toLowerCase() + ",")) {
                continue;
            }
            Object value = record.get(prop);
            if (value instanceof DynamicObjectCollection) {
                List<Object> entries = new ArrayList<>();
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    // Entry rows get null fields, so each keeps all of its own fields whatever
                    // select holds.
                    entries.add(toMap(entry, null));
                }
                value = entries;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            row.put(prop.getName(), value);
        }
        return row;
    }
}
