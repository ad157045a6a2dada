/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.formula;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlScript;

import kd.bos.formula.FormulaEngine;

/** A formula text, parsed; a dotted variable such as tags.name is one variable. */
public class BOSExpression {
    private static final Pattern FUNCTION = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)\\s*\\(");
    private final String expression;
    private final JexlScript expr;

    public BOSExpression(String expression) {
        this.expression = expression;
        this.expr = FormulaEngine.parse(expression);
    }

    public String getExpression() {
        return expression;
    }

    public Object getExpr() {
        return expr;
    }

    public Set<String> getVars() {
        Set<String> vars = new LinkedHashSet<>();
        for (List<String> path : expr.getVariables()) {
            vars.add(String.join(".", path));
        }
        return vars;
    }

    public String[] getFuncs() {
        Set<String> funcs = new LinkedHashSet<>();
        Matcher matcher = FUNCTION.matcher(expression);
        while (matcher.find()) {
            funcs.add(matcher.group(1));
        }
        return funcs.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return expression;
    }
}
