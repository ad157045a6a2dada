/*
 * Bill data model used by the NoCode bill view; both constructors and the value setter pass
 * straight through to the standard bill model, so behaviour matches it.
 */
package kd.bos.nocode.mvc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.mvc.bill.BillModel;

public class NoCodeBillModel extends BillModel {
    public NoCodeBillModel(String entityNumber, String pageId, Map<Class<?>, Object> services) {
        super(entityNumber, pageId, services);
    }

    public NoCodeBillModel(String entityNumber, String pageId, Map<Class<?>, Object> services, String appId, String permissionItem) {
        super(entityNumber, pageId, services, appId, permissionItem);
    }

    @Override
    protected void setValuePrivate(IDataEntityProperty prop, DynamicObject dataEntity, Object value) {
        super.setValuePrivate(prop, dataEntity, value);
    }

}
