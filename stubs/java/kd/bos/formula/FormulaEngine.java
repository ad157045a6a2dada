/* Stand-in for the host platform's class of this name. */
package kd.bos.formula;

import java.util.Map;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;

import kd.bos.entity.function.BOSUDFunction;

/** Evaluates formulas with JEXL: an unknown variable fails, a null operand counts as empty. */
public class FormulaEngine {
    private static final JexlEngine ENGINE = new JexlBuilder().arithmetic(new JexlArithmetic(false)).strict(true).create();

    public static JexlScript parse(String text) {
        return ENGINE.createScript(text);
    }

    public static Object execExcelFormula(Object expr, Map<String, Object> values, BOSUDFunction[] functions) {
        MapContext context = new MapContext();
        values.forEach(context::set);
        for (BOSUDFunction function : functions) {
            context.set(function.getName(), function);
        }
        return ((JexlScript) expr).execute(context);
    }
}
