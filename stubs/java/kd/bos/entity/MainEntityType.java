/* Stand-in for the host platform's class of this name. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final String alias;

    public MainEntityType(String name, String alias) {
        super(name);
        this.alias = alias;
    }

    /** The table that holds its records. */
    public String getAlias() {
        return alias == null ? "t_" + getName() : alias;
    }
}
