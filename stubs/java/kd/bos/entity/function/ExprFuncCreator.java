/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.formula.ExpressionContext;

public class ExprFuncCreator {
    /** The library's functions among the names that the expression calls. */
    public static BOSUDFunction[] createUDFunctions(String[] names, FunctionManage lib, ExpressionContext context) {
        List<BOSUDFunction> functions = new ArrayList<>();
        for (String name : names) {
            BOSUDFunction function = lib.getFunction(name);
            if (function != null) {
                functions.add(function);
            }
        }
        return functions.toArray(new BOSUDFunction[0]);
    }
}
