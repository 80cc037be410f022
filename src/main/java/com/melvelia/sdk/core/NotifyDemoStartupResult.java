/*
 * Holds the start and end of a demo period as long second counts, as delivered to
 * IRtcmSDKNotifyDemoStartupCallback, and prints both.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class NotifyDemoStartupResult {
    public long demoStartSeconds; // 试用开始时间
    public long demoEndSeconds; // 试用结束时间

    @Override
    public String toString() {
        AppMethodBeat.i(88657);
        String result = "NotifyDemoStartupResult{" +
            "demoStartSeconds=" + demoStartSeconds +
            ", demoEndSeconds=" + demoEndSeconds +
            '}';
        AppMethodBeat.o(88657);
        return result;
    }
}
