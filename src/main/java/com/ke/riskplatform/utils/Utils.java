/*
 * Declares native static helpers that return booleans, an int, strings and a list of strings, plus
 * a public mutable token field that starts out empty.
 */
package com.ke.riskplatform.utils;

import android.content.Context;

import java.util.List;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class Utils {
    static {
        StubApp.interface11(33237);
    }

    public native static boolean a();
    public native static boolean b(Context context, final String filePath);
    public native static int c(Context context, int requestId);
    public native static String d();
    public native static String e();
    public native static String f(Context context);
    public native static String g(Context context);
    public native static String h(String params);
    public native static List<String> i(String[] iccids, int i);
    /**
     * Shared by all callers as a single static value, so any write replaces it for everyone.
     */
    public static String token = "";
}
