/*
 * Chooses the statistics host name, returning the test host only when asked and the production
 * host otherwise.
 */
package com.cydetec.ljdataunion.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class DataUnionUtil {

    public static String getDomainName() {
        AppMethodBeat.i(39489);
        String domainName = getDomainName(false);
        AppMethodBeat.o(39489);
        return domainName;
    }

    public static String getDomainName(boolean useTestDomainName) {
        if (useTestDomainName) {
            return "test-stats.example";
        }
        return "stats.example";
    }
}
