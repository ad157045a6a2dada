/* Stand-in for the host platform's class of this name. */
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Keeps an app as its bos_devportal_bizapp row, its function packets as JSON in that row. */
public class AppMetaServiceHelper {
    public static Map<String, Object> save(AppMetadata app) {
        Map<String, Object> result = new HashMap<>();
        if (app.getNumber() == null || app.getNumber().isEmpty()) {
            result.put("success", false);
            result.put("message", "app number is empty");
            return result;
        }
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        row.set("id", app.getId());
        row.set("number", app.getNumber());
        row.set("name", app.getName());
        row.set("bizcloud", app.getBizCloudId());
        row.set("functionpackets", SerializationUtils.toJsonString(app.getAppFunctionPackets()));
        SaveServiceHelper.save(new DynamicObject[]{row});
        result.put("success", true);
        return result;
    }

    public static AppMetadata loadAppMetadataById(String id, boolean withParent) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, "bos_devportal_bizapp");
        if (row == null) {
            return null;
        }
        AppMetadata app = new AppMetadata();
        app.setId(row.getString("id"));
        app.setNumber(row.getString("number"));
        app.setName(row.getString("name"));
        app.setBizCloudId(row.getDynamicObject("bizcloud") == null ? null : row.getDynamicObject("bizcloud").getString("id"));
        app.setAppFunctionPackets(SerializationUtils.fromJsonStringToList(row.getString("functionpackets"), AppFunctionPacketElement.class));
        return app;
    }
}
