/* Stand-in for the host platform's class of this name. */
package kd.bos.metadata.form;

public class ControlAp<T extends ControlAp<T>> {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
