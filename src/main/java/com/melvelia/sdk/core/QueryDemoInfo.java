/*
 * Holds demo status, trial permission, refuse code, remaining and total counts and three long time
 * values as public fields. toString prints every field on one line for logging. The byte fields
 * hold -128 to 127 and print as signed decimals.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class QueryDemoInfo {
    public int demoStatus;
    public byte isAllowTrial;
    public int refuseCode;
    public byte demoRemainTimes;
    public byte demoTotalTimes;
    public long demoSecondsPerTime;
    public long demoStartSeconds;
    public long demoEndSeconds;


    @Override
    public String toString() {
        // AppMethodBeat.i and AppMethodBeat.o take the same argument, so Matrix tracing records
        // entry and exit of this method. The string is built between them, so the exit mark comes
        // just before the return.
        AppMethodBeat.i(89645);
        // isAllowTrial appears under the label is_allow_trial, so a log search must use that label
        // rather than the field name.
        String s = "QueryDemoInfo{" +
                "demoStatus=" + demoStatus +
                ", is_allow_trial=" + isAllowTrial +
                ", refuseCode=" + refuseCode +
                ", demoRemainTimes=" + demoRemainTimes +
                ", demoTotalTimes=" + demoTotalTimes +
                ", demoSecondsPerTime=" + demoSecondsPerTime +
                ", demoStartSeconds=" + demoStartSeconds +
                ", demoEndSeconds=" + demoEndSeconds +
                '}';
        AppMethodBeat.o(89645);
        return s;
    }
}
