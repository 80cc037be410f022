/*
 * Process-level helpers for the shared-preferences layer. They decide whether the current process
 * is the one hosting the preferences service, and log an exception wrapped with a formatted
 * message. The class cannot be instantiated.
 */
package com.cydetec.common.sp;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.cydetec.common.utils.base.LogUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;
import java.util.Locale;

public class Utils {

    private Utils() {
        AppMethodBeat.i(41411);
        AssertionError error = new AssertionError("No instance");
        AppMethodBeat.o(41411);
        throw error;
    }

    public static boolean isSharedPreferencesProcess(Context context, String spsProcessSuffix) {
        AppMethodBeat.i(41421);
        int pid = Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // Finds this process by pid among the running ones and reports whether its name ends with
        // the suffix; if the pid is not listed, the result is false.
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == pid) {
                boolean endsWith = processInfo.processName.endsWith(spsProcessSuffix);
                AppMethodBeat.o(41421);
                return endsWith;
            }
        }
        AppMethodBeat.o(41421);
        return false;
    }

    public static void logHigherLevelException(String tag, Exception e, String format, Object... args) {
        AppMethodBeat.i(41429);
        String msg = String.format(Locale.US, format, args);
        // The original exception becomes the cause of the new IllegalStateException, so the log
        // shows the message plus both stack traces. Locale.US keeps numbers formatted alike on
        // every device.
        LogUtil.e(tag, msg, new IllegalStateException(msg, e));
        AppMethodBeat.o(41429);
    }
}
