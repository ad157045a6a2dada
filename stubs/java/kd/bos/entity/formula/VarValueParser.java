/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.formula;

import java.util.HashMap;
import java.util.Map;

public class VarValueParser {
    /** The value of each variable of the expression that the context knows. */
    public static Map<String, Object> getVarValues(BOSExpression expression, ExpressionContext context) {
        Map<String, Object> values = new HashMap<>();
        for (String var : expression.getVars()) {
            OutValue<Object> value = new OutValue<>();
            if (Boolean.TRUE.equals(context.tryGetValue(var, value))) {
                values.put(var, value.get());
            }
        }
        return values;
    }
}
