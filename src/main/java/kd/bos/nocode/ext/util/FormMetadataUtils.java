/*
 * Returns true only when the number is not null and EntityMetadataCache reads metadata for it.
 */
package kd.bos.nocode.ext.util;

import kd.bos.entity.EntityMetadataCache;

public class FormMetadataUtils {
    public static boolean existByFormNumber(String number) {
        return number != null && EntityMetadataCache.readMetadata(number) != null;
    }
}
