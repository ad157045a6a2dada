/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDefValueProvider {
    Object getDefValue(IDataEntityProperty prop);
}
