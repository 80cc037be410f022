package com.cydetec.common.utils;

import android.content.Context;

/**
 * Entry of the common SDK: keeps the application context and asks the app whether it runs as a
 * debug build (LogUtil prints only then).
 */
public final class CommonSdk {

    /**
     * What the common SDK asks of the app.
     */
    public interface CommonSdkDependency {
        boolean isDebug();
    }

    private static volatile CommonSdkDependency sDependency;

    private CommonSdk() {
    }

    public static void init(Context context, CommonSdkDependency dependency) {
        ContextHolder.setAppContext(context);
        sDependency = dependency;
    }

    public static boolean isDebug() {
        CommonSdkDependency dependency = sDependency;
        return dependency != null && dependency.isDebug();
    }

    public static CommonSdkDependency getDependency() {
        return sDependency;
    }
}
