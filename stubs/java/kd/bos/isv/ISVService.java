/* Stand-in for the host platform's class of this name. */
package kd.bos.isv;

/** The developer (ISV) of this installation: system property isv.id, else "local". */
public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("isv.id", "local"));
    }

    public static class ISVInfo {
        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
