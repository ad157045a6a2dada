/* Stand-in for the host platform's class of this name. */
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

public class MetadataDao {
    /** A form's runtime metadata: one field control per property of its entity. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        FormMetadata form = new FormMetadata();
        String entityTypeId = FormMetadataCache.getFormConfig(id).getEntityTypeId();
        for (DynamicProperty prop : EntityMetadataCache.getDataEntityType(entityTypeId).getProperties()) {
            if (!"id".equals(prop.getName())) {
                FieldAp field = new FieldAp();
                field.setKey(prop.getName());
                form.getItems().add(field);
            }
        }
        return form;
    }
}
