/*
 * Looks up a static getService(String) method once, at class load, on the class
 * com.cydetec.svcmanager.ServiceFactory through this class's loader, then forwards service-name
 * lookups to it by reflection. If that class or method cannot be found, the cached Method stays
 * null and every lookup returns null.
 */
package com.cydetec.svcmanager;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 代理服务工厂
 */
public class ProxyServiceFactory {

    private static Method getService = null;

    private static final String TAG = "ProxyServiceFactory";

    static {
        /**
         * 通过反射查找ServiceFactory.getService，找不到时getService保持为null
         */
        try {
            Class<?> _WrapperFactoryClass = ProxyServiceFactory.class.getClassLoader().loadClass("com.cydetec.svcmanager.ServiceFactory");
            getService = _WrapperFactoryClass.getDeclaredMethod("getService", String.class);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public static final IBinder getService(String svcName) {

        if (getService == null) {
            return null;
        }

        try {
            // The method is invoked with a null receiver, so it must be static; the
            // IllegalArgumentException, IllegalAccessException and InvocationTargetException
            // caught below fall through to the null return.
            return (IBinder)getService.invoke(null, svcName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

}
