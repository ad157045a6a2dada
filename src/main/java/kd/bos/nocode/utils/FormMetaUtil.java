package kd.bos.nocode.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * App metadata helpers of no-code apps.
 */
public class FormMetaUtil {
    /** A new id made of digits and lower-case letters. */
    public static String genIdUrlFriendly() {
        // Radix 36 uses 0-9 and a-z and shortens the text; for example, 1295 becomes "zz".
        return Long.toString(DBServiceHelper.genGlobalLongId(), 36);
    }

    /** The metadata of a new app from its bos_devportal_bizapp data, with one function packet. */
    public static AppMetadata createNewAppMeta(DynamicObject app) {
        AppMetadata appMetadata = new AppMetadata();
        appMetadata.setId(app.getString("id"));
        appMetadata.setNumber(app.getString("number"));
        appMetadata.setName(app.getString("name"));
        DynamicObject bizCloud = app.getDynamicObject("bizcloud");
        // An app without a biz cloud gets a null cloud id instead of failing.
        appMetadata.setBizCloudId(bizCloud == null ? null : bizCloud.getString("id"));
        AppFunctionPacketElement packet = new AppFunctionPacketElement();
        // The packet gets a fresh id but shares the app's name.
        packet.setId(genIdUrlFriendly());
        packet.setName(app.getString("name"));
        appMetadata.getAppFunctionPackets().add(packet);
        return appMetadata;
    }
}
