/*
 * Error-logging entry points for the data-union module, with output gated by isDebug, which
 * returns false.
 */
package com.cydetec.ljdataunion.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class LogUtil {

    private static final String TAG = "DigitalUnion";

    public static void e(String msg) {
        AppMethodBeat.i(39590);
        if (isDebug()) {
        }
        AppMethodBeat.o(39590);
    }

    public static void e(String tag, String msg) {
        AppMethodBeat.i(39595);
        if (isDebug()) {
        }
        AppMethodBeat.o(39595);
    }

    public static boolean isDebug() {
        return false;
    }
}
