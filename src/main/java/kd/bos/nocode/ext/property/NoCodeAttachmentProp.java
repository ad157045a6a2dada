package kd.bos.nocode.ext.property;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.TextProp;

/**
 * Attachment field of a no-code form; its value is the JSON text of its files.
 */
public class NoCodeAttachmentProp extends TextProp implements NoCodeProp {
    @Override
    public Object formatDefValue(Object value) {
        // Text passes through as is, so an already serialised file list is not encoded twice. Any
        // other value becomes JSON.
        return value == null || value instanceof String ? value : SerializationUtils.toJsonString(value);
    }
}
