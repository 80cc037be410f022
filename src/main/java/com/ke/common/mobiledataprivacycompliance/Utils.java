/*
 * Helpers shared by the privacy-compliance code: process identification, remote switches for field
 * and permission compliance, permission grouping, and debug-only violation reporting.
 * isMainProcess computes its answer once and caches it in mainProcessFlag for later calls. Both
 * switch methods fall back to true when the configuration lookup fails. reportPrivacyViolation
 * builds a log text and a toast text from the report type, risk type, call stack and permissions.
 * It then posts the toast to the main looper: immediately for field and risk reports, and after
 * five seconds for plain permission requests.
 */
package com.ke.common.mobiledataprivacycompliance;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ke.control.LJCloudConfigManager;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Arrays;
import java.util.List;

public final class Utils {
    /**
     * Tri-state cache: null until isMainProcess first succeeds, then TRUE or FALSE for the rest of
     * the process lifetime.
     */
    public static Boolean mainProcessFlag = null;

    /**
     * Fallback for devices below API 28: scans getRunningAppProcesses() for the entry whose pid
     * equals this process's pid and returns its name. Returns null if the service is unavailable
     * or no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        AppMethodBeat.i(104906);
        int pid = android.os.Process.myPid();
        ActivityManager activityManager =
            (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    String str = appProcess.processName;
                    AppMethodBeat.o(104906);
                    return str;
                }
            }
        }
        AppMethodBeat.o(104906);
        return null;
    }

    /**
     * 根据权限名称获取权限所属的权限组
     * @param permission 权限名称
     * @return 权限所属组，如果权限不在常见敏感权限列表中则返回null
     */
    public static String getPermissionGroup(String permission) {
        AppMethodBeat.i(104944);
        // Matches by substring, checked in order, so ACCESS_FINE_LOCATION and
        // ACCESS_COARSE_LOCATION both give LOCATION, READ_EXTERNAL_STORAGE gives EXTERNAL_STORAGE,
        // and CAMERA gives null.
        if (permission.contains("LOCATION")) {
            AppMethodBeat.o(104944);
            return "LOCATION";
        } else if (permission.contains("EXTERNAL_STORAGE")) {
            AppMethodBeat.o(104944);
            return "EXTERNAL_STORAGE";
        } else if (permission.contains("BLUETOOTH")) {
            AppMethodBeat.o(104944);
            return "BLUETOOTH";
        } else {
            AppMethodBeat.o(104944);
            return null;
        }
    }

    /**
     * Reads the debuggable flag from the application info of whatever Context is passed in.
     */
    public static boolean isAppDebuggable(@NonNull Context application) {
        AppMethodBeat.i(104868);
        // 通过 ApplicationInfo 直接获取是否可调试
        boolean result = ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        AppMethodBeat.o(104868);
        return result;
    }

    // 调用堆栈中是否包含调试工具的类
    public static boolean hasDebugToolInStack(List<String> stack) {
        AppMethodBeat.i(104848);
        String[] debugClasses = {
            "com.ke.trafficstats.core.LJTSHttpEventListener",
            "com.amitshekhar.debug"
        };

        // Substring matching means a package prefix such as com.amitshekhar.debug also matches
        // every class under it. The first hit returns true, and an empty stack returns false.
        for (String stackLine : stack) {
            for (String debugClass : debugClasses) {
                if (stackLine.contains(debugClass)) {
                    AppMethodBeat.o(104848);
                    return true;
                }
            }
        }
        AppMethodBeat.o(104848);
        return false;
    }

    /**
     * The main process carries the package name as its process name, while a secondary process
     * such as "pkg:remote" compares unequal and yields false. If anything throws, true is returned
     * and the cache stays null, so the next call tries again.
     */
    public static boolean isMainProcess(@NonNull Context context) {
        AppMethodBeat.i(104883);
        try {
            boolean result;
            if (mainProcessFlag == null) {
                // Application.getProcessName() exists only from API 28 (P); older versions fall
                // back to scanning running processes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    String str = Application.getProcessName();
                    result = context.getPackageName().equals(str);
                    mainProcessFlag = result;
                } else {
                    String str = getCurrentProcessName(context);
                    // If getCurrentProcessName returns null, equals(null) is false, so false is
                    // cached for the whole process.
                    result = context.getPackageName().equals(str);
                    mainProcessFlag = result;
                }
            } else {
                result = mainProcessFlag;
            }
            AppMethodBeat.o(104883);
            return result;
        } catch (Throwable e) {
            AppMethodBeat.o(104883);
            return true;
        }
    }

    /**
     * Looks up the "SDK-PrivacyCompliance.field" key with true as the second argument. Any
     * Throwable from the lookup also yields true, so field compliance stays on when configuration
     * is unavailable.
     */
    public static boolean isFieldComplianceEnabled(){
        AppMethodBeat.i(104854);
        try {
            boolean fieldComplianceEnabled = LJCloudConfigManager.Companion.getMInstance().getBooleanConfig("SDK-PrivacyCompliance.field", true);
            AppMethodBeat.o(104854);
            return fieldComplianceEnabled;
        } catch (Throwable e) {
            AppMethodBeat.o(104854);
        }
        return true;
    }

    /**
     * Same pattern for "SDK-PrivacyCompliance.permission". When this returns false,
     * MobilePermissionPrivacyComplianceHook forwards requests without any recording.
     */
    public static boolean isPermissionComplianceEnabled(){
        AppMethodBeat.i(104863);
        try {
            boolean fieldComplianceEnabled = LJCloudConfigManager.Companion.getMInstance().getBooleanConfig("SDK-PrivacyCompliance.permission", true);
            AppMethodBeat.o(104863);
            return fieldComplianceEnabled;
        } catch (Throwable e) {
            AppMethodBeat.o(104863);
        }
        return true;
    }

    /**
     * 检查是否一次申请的权限都是同一个权限组的权限
     * @param permissions 要检查的权限数组
     * @return 如果所有权限都是同一个组则返回true，否则返回false
     */
    public static boolean arePermissionsSameGroup(String... permissions) {
        AppMethodBeat.i(104933);
        if (permissions == null || permissions.length <= 1) {
            // 空数组或单个权限肯定是同一组
            AppMethodBeat.o(104933);
            return true;
        }
        
        // firstGroup takes the group of the first permission, and any unknown or different group
        // returns false. Example: {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION} gives LOCATION
        // twice and returns true, while {ACCESS_FINE_LOCATION, CAMERA} returns false because
        // CAMERA has no group.
        String firstGroup = null;
        for (String permission : permissions) {
            String group = getPermissionGroup(permission);
            if (group == null) {
                // 不在敏感权限列表中的权限视为不同组
                AppMethodBeat.o(104933);
                return false;
            }
            if (firstGroup == null) {
                firstGroup = group;
            } else if (!firstGroup.equals(group)) {
                AppMethodBeat.o(104933);
                return false;
            }
        }
        AppMethodBeat.o(104933);
        return true;
    }

    // 仅在调试模式下拼接隐私调用信息，不合规时弹出Toast提示
    public static void reportPrivacyViolation(PrivacyMonitorUploadManager.ReportType reportType, PrivacyMonitorUploadManager.RiskType riskType, String apiClass, String apiMethod,
                                              List<String> stack, String result, String... permissions) {
        AppMethodBeat.i(104824);
        // Declared outside the try and assigned exactly once, so it is effectively final when the
        // toast lambdas below capture it. The catch returns, so no path reaches them with it
        // unassigned.
        StringBuilder toastBuilder;
        try {
            // Non-debug builds and stacks containing a listed debug tool return here, so those
            // calls never build text or show a toast.
            if (!MobileDataPrivacyComplianceManager.isDebug()) {
                AppMethodBeat.o(104824);
                return;
            }

            if (hasDebugToolInStack(stack)) {
                AppMethodBeat.o(104824);
                return;
            }

            // needReport alone decides whether a toast is posted; every check below only ever sets
            // it to true.
            boolean needReport = false;
            boolean logPermission = false;

            StringBuilder logBuilder = new StringBuilder();
            toastBuilder = new StringBuilder();

            logBuilder.append("********************************************\n");
            // Field reports show the obtained value passed in result; every other report type
            // shows the requested permissions, for example "[android.permission.CAMERA]".
            if ((reportType == PrivacyMonitorUploadManager.ReportType.RISK_FIELD)
                || (reportType == PrivacyMonitorUploadManager.ReportType.FIELD)) {
                String line = "获取隐私信息:" + (result) + "\n";
                logBuilder.append(line);
                toastBuilder.append(line);
            } else {
                String line = "申请权限:" + Arrays.toString(permissions) + "\n";
                logBuilder.append(line);
                toastBuilder.append(line);
            }

            // A positive risk type skips the permission checks entirely. Only BEFORE_PRIVACY_AGREE
            // adds a line and marks the call for a toast; other positive risk types add nothing.
            if (((riskType != null) && (riskType.getType() > 0))) {
                if (riskType == PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE) {
                    needReport = true;
                    logPermission = true;
                    String line = "隐私调用不合规:" + (riskType.getDesc()) + "\n";
                    logBuilder.append(line);
                    toastBuilder.append(line);
                }
            } else {
                // 仅当申请权限时，才需要判断是否显示ljpermission库异常
                if (permissions != null && permissions.length > 0) {
                    // 检查是否一次申请的权限是同一个权限组的
                    if (!arePermissionsSameGroup(permissions)) {
                        // For example, requesting location and Bluetooth permissions together
                        // lands here, because LOCATION differs from BLUETOOTH.
                        needReport = true;
                        String line = "隐私调用不合规:禁止一次同时申请多个不相关权限\n";
                        logBuilder.append(line);
                        toastBuilder.append(line);
                    }
                    
                    // If LjPermissionFragment appears anywhere in the stack, the request counts as
                    // made through that library and this flag is cleared.
                    boolean needReportPermissionSdkError = true;
                    for (String stackLine : stack) {
                        if (stackLine.contains("com.torneza.ljpermission.LjPermissionFragment")) {
                            needReportPermissionSdkError = false;
                            break;
                        }
                    }

                    if (needReportPermissionSdkError) {
                        logPermission = true;
                        needReport = true;
                        String line1 = "隐私调用不合规:申请权限没有用隐私合规标准SDK ljpermission库申请\n";
                        logBuilder.append(line1);
                        toastBuilder.append(line1);
                        String line2 =
                            "ljpermission库说明: https://docs.example/project/8371/wiki/page/74608 \n";
                        // The library note goes only into the log text, not the toast.
                        logBuilder.append(line2);
                    } else {
                        // When the library was used, the log flag follows whatever the group check
                        // already decided.
                        logPermission = needReport;
                    }
                }
            }

            logBuilder.append("调用API堆栈:\n");
            for (String stackTrace : stack) {
                logBuilder.append(stackTrace + "\n");
            }

            // The toast names the second stack entry as the calling API; with fewer than two
            // entries, no API line is added.
            if (stack.size() > 1) {
                String line = "调用API:" + (stack.get(1)) + "\n";
                toastBuilder.append(line);
            }

            logBuilder.append("\n").append("********************************************");

            if (logPermission || MobileDataPrivacyComplianceManager.getPrintPrivacyInfo()) {
                Log.e("MobilePrivacy", logBuilder.toString());
            }
            // Unflagged calls stop here, so the closing advice line and the toast only ever apply
            // to flagged calls.
            if (!needReport) {
                AppMethodBeat.o(104824);
                return;
            }
            toastBuilder.append("详细信息TAG:  MobilePrivacy LOG日志 \n 如不修正 后果自负");
        } catch (Throwable e) {
            // Any failure while building the texts ends the method without a toast.
            e.printStackTrace();
            AppMethodBeat.o(104824);
            return;
        }
        try {
            // A Toast must be shown on the main thread, so it is posted through a Handler bound to
            // the main looper whatever thread the caller is on.
            Handler handler = new Handler(Looper.getMainLooper());

            // Field reports and positive-risk reports toast immediately; plain permission-request
            // reports fall to the delayed branch.
            if ((reportType == PrivacyMonitorUploadManager.ReportType.RISK_FIELD)
                || (reportType == PrivacyMonitorUploadManager.ReportType.FIELD)
                || (riskType != null && riskType.getType() > 0)) {
                handler.post(
                   () -> {
                       AppMethodBeat.i(104954);
                       try {
                           // Uses the application context from MobileDataPrivacyComplianceManager
                           // rather than an Activity, and any failure to show the toast is
                           // ignored.
                           android.widget.Toast.makeText(MobileDataPrivacyComplianceManager.getAppContext(), toastBuilder.toString(),
                                                         Toast.LENGTH_LONG)
                                               .show();
                       } catch (Throwable ignored) {
                       }
                       AppMethodBeat.o(104954);
                   }
                );
            } else {
                // Plain permission-request reports wait 5000 ms before the toast is shown.
                handler.postDelayed(() -> {
                    AppMethodBeat.i(104961);
                    try {
                        android.widget.Toast.makeText(MobileDataPrivacyComplianceManager.getAppContext(), toastBuilder.toString(),
                                                      Toast.LENGTH_LONG)
                                            .show();
                    } catch (Throwable ignored) {
                    }
                    AppMethodBeat.o(104961);
                }, 5000);
            }
        } catch (Throwable ignored) {
        }
        AppMethodBeat.o(104824);
    }
}
