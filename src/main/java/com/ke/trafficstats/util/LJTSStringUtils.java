/*
 * Null-tolerant string helpers that treat null like an empty sequence.
 */
package com.ke.trafficstats.util;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class LJTSStringUtils {


    public static boolean isEmpty(CharSequence str) {
        AppMethodBeat.i(86545);
        boolean empty = str == null || str.length() == 0;
        AppMethodBeat.o(86545);
        return empty;
    }

    /**
     * Null yields 0 instead of throwing; otherwise the int length is widened to long.
     */
    public static long length(CharSequence charSequence) {
        AppMethodBeat.i(86546);
        if (charSequence == null) {
            AppMethodBeat.o(86546);
            return 0;
        }
        long length = charSequence.length();
        AppMethodBeat.o(86546);
        return length;
    }

}
