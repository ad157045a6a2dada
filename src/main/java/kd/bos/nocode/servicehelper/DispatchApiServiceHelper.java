/*
 * Finds the named service in ServiceFactory, then scans its public methods for one that takes a
 * single parameter whose type accepts the param, and invokes the first one found. getMethods
 * returns methods in no fixed order. Methods taking Object are skipped so that inherited ones such
 * as equals are never chosen.
 */
package kd.bos.nocode.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the REST API service of a simple name with a param: the service's method that takes that param.
 */
public class DispatchApiServiceHelper {
    public static Object invokeApiService(String serviceName, Object param) {
        Object service = ServiceFactory.getService(serviceName);
        for (Method method : service.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 1 && types[0] != Object.class && types[0].isInstance(param)) {
                try {
                    return method.invoke(service, param);
                } catch (InvocationTargetException e) {
                    // A RuntimeException from the service, such as RestApiException, is rethrown
                    // unchanged. A checked one is wrapped in IllegalStateException.
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(serviceName + " takes no " + param.getClass().getSimpleName());
    }
}
