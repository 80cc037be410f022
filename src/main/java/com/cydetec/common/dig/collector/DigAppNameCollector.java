/*
 * Collector that reports the app's package name, asked from AppUtil with the Context given to the
 * constructor; each collect call looks it up again.
 */
package com.cydetec.common.dig.collector;

import android.content.Context;

import com.cydetec.common.utils.system.AppUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * description : APP包名收集器
 */

public class DigAppNameCollector implements Collector {

    private Context mContext;

    public DigAppNameCollector(Context context) {
        mContext = context;
    }

    @Override
    public String collect() {
        AppMethodBeat.i(32250);
        String collect = AppUtil.getPackageName(mContext);
        AppMethodBeat.o(32250);
        return collect;
    }
}
