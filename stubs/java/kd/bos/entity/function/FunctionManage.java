/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.function;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/** The functions installed (as BOSUDFunction services), by name. */
public class FunctionManage {
    private static final FunctionManage INSTANCE = new FunctionManage();
    private final Map<String, BOSUDFunction> functions = new HashMap<>();

    private FunctionManage() {
        for (BOSUDFunction function : ServiceLoader.load(BOSUDFunction.class)) {
            functions.put(function.getName(), function);
        }
    }

    public static FunctionManage get() {
        return INSTANCE;
    }

    public BOSUDFunction getFunction(String name) {
        return functions.get(name);
    }
}
