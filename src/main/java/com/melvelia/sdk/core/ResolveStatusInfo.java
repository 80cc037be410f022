/*
 * Holds one solution status sample: two time values, status and satellite-count bytes, a base id,
 * age, ratio, a position array and two factors. toString prints all of them in declaration order.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Arrays;

public final class ResolveStatusInfo {
    public long time;
    public double sec;
    /**
     * 解状态
     */
    public byte stat;
    /**
     * 使用的卫星数
     */
    public byte ns;
    /**
     * 基站ID
     */
    public short base;
    /**
     * 差分改正龄期
     */
    public float age;
    public float ratio;
    /**
     * The array length isn't fixed here. toString prints it through Arrays.toString, which lists
     * each element and gives null for a null array.
     */
    public double[] position;

    public double hPreFactor;
    public double vPreFactor;

    @Override
    public String toString() {
        AppMethodBeat.i(90168);
        String s = "ResolveStatusInfo{" +
                "time=" + time +
                ", sec=" + sec +
                ", stat=" + stat +
                ", ns=" + ns +
                ", base=" + base +
                ", age=" + age +
                ", ratio=" + ratio +
                ", position=" + Arrays.toString(position) +
                ", hPreFactor=" + hPreFactor +
                ", vPreFactor=" + vPreFactor +
                '}';
        AppMethodBeat.o(90168);
        return s;
    }
}
