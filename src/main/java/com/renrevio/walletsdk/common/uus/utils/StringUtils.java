/*
 * Builds a String from a byte array decoded as UTF-8, returning null for a null array instead of
 * failing.
 */
package com.renrevio.walletsdk.common.uus.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.nio.charset.Charset;

public class StringUtils {

    public static String newStringUtf8(byte[] bytes) {
        AppMethodBeat.i(69632);
        String str = bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
        AppMethodBeat.o(69632);
        return str;
    }

}
