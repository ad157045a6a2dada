/* Stand-in for the host platform's class of this name. */
package kd.bos.entity;

/** The version of this installation's database: system property db.version, else "1.0". */
public class DBVersion {
    public static String getVer() {
        return System.getProperty("db.version", "1.0");
    }
}
