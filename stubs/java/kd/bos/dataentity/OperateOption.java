/* Stand-in for the host platform's class of this name. */
package kd.bos.dataentity;

/** The options of an operation; the operations here take none. */
public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}
