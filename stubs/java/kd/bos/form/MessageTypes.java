/* Stand-in for the host platform's class of this name. */
package kd.bos.form;

public enum MessageTypes {
    Default
}
