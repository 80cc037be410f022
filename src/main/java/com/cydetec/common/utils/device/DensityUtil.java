/*
 * Converts sizes between density-independent units and pixels using the display metrics of the
 * given Context's resources; all methods are static and need a non-null Context.
 */
package com.cydetec.common.utils.device;

import android.content.Context;
import android.util.TypedValue;

import com.tencent.matrix.trace.core.AppMethodBeat;

@SuppressWarnings("unused")
public class DensityUtil {
    private DensityUtil() {
        AppMethodBeat.i(85912);
        IllegalStateException e = new IllegalStateException("Do not need instantiate!");
        AppMethodBeat.o(85912);
        throw e;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px（像素）
     */
    public static int dip2px(Context context, float dpValue) {
        AppMethodBeat.i(85918);
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        int txt = (int) (dpValue * scale + 0.5f);
        AppMethodBeat.o(85918);
        return txt;
    }

    /**
     * 根据手机的分辨率从 px（像素）的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        AppMethodBeat.i(85932);
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding applies in reverse: 28px at density 2.75 gives about 10.18 + 0.5,
        // which truncates to 10.
        int txt = (int) (pxValue / scale + 0.5f);
        AppMethodBeat.o(85932);
        return txt;
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(Context context, float spVal) {
        AppMethodBeat.i(85925);
        // Sp is scaled by the user's font size setting as well as by density, and the int cast
        // truncates without rounding, so a result of 38.5 becomes 38.
        int txt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics());
        AppMethodBeat.o(85925);
        return txt;
    }
}
