/*
 * Loads the riskplatform native library in its static block and declares native boolean checks,
 * some of which take a Context. A failed load is caught and ignored, so a load failure does not
 * make class initialization fail.
 */
package com.ke.riskplatform.utils;

import android.content.Context;

import androidx.annotation.Keep;

import com.tencent.matrix.trace.core.AppMethodBeat;

import sulpnoisnemid.eeslaer.moc.StubApp;

@Keep
public class RiskUtils {
    static {
        StubApp.interface11(33236);
        AppMethodBeat.i(12446);
        try {

            //加载native的风控库
            System.loadLibrary("riskplatform");
        } catch (Throwable th) {
        }
        AppMethodBeat.o(12446);
    }

    public native static boolean b(Context context);
    public native static boolean h(Context context);
    public native static boolean e(Context context);
    public native static boolean c(Context context);

    public native static boolean k(Context context);


    public native static boolean d();
    public native static boolean a();
    public native static boolean f();

    public native static boolean l();
    public native static boolean g();
}
