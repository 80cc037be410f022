/*
 * Loads the riskplatform library, as RiskUtils also does, and declares four native methods that
 * return String. Loading the same library a second time does nothing in the JVM, and a failed load
 * is caught and ignored.
 */
package com.ke.riskplatform.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class WindowsClickTestUtil {


    static {
        StubApp.interface11(33238);
        AppMethodBeat.i(14859);
        try {
            System.loadLibrary("riskplatform");
        } catch (Throwable th) {
        }
        AppMethodBeat.o(14859);
    }

    public native static String aa(String str, String str2);

    public native static String dd();
    public native static String bb(String str, String str2);

    public native static String cc(String str, String str2);

}
