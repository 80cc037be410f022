/*
 * Builds a key=value report of the app's package name, version name and version code, with each
 * entry followed by CollectorHelper.SEPARATOR. The package name comes straight from the Context
 * and the version fields from PackageManager. If the package cannot be found, a single PackageInfo
 * N/A entry takes the place of the version fields.
 */
package com.cydetec.common.utils.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.cydetec.common.utils.base.LogUtil;

/**
 * CollectorHandler for identifying App version and package name
 *
 */
public final class PackageCollector implements Collector.CollectorHandler {

    /**
     * Compared ignoring case in canHandle.
     */
    private static final String ID = "Package info";

    private Context mContext;

    public PackageCollector(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean canHandle(String id) {
        return ID.equalsIgnoreCase(id);
    }

    @Override
    public String ID() {
        return ID;
    }

    @Override
    @NonNull
    public String collect() {
        final String separator = CollectorHelper.SEPARATOR;
        StringBuilder appData = new StringBuilder();
        appData.append("PackageName").append('=')
               .append(mContext.getPackageName())
               .append(separator);

        try {
            // Flags of 0 request no extra data, which is enough because only versionName and
            // versionCode are read.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (info != null) {
                // Every entry ends with the separator, so a successful report looks like
                // PackageName=x, VersionName=1.2, VersionCode=42, with a separator after each one
                // including the last.
                appData.append("VersionName").append('=').append(info.versionName)
                       .append(separator);
                appData.append("VersionCode").append('=').append(Integer.toString(info.versionCode))
                       .append(separator);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(Collector.TAG, "Failed to retrieve PackageInfo for current App : " + mContext.getPackageName());
            // Keeps the report in the same shape on failure: the package name entry, then
            // PackageInfo N/A followed by a separator.
            appData.append("PackageInfo").append(' ').append("N/A").append(separator);
        }

        return appData.toString();
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

}
