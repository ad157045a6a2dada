/* Stand-in for the host platform's class of this name. */
package kd.bos.orm.util;

import java.lang.reflect.Field;

public class ReflectionUtils {
    /** The field of that name declared by the class or a superclass, or null. */
    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }
}
