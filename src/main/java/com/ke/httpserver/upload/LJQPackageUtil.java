/*
 * Holds the app package name and a BuildConfig class path in static fields, each set at most once:
 * the first non-empty value sticks, and later setter calls leave it unchanged.
 */
package com.ke.httpserver.upload;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.utils.LJQAppInfoManager;

public class LJQPackageUtil {

    private static String mPackageName;
    private static String mBuildConfigClassPath;

    /**
     * Lazily fills the package name from the upload context when neither setter has run. Any
     * failure is swallowed, so the method can still return null or empty, after logging an error.
     */
    public static String getAppPackageName() {
        if (TextUtils.isEmpty(mPackageName)) {
            try {
                Context context = LJQUploadUtils.getAppContext();
                if (context != null) {
                    LJQAppInfoManager instance = LJQAppInfoManager.getInstance(context);
                    if (instance != null) {
                        mPackageName = instance.getPackageName();
                    }
                }
            } catch (Throwable e) {
            }
        }

        if (TextUtils.isEmpty(mPackageName)) {
            LJQTools.release_e("LJQPackageUtil getAppPackageName() is null !!!");
        }
        return mPackageName;
    }

    /**
     * Returns the empty string until the two-argument setPackageName has stored a non-empty path.
     */
    public static String getBuildConfigClassPath() {
        if (TextUtils.isEmpty(mBuildConfigClassPath)) {
            LJQTools.i("Please invoke LJQPackageUtil.setPackageName(packageName, mBuildConfigClassPath) first.");
            return "";
        }
        return mBuildConfigClassPath;
    }

    public static void setPackageName(@NonNull Context context) {
        if(TextUtils.isEmpty(mPackageName) && context != null){
            LJQAppInfoManager instance = LJQAppInfoManager.getInstance(context);
            if(instance != null) {
                mPackageName = instance.getPackageName();
            }
        }
    };

    /**
     * The path is stored only if none is set yet; the package name is then filled as in the
     * one-argument form.
     */
    public static void setPackageName(@NonNull Context context, @NonNull String buildConfigClassPath) {
        if (!TextUtils.isEmpty(buildConfigClassPath) && TextUtils.isEmpty(mBuildConfigClassPath)) {
            mBuildConfigClassPath = buildConfigClassPath;
        }

        setPackageName(context);
    }
}
