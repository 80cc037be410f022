/*
 * Holds two process-wide static flags read by the service manager code: a debug flag and a
 * local-provider flag.
 */
package com.cydetec.svcmanager;

public class ServiceManagerEnv {

    private static boolean sIsDebug;

    private static boolean sIsLocalProvider = false;

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static boolean isLocalProvider() {
        // Even with the flag off, the persistent process always uses the local provider.
        return sIsLocalProvider || Utils.isPersistentProcess();
    }

    public static void setIsDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    public static void setIsLocalProvider(boolean isLocalProvider) {
        sIsLocalProvider = isLocalProvider;
    }

}
