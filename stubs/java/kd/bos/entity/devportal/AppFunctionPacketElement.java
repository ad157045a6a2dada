/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.devportal;

/** A function packet (business unit) of an app. */
public class AppFunctionPacketElement {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
