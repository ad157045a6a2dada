/* Stand-in for the host platform's class of this name. */
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;

public class FormMetadataCache {
    /** The form's entity type id is its metadata's entityTypeId, else its own number. */
    public static FormConfig getFormConfig(String number) {
        JSONObject meta = EntityMetadataCache.readMetadata(number);
        String entityTypeId = meta == null ? null : meta.getString("entityTypeId");
        return new FormConfig(entityTypeId == null ? number : entityTypeId);
    }
}
