/*
 * Keeps one instance of each no-code service in a static map, filled once when the class loads and
 * only read afterwards. getService returns that shared instance, or throws
 * IllegalArgumentException for an unknown name. DispatchApiServiceHelper calls it before looking
 * for a matching method.
 */
package kd.bos.nocode.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.nocode.mservice.impl.NoCodeDefValueCalculatorServiceImpl;
import kd.bos.nocode.restapi.service.AttachmentRestApiServiceImpl;
import kd.bos.nocode.restapi.service.BatchRestApiServiceImpl;
import kd.bos.nocode.restapi.service.ImageRestApiServiceImpl;
import kd.bos.nocode.restapi.service.QueryRestApiServiceImpl;

/**
 * Serves the no-code services by their interface's simple name.
 */
public class ServiceFactory {
    /**
     * Each instance is shared by every caller, so a service must keep no per-call state. The
     * HashMap is written only in the static initializer.
     */
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("NoCodeDefValueCalculatorService", new NoCodeDefValueCalculatorServiceImpl());
        SERVICES.put("QueryRestApiService", new QueryRestApiServiceImpl());
        SERVICES.put("BatchRestApiService", new BatchRestApiServiceImpl());
        SERVICES.put("AttachmentRestApiService", new AttachmentRestApiServiceImpl());
        SERVICES.put("ImageRestApiService", new ImageRestApiServiceImpl());
    }

    public static Object getService(String serviceName) {
        Object service = SERVICES.get(serviceName);
        // Names must match a key exactly, with case, so "queryRestApiService" is not found.
        if (service == null) {
            throw new IllegalArgumentException("no service " + serviceName);
        }
        return service;
    }
}
