/* Stand-in for the host platform's class of this name. */
package kd.bos.dataentity.trace;

public class EntityTracer {
    public static EntityTraceSpan create(String type, String name) {
        return new EntityTraceSpan(type + "." + name);
    }

    public static boolean isRealtime() {
        return false;
    }
}
