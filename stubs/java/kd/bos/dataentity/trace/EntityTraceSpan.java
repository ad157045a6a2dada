/* Stand-in for the host platform's class of this name. */
package kd.bos.dataentity.trace;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Does nothing but log an exception handed to it. */
public class EntityTraceSpan implements AutoCloseable {
    private static final Log log = LogFactory.getLog(EntityTraceSpan.class);
    private final String name;

    EntityTraceSpan(String name) {
        this.name = name;
    }

    public void addTag(String key, String value) {
    }

    public void addLocaleTag(String key, Object value) {
    }

    public void throwException(Throwable e) {
        log.error(name + " failed: " + e);
    }

    @Override
    public void close() {
    }
}
