/*
 * Routes the module's log calls either to a replaceable delegate or, when none is set, straight to
 * android.util.Log. The static initializer installs a default delegate that hands every level to
 * b_2.a with a numeric priority and an optional throwable. setLogDelegate can swap or clear that
 * delegate at any time. Each static method copies sLogDelegate into a local, checks it for null,
 * forwards the arguments and returns whatever int the chosen target returns. Every method is
 * wrapped in an AppMethodBeat.i/AppMethodBeat.o pair with a matching id, so Matrix tracing sees
 * both entry and exit.
 */
package com.qiyukf.nim.highavailable;

import android.util.Log;

import com.qiyukf.nimlib.log.b_2;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LogUtils {

    /**
     * Shared by every static method below. It starts as the default delegate built in the static
     * block, and afterwards only setLogDelegate changes it.
     */
    private static HighAvailableLogDelegate sLogDelegate;

    static {
        AppMethodBeat.i(152064);
        // Default delegate: forwards to the nimlib log with android.util.Log priorities (2 = VERBOSE .. 6 = ERROR)
        sLogDelegate = new HighAvailableLogDelegate() {
            @Override
            public int v(String tag, String msg) {
                // Each two-argument delegate method passes a null throwable, so b_2.a gets the
                // same four-argument call shape at every level.
                AppMethodBeat.i(152958);
                int result = b_2.a(2, tag, msg, null);
                AppMethodBeat.o(152958);
                return result;
            }

            @Override
            public int v(String tag, String msg, Throwable tr) {
                AppMethodBeat.i(152961);
                int result = b_2.a(2, tag, msg, tr);
                AppMethodBeat.o(152961);
                return result;
            }

            @Override
            public int d(String tag, String msg) {
                AppMethodBeat.i(152963);
                int result = b_2.a(3, tag, msg, null);
                AppMethodBeat.o(152963);
                return result;
            }

            @Override
            public int d(String tag, String msg, Throwable tr) {
                AppMethodBeat.i(152965);
                int result = b_2.a(3, tag, msg, tr);
                AppMethodBeat.o(152965);
                return result;
            }

            @Override
            public int i(String tag, String msg) {
                AppMethodBeat.i(152967);
                int result = b_2.a(4, tag, msg, null);
                AppMethodBeat.o(152967);
                return result;
            }

            @Override
            public int i(String tag, String msg, Throwable tr) {
                AppMethodBeat.i(152968);
                int result = b_2.a(4, tag, msg, tr);
                AppMethodBeat.o(152968);
                return result;
            }

            @Override
            public int w(String tag, String msg) {
                AppMethodBeat.i(152969);
                int result = b_2.a(5, tag, msg, null);
                AppMethodBeat.o(152969);
                return result;
            }

            @Override
            public int w(String tag, String msg, Throwable tr) {
                AppMethodBeat.i(152971);
                int result = b_2.a(5, tag, msg, tr);
                AppMethodBeat.o(152971);
                return result;
            }

            @Override
            public int w(String tag, Throwable tr) {
                AppMethodBeat.i(152972);
                // The message-less warning passes null as msg, so b_2.a receives only the tag,
                // priority 5 and the throwable.
                int result = b_2.a(5, tag, null, tr);
                AppMethodBeat.o(152972);
                return result;
            }

            @Override
            public int e(String tag, String msg) {
                AppMethodBeat.i(152973);
                int result = b_2.a(6, tag, msg, null);
                AppMethodBeat.o(152973);
                return result;
            }

            @Override
            public int e(String tag, String msg, Throwable tr) {
                AppMethodBeat.i(152974);
                int result = b_2.a(6, tag, msg, tr);
                AppMethodBeat.o(152974);
                return result;
            }
        };
        AppMethodBeat.o(152064);
    }

    /**
     * Replaces the delegate for all later calls, and passing null makes every method below fall
     * through to android.util.Log. A delegate set while a log call is running affects only calls
     * that read the field afterwards.
     */
    public static void setLogDelegate(HighAvailableLogDelegate logDelegate) {
        sLogDelegate = logDelegate;
    }

    public static int v(String tag, String msg) {
        AppMethodBeat.i(152039);
        // Read the field once, so the null check and the call use the same delegate even if
        // setLogDelegate runs between them on another thread.
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.v(tag, msg);
        } else {
            result = Log.v(tag, msg);
        }
        // AppMethodBeat.o runs after the logging call on both branches, so the trace pair closes
        // unless the delegate or Log throws.
        AppMethodBeat.o(152039);
        return result;
    }

    public static int v(String tag, String msg, Throwable throwable) {
        AppMethodBeat.i(152042);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.v(tag, msg, throwable);
        } else {
            result = Log.v(tag, msg, throwable);
        }
        AppMethodBeat.o(152042);
        return result;
    }

    public static int d(String tag, String msg) {
        AppMethodBeat.i(152046);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.d(tag, msg);
        } else {
            result = Log.d(tag, msg);
        }
        AppMethodBeat.o(152046);
        return result;
    }

    public static int d(String tag, String msg, Throwable throwable) {
        AppMethodBeat.i(152048);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.d(tag, msg, throwable);
        } else {
            result = Log.d(tag, msg, throwable);
        }
        AppMethodBeat.o(152048);
        return result;
    }

    public static int i(String tag, String msg) {
        AppMethodBeat.i(152051);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.i(tag, msg);
        } else {
            result = Log.i(tag, msg);
        }
        AppMethodBeat.o(152051);
        return result;
    }

    public static int i(String tag, String msg, Throwable throwable) {
        AppMethodBeat.i(152053);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.i(tag, msg, throwable);
        } else {
            result = Log.i(tag, msg, throwable);
        }
        AppMethodBeat.o(152053);
        return result;
    }

    public static int w(String tag, String msg) {
        AppMethodBeat.i(152054);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.w(tag, msg);
        } else {
            result = Log.w(tag, msg);
        }
        AppMethodBeat.o(152054);
        return result;
    }

    public static int w(String tag, String msg, Throwable throwable) {
        AppMethodBeat.i(152057);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.w(tag, msg, throwable);
        } else {
            result = Log.w(tag, msg, throwable);
        }
        AppMethodBeat.o(152057);
        return result;
    }

    /**
     * This overload has no message: the delegate gets the throwable alone, and the fallback calls
     * Log.w(tag, throwable).
     */
    public static int w(String tag, Throwable throwable) {
        AppMethodBeat.i(152058);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.w(tag, throwable);
        } else {
            result = Log.w(tag, throwable);
        }
        AppMethodBeat.o(152058);
        return result;
    }

    public static int e(String tag, String msg) {
        AppMethodBeat.i(152061);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.e(tag, msg);
        } else {
            result = Log.e(tag, msg);
        }
        AppMethodBeat.o(152061);
        return result;
    }

    /**
     * Example: with the default delegate, e(tag, msg, t) ends as b_2.a(6, tag, msg, t); after
     * setLogDelegate(null) it becomes Log.e(tag, msg, t).
     */
    public static int e(String tag, String msg, Throwable throwable) {
        AppMethodBeat.i(152063);
        HighAvailableLogDelegate logDelegate = sLogDelegate;
        int result;
        if (logDelegate != null) {
            result = logDelegate.e(tag, msg, throwable);
        } else {
            result = Log.e(tag, msg, throwable);
        }
        AppMethodBeat.o(152063);
        return result;
    }

}
