/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
