/* Stand-in for the host platform's class of this name. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
