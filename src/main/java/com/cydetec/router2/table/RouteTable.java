package com.cydetec.router2.table;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Route URIs (scheme://host/path) mapped to the static methods that serve them.
 */
public class RouteTable {

    private final Map<String, Method> mMapping = new ConcurrentHashMap<>();

    public void insert(String uri, Method method) {
        if (uri != null && method != null) {
            mMapping.put(uri, method);
        }
    }

    public Method get(String uri) {
        return uri != null ? mMapping.get(uri) : null;
    }
}
