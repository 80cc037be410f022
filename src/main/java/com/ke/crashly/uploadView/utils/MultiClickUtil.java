/*
 * Debounces clicks across the whole process: a call within 1000 ms of the last accepted click
 * returns true and leaves lastClickTime unchanged, so rapid taps can't extend the window.
 */
package com.ke.crashly.uploadView.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class MultiClickUtil {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    public synchronized static boolean isMultiClick(){
        AppMethodBeat.i(28428);
        long curClickTime = System.currentTimeMillis();
        if((curClickTime-lastClickTime) < MIN_CLICK_DELAY_TIME){
            AppMethodBeat.o(28428);
            return true;
        }
        lastClickTime = curClickTime;
        AppMethodBeat.o(28428);
        return false;
    }
}
