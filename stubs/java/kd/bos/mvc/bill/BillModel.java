/* Stand-in for the host platform's class of this name. */
package kd.bos.mvc.bill;

import java.util.Map;

import kd.bos.mvc.form.FormDataModel;

public class BillModel extends FormDataModel {
    public BillModel(String entityNumber, String pageId, Map<Class<?>, Object> services) {
        super(entityNumber, pageId, services);
    }

    public BillModel(String entityNumber, String pageId, Map<Class<?>, Object> services, String appId, String permissionItem) {
        this(entityNumber, pageId, services);
    }
}
