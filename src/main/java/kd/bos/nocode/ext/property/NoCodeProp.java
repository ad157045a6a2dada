package kd.bos.nocode.ext.property;

/**
 * A field of a no-code form; formatDefValue turns a configured or copied value into the value the field keeps.
 */
public interface NoCodeProp {
    /**
     * NoCodeFormDefValueProvider only calls this with a non-null value.
     */
    Object formatDefValue(Object value);
}
