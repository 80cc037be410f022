/*
 * Passes event identifiers and values to native code through static methods that return nothing.
 * Callers therefore get no result or status back from any report.
 */
package com.ke.riskplatform.utils;

import sulpnoisnemid.eeslaer.moc.StubApp;

/**
 * 事件统计上报，都是根据一个一个的功能来单独记录的，你可以看成是单个功能的上报，但是这个部分，
 * 具体的功能代码，都是在native层的，所以，这个部分，只是一个agent类，用于
 * 将仅有的事件标识，传递给native方法，进行native上报~
 */
public class CustomEventUtils {
    static {
        StubApp.interface11(33233);
    }

    public static native void a();

    public static native void b(String str, String str2);

    public static native void c(String str, String str2, String str3, String str4, String str5);

    public static native void d(String str, long j);

    public static native void e(String str, String str2);

    public static native void f();

    public static native void g();
}
