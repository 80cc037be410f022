/*
 * Creates one holder per process for app, process and device facts. The constructor reads the
 * launch time, the package version name and code, and the app label once and caches them. The
 * other getters read the platform on each call or delegate to LJQAppInfoUtils. getInstance must
 * first be called with a non-null context; until then it returns null. If the package lookup
 * fails, the version and name fields stay empty strings.
 */
package com.ke.httpserver.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.cydetec.common.utils.system.AppUtil;
import com.ke.common.mobiledataprivacycompliance.MobileDataPrivacyComplianceHook;

import java.util.Locale;

/**
 * App, process and device facts for the APM reports, read once per process.
 */
public final class LJQAppInfoManager {

    /**
     * The suppression covers the Context kept by the singleton; the constructor stores the
     * application context when there is one, not the context passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LJQAppInfoManager sInstance;

    private final Context mContext;
    /**
     * When this process started, epoch ms.
     */
    public final long launchTime;
    /**
     * These three fields are only ever assigned non-null values, so their getters return "" rather
     * than null when getPackageInfo throws or versionName or the label is missing.
     */
    private String mPkgVerName = "";
    private String mPkgVerCode = "";
    private String mAppName = "";

    private LJQAppInfoManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Converts the process start from elapsed-realtime to wall-clock time by subtracting the
        // time since start from now; e.g. now 1,000,000, elapsedRealtime 50,000 and start elapsed
        // 20,000 give 1,000,000 - 30,000 = 970,000 epoch ms.
        launchTime = System.currentTimeMillis() - (android.os.SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mPkgVerName = info.versionName != null ? info.versionName : "";
            mPkgVerCode = String.valueOf(info.versionCode);
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            CharSequence label = mContext.getPackageManager().getApplicationLabel(appInfo);
            mAppName = label != null ? label.toString() : "";
        } catch (Exception e) {
            // keep the defaults
        }
    }

    /**
     * Uses double-checked locking on the volatile sInstance. A null context while no instance
     * exists leaves sInstance null and returns null; once the instance is built, later contexts
     * are ignored.
     */
    public static LJQAppInfoManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LJQAppInfoManager.class) {
                if (sInstance == null && context != null) {
                    sInstance = new LJQAppInfoManager(context);
                }
            }
        }
        return sInstance;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getProcessName() {
        // Looked up again on each call rather than cached; a null name becomes "".
        String name = AppUtil.currentProcessName(mContext);
        return name != null ? name : "";
    }

    public String getPkgVerName() {
        return mPkgVerName;
    }

    public String getPkgVerCode() {
        return mPkgVerCode;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getCpuABI() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is ordered by preference, so the first entry is the primary ABI; an empty
        // array gives "".
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /**
     * @return the ROM build (Build.DISPLAY)
     */
    public String getRomId() {
        return Build.DISPLAY;
    }

    public String getSysCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getUId() {
        // The Linux uid of this app's process, as a decimal string.
        return String.valueOf(Process.myUid());
    }

    public long getTotalRAM() {
        return LJQAppInfoUtils.getTotalRAM();
    }

    public long getTotalROM() {
        return LJQAppInfoUtils.getTotalROM();
    }

    /**
     * Read through the privacy-compliance hook, which answers only after consent.
     */
    public String getAndroidId() {
        try {
            // Catching Throwable turns any failure in the hook, including errors, into "".
            return MobileDataPrivacyComplianceHook.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The IMEI is not read (the privacy-compliance rules refuse it).
     */
    public String getIMEI() {
        return "";
    }
}
