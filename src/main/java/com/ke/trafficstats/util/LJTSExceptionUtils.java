/*
 * Turns a Throwable into a stack-trace string or into an LJTSErrorBean with type 2 and code -1,
 * returning null for cancelled IO calls.
 */
package com.ke.trafficstats.util;

import android.text.TextUtils;

import com.ke.trafficstats.bean.LJTSErrorBean;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LJTSExceptionUtils {

    /**
     * Null input gives an empty string; if printing the trace itself throws, the literal fail is
     * returned rather than propagating.
     */
    public static String getStackTrace(Throwable e) {
        AppMethodBeat.i(86088);
        if (e == null) {
            AppMethodBeat.o(86088);
            return "";
        }
        try {
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            e.printStackTrace(pw);
            pw.flush();
            pw.close();
            String result = writer.getBuffer().toString();
            AppMethodBeat.o(86088);
            return result;
        } catch (Throwable oome) {
            LJTSLog.w("getStackTrace exception %s", oome.toString());
            AppMethodBeat.o(86088);
            return "fail";
        }
    }

    public static LJTSErrorBean getTrafficErrorBeanByError(Throwable throwable) {
        AppMethodBeat.i(86100);
        if (throwable == null) {
            AppMethodBeat.o(86100);
            return null;
        }
        // An IOException whose message contains Canceled, case-sensitive, yields null, as does
        // null input, so callers must handle null.
        if (throwable instanceof IOException) {
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                if (throwable.getMessage().contains("Canceled")) {
                    AppMethodBeat.o(86100);
                    return null;
                }
            }
        }


        LJTSErrorBean errorBean = new LJTSErrorBean();
        errorBean.type = 2;
        // The title is the fully qualified class name, for example
        // java.net.SocketTimeoutException; desc may be null when the Throwable has no message.
        errorBean.title = throwable.getClass().getName();
        errorBean.code = -1;
        errorBean.desc = throwable.getLocalizedMessage();

        AppMethodBeat.o(86100);

        return errorBean;
    }


}
