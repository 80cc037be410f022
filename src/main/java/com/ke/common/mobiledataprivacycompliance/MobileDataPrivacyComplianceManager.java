/*
 * Acts as the entry point that stores the application context and the debug and sampling settings,
 * and that runs activity tracking and upload setup once. It also exposes the privacy-agreement and
 * clipboard-interception flags. Every init overload funnels into init(Application, boolean), which
 * is guarded by isInitialized. Repeated calls therefore change only samplingRate and
 * printPrivacyInfo, which are assigned before that guard. When the first activity of the process
 * starts, PrivacyMonitorUploadManager.reportData is called.
 */
package com.ke.common.mobiledataprivacycompliance;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Description: 手机数据隐私合规检测工具类
 */
@Keep
public class MobileDataPrivacyComplianceManager {

    public static final String TAG = "MobilePrivacy";
    public static final String KEONES_HISTORY_ID = "keOnes_historyId";

    /**
     * Public and writable; the init overloads that take a rate overwrite it even after
     * initialization has already happened.
     */
    public static int samplingRate;
    // 全量上报
    public static final int SAMPLING_RATE_ALL = 0;
    // 千分之一采样率
    public static final int SAMPLING_RATE_1000 = 1000;
    // 是否打印隐合规数据
    private static volatile boolean printPrivacyInfo = false;
    // 是否已经初始化
    private static volatile boolean isInitialized = false;
    // 是否debug模式
    private static boolean isDebug;
    // 是否同意隐私协议
    private static boolean PRIVACY_COMPLIANCE_DIALOG_AGREE = false;
    // app context
    private static Context appContext;

    /**
     * Opened lazily by getConfigSp and stays null while appContext is null.
     */
    private static SharedPreferences configSp = null;

    private static final String KEY_PRIVACY_CLIPBOARD = "key_privacy_clipboard";

    public static Context getAppContext() {
        return appContext;
    }

    public static SharedPreferences getConfigSp() {
        AppMethodBeat.i(104068);
        // Before init there is no context, so this returns null and the callers' catch blocks
        // supply their defaults.
        if (configSp == null && appContext != null) {
            configSp = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        AppMethodBeat.o(104068);
        return configSp;
    }

    public static boolean getPrintPrivacyInfo() {
        return printPrivacyInfo;
    }

    public static void init(@NonNull Application application) {
        AppMethodBeat.i(104029);
        // The debug flag comes from Utils.isAppDebuggable for this application.
        init(application, Utils.isAppDebuggable(application));
        AppMethodBeat.o(104029);
    }

    public static void init(@NonNull Application application, int samplingRate) {
        AppMethodBeat.i(104037);
        MobileDataPrivacyComplianceManager.samplingRate = samplingRate;
        init(application, Utils.isAppDebuggable(application));
        AppMethodBeat.o(104037);
    }

    public static void init(@NonNull Application application, int samplingRate, boolean printPrivacyInfo) {
        AppMethodBeat.i(104039);
        // This is assigned before delegating, so a later call can still change printing after
        // initialization.
        MobileDataPrivacyComplianceManager.printPrivacyInfo = printPrivacyInfo;
        init(application, samplingRate);
        AppMethodBeat.o(104039);
    }

    public static void init(@NonNull Application application, boolean isDebug) {
        AppMethodBeat.i(104047);
        // Only the first call stores the context and registers callbacks; later calls skip this
        // block.
        if (!MobileDataPrivacyComplianceManager.isInitialized) {
            MobileDataPrivacyComplianceManager.isInitialized = true;
            // The context must be set before registerStateListener runs, because that writes the
            // activity count through MMKVUtil, whose getMmkv may initialize MMKV from
            // getAppContext.
            MobileDataPrivacyComplianceManager.appContext = application;
            MobileDataPrivacyComplianceManager.isDebug = isDebug;
            ActivityStateMonitor.registerStateListener(application, new ActivityStateMonitor.AppStateListener() {
                @Override
                public void onFirstActivityStarted() {
                    AppMethodBeat.i(103305);
                    // app回到前台，上报数据
                    PrivacyMonitorUploadManager.getInstance().reportData();
                    AppMethodBeat.o(103305);
                }

                @Override
                public void onLastActivityStopped() {

                }
            });
            PrivacyMonitorUploadManager.getInstance().init(application);
        }
        AppMethodBeat.o(104047);
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isAppInForeground() {
        AppMethodBeat.i(104051);
        boolean foreground = ActivityStateMonitor.isAppForeground();
        AppMethodBeat.o(104051);
        return foreground;
    }

    /**
     * 是否打开了剪切板实时拦截
     *
     * @return true 是; false 否
     */
    public static boolean isClipboardPrivacyEnabled() {
        AppMethodBeat.i(104079);
        boolean enabled;
        try {
            // Defaults to true when no value is stored. Any failure, such as a null
            // SharedPreferences before init, also yields true.
            enabled = getConfigSp().getBoolean(KEY_PRIVACY_CLIPBOARD, true);
        } catch (Throwable t) {
            AppMethodBeat.o(104079);
            return true;
        }
        AppMethodBeat.o(104079);
        return enabled;
    }

    /**
     * 设置剪切板实时拦截打开状态
     *
     * @param enabled true 开启; false 不开启
     */
    public static void setClipboardPrivacyEnabled(boolean enabled) {
        AppMethodBeat.i(104076);
        try {
            // apply saves asynchronously. Before init getConfigSp returns null, and the resulting
            // exception is caught, so nothing is saved.
            getConfigSp().edit().putBoolean(KEY_PRIVACY_CLIPBOARD, enabled).apply();
        } catch (Throwable ignored) {
            // ignored
        }
        AppMethodBeat.o(104076);
    }

    /**
     * 隐私协议弹窗同意标志
     *
     * @return {@code true} 已同意
     */
    public static boolean isPrivacyComplianceDialogAgree() {
        AppMethodBeat.i(104053);
        // Storage is read only while the in-memory flag is false; once it becomes true it is kept
        // until setPrivacyComplianceDialogAgree changes it, and storage is not consulted meanwhile.
        if (!MobileDataPrivacyComplianceManager.PRIVACY_COMPLIANCE_DIALOG_AGREE) {
            PRIVACY_COMPLIANCE_DIALOG_AGREE = MMKVUtil.getPrivacyAgreementState();
        }
        boolean agree = PRIVACY_COMPLIANCE_DIALOG_AGREE;
        AppMethodBeat.o(104053);
        return agree;
    }

    /**
     * 设置隐私协议弹窗同意标志，如果同意传true
     *
     * @param agreement 是否同意
     */
    public static void setPrivacyComplianceDialogAgree(boolean agreement) {
        AppMethodBeat.i(104062);
        if (isDebug()) {
            String title = "设置隐私同意标识: ";
            String content = title + agreement;
        }
        // Both the in-memory flag and the stored flag are written, so a withdrawn agreement takes
        // effect on the next read of isPrivacyComplianceDialogAgree.
        PRIVACY_COMPLIANCE_DIALOG_AGREE = agreement;
        MMKVUtil.setPrivacyAgreementState(agreement);
        AppMethodBeat.o(104062);
    }

}
