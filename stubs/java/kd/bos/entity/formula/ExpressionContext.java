/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.formula;

public interface ExpressionContext {
    Boolean tryGetValue(String key, OutValue<Object> value);
}
