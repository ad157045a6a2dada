/* Stand-in for the host platform's class of this name. */
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {
    private static final AtomicLong LAST = new AtomicLong();

    /** A new id, unique in this installation: the time in ms times 1000, counted up. */
    public static long genGlobalLongId() {
        return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() * 1000));
    }
}
