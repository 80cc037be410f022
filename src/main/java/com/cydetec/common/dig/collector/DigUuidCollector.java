/*
 * Collector that returns the device ID from DeviceUtil for the Context passed in at construction,
 * re-reading it on every collect call.
 */
package com.cydetec.common.dig.collector;

import android.content.Context;

import com.cydetec.common.utils.device.DeviceUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class DigUuidCollector implements Collector {

    private Context mContext;

    public DigUuidCollector(Context context) {
        mContext = context;
    }

    @Override
    public String collect() {
        AppMethodBeat.i(32453);
        String collect = DeviceUtil.getDeviceID(mContext);
        AppMethodBeat.o(32453);
        return collect;
    }
}
