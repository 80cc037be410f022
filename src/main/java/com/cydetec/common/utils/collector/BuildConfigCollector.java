/*
 * Reports the constants of the app's BuildConfig class, which it locates by reflection from the
 * context's package name. The result is one string for the Collector. When the class cannot be
 * loaded, it logs an error and reports "<package>.BuildConfig.class N/A" instead.
 */
package com.cydetec.common.utils.collector;

import android.content.Context;

import com.cydetec.common.utils.base.LogUtil;

/**
 * 收集项目中BuildConfig类信息
 */
public final class BuildConfigCollector extends CollectorHandlerAdapter {

    private static final String ID = "BuildConfig info";

    private Context mContext; // 应用上下文

    public BuildConfigCollector(Context context) {
        mContext = context;
    }

    /**
     * 反射获取BuildConfig类对象
     */
    private Class<?> getBuildConfigClass() {
        // The class name is built from getPackageName(), so the lookup fails whenever the runtime
        // package name differs from the Java package that holds BuildConfig.
        String buildConfigPath = mContext.getPackageName() + ".BuildConfig";
        Class<?> buildConfig;
        try {
            buildConfig = Class.forName(buildConfigPath);
        } catch (ClassNotFoundException e) {
            LogUtil.e(Collector.TAG, "Not adding buildConfig to log. Class Not found : " + buildConfigPath +
                    ". Please configure 'buildConfigClass' in your project config");

            buildConfig = null;
        }
        return buildConfig;
    }

    @Override
    public boolean canHandle(String id) {
        return ID.equalsIgnoreCase(id);
    }

    @Override
    public String collect() {
        StringBuilder builder = new StringBuilder();
        // Reflection runs on each collect call, but Collector keeps the first result because
        // shouldCache returns true.
        Class<?> buildConfigClass = getBuildConfigClass();
        if (buildConfigClass != null) {
            builder.append(CollectorHelper.collectConstants(buildConfigClass, ""));
        } else {
            builder.append(mContext.getPackageName())
                    .append(".BuildConfig.class ")
                    .append(Collector.NOT_AVAILABLE);
        }
        return builder.toString();
    }

    @Override
    public String ID() {
        return ID;
    }
}
