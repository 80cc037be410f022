/*
 * Collector that reports device brand and model as a JSON object, built with one Gson instance
 * shared by all collectors of this type.
 */
package com.cydetec.common.dig.collector;

import android.os.Build;

import com.google.gson.Gson;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.HashMap;

public class DigDeviceInfoCollector implements Collector {

    public static final String MODEL = "model";
    public static final String BRAND = "brand";

    private static Gson sGson = null;

    static {
        AppMethodBeat.i(33219);
        sGson = new Gson();
        AppMethodBeat.o(33219);
    }

    @Override
    public String collect() {
        AppMethodBeat.i(33213);
        // HashMap has no set order, so output may be {"brand":"B","model":"M"} or have the keys
        // swapped.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(BRAND, Build.BRAND);
        hashMap.put(MODEL, Build.MODEL);
        String json = sGson.toJson(hashMap);
        AppMethodBeat.o(33213);
        return json;
    }
}
