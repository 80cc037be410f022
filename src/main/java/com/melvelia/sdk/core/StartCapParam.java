/*
 * Wraps a single int broadcastInterval and prints it in toString. The field stays 0 until it is
 * set, and no unit is fixed here.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class StartCapParam {
    public int broadcastInterval;


    @Override
    public String toString() {
        AppMethodBeat.i(94227);
        String s = "StartCapParam{" +
                "broadcastInterval=" + broadcastInterval +
                '}';
        AppMethodBeat.o(94227);
        return s;
    }
}
