package com.cydetec.svcmanager;

import android.content.Context;
import android.os.IBinder;

/**
 * Wraps a binder fetched from the service channel: a process-local proxy
 * (ProxyServiceFactory, generated ServiceFactory) is preferred when one exists.
 */
public final class ServiceWrapper {

    private ServiceWrapper() {
    }

    public static IBinder factory(Context context, String serviceName, IBinder service) {
        IBinder proxy = ProxyServiceFactory.getService(serviceName);
        return proxy != null ? proxy : service;
    }
}
