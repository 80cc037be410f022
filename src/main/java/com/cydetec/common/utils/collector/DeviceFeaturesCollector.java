/*
 * Lists the system features reported by PackageManager, one per line, for the Collector. The text
 * is kept in a static field, so the first non-empty result is reused by every instance for the
 * life of the process.
 */
package com.cydetec.common.utils.collector;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 设备系统特性
 */
public final class DeviceFeaturesCollector extends CollectorHandlerAdapter {

    public static final String ID = "Device Features";

    /**
     * Empty means not yet collected. If the feature list itself is empty, the query runs again on
     * every call.
     */
    private static String sSystemAvailableFeatures = "";
    private final Context mContext;

    public DeviceFeaturesCollector(Context context) {
        mContext = context;
    }

    @Override
    public boolean canHandle(String id) {
        return ID.equalsIgnoreCase(id);
    }

    @Override
    public String collect() {
        // An error message is non-empty as well, so a failed query is also kept and not retried.
        if (!TextUtils.isEmpty(sSystemAvailableFeatures)) {
            return sSystemAvailableFeatures;
        }

        StringBuilder sb = new StringBuilder();
        try {
            PackageManager packageManager = mContext.getPackageManager();
            FeatureInfo[] featureInfoArr = packageManager.getSystemAvailableFeatures();
            for (FeatureInfo info : featureInfoArr) {
                String name = info.name;
                if (name != null) {
                    sb.append(name);
                } else {
                    sb.append("glEsVersion = ").append(info.getGlEsVersion());
                }
                sb.append('\n');
            }
        } catch (Throwable e) {
            String tag = Collector.TAG;
            String logMessage = "Couldn't retrieve DeviceFeatures for " + mContext.getPackageName();
            // The failure text is appended after any features already written and becomes the
            // result.
            sb.append("Could not retrieve data: ").append(e.getMessage());
        }

        sSystemAvailableFeatures = sb.toString();
        return sSystemAvailableFeatures;
    }

    @Override
    public String ID() {
        return ID;
    }

}
