/*
 * Sleeps the current thread and logs any interruption or other failure instead of propagating it,
 * so the caller continues after a possibly shortened wait.
 */
package com.ke.crashly.common;

import com.ke.crashly.LJCLog;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LJCThreadUtils {

    public static void sleep(long millis) {
        AppMethodBeat.i(40934);
        try {
            Thread.sleep(millis);
        } catch (Throwable e) {
            LJCLog.w("thread sleep exception %s", e.toString());
        }
        AppMethodBeat.o(40934);
    }
}
