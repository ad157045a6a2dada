/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}
