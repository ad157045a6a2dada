/* Stand-in for the host platform's class of this name. */
package kd.bos.logging;

/** Prints to stderr, with each {} filled by the next argument. */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    private void print(String level, String message, Object... args) {
        StringBuilder text = new StringBuilder(String.valueOf(message));
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at >= 0) {
                text.replace(at, at + 2, String.valueOf(arg));
            }
        }
        System.err.println(level + " " + name + " - " + text);
    }

    public void info(String message, Object... args) {
        print("INFO", message, args);
    }

    public void error(String message) {
        print("ERROR", message);
    }

    /**
     * This stub prints no stack trace, unlike the platform's log.
     */
    public void error(Throwable e) {
        print("ERROR", String.valueOf(e));
    }
}
