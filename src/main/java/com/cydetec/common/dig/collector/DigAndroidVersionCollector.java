/*
 * Collector that returns the system version string, obtained from SysUtil for the Context passed
 * at construction, each time collect is called.
 */
package com.cydetec.common.dig.collector;

import android.content.Context;

import com.cydetec.common.utils.system.SysUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class DigAndroidVersionCollector implements Collector {

    private Context mContext;

    public DigAndroidVersionCollector(Context context) {
        mContext = context;
    }

    @Override
    public String collect() {
        AppMethodBeat.i(32141);
        // Looked up on every call; nothing is cached.
        String collect = SysUtil.getSysVersion(mContext);
        AppMethodBeat.o(32141);
        return collect;
    }
}
