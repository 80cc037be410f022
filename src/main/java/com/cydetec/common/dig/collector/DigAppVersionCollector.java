/*
 * Collector that reports the app's version name from AppUtil, using the Context stored at
 * construction; the value is fetched again on every collect call.
 */
package com.cydetec.common.dig.collector;

import android.content.Context;

import com.cydetec.common.utils.system.AppUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class DigAppVersionCollector implements Collector {

    private Context mContext;

    public DigAppVersionCollector(Context context) {
        mContext = context;
    }

    @Override
    public String collect() {
        AppMethodBeat.i(31546);
        String collect = AppUtil.getVersionName(mContext);
        AppMethodBeat.o(31546);
        return collect;
    }
}
