/*
 * Keeps an OAID string in a volatile static so every thread sees the latest value, and reports
 * whether it is set.
 */
package com.ke.trafficstats.switcher;

import android.text.TextUtils;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class LJTSHeaderExpander {

    private static volatile String OAID;

    public static String getOAID(){
        return OAID;
    }

    /**
     * Null and empty both count as unset.
     */
    public static boolean isAddOaidHeader(){
        AppMethodBeat.i(86557);
        boolean oaidEnable=!TextUtils.isEmpty(OAID);
        AppMethodBeat.o(86557);
        return oaidEnable;
    }

    public static void setOAID(String OAID){
        LJTSHeaderExpander.OAID = OAID;
    }

}
