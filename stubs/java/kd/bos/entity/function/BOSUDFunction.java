/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.function;

/** A function that formulas call by its name. */
public interface BOSUDFunction {
    String getName();

    Object call(Object... args);
}
