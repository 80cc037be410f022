/*
 * Describes one capability: its id, its state and activation method as raw numbers, an expiry
 * time, and its authorized service periods. Each period is a KeyTime holding a start and an expiry
 * KeyTimeInfo, each given as numOfWeek and secondsOfWeek. toString output nests: the list's own
 * toString calls each KeyTime's toString, which calls each KeyTimeInfo's.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

/**
 * 单条能力信息
 */
public final class CapInfo {
    public int capId;
    /**
     * state and actMethod are bytes, so toString prints them as signed decimals.
     */
    public byte state;
    public byte actMethod; // 激活方式
    public long expireTime; // 过期时间
    /**
     * A null list prints as "null", because string concatenation converts null references to that
     * text.
     */
    public List<KeyTime> keyTimes; // 授权服务时间段

    @Override
    public String toString() {
        AppMethodBeat.i(89991);
        String result = "CapInfo{" +
            "capId=" + capId +
            ", state=" + state +
            ", actMethod=" + actMethod +
            ", expireTime=" + expireTime +
            ", keyTimes=" + keyTimes +
            '}';
        AppMethodBeat.o(89991);
        return result;
    }

    public static class KeyTime {
        public KeyTimeInfo startTime;
        public KeyTimeInfo expireTime;

        @Override
        public String toString() {
            AppMethodBeat.i(90205);
            String result = "KeyTime{" +
                "startTime=" + startTime +
                ", expireTime=" + expireTime +
                '}';
            AppMethodBeat.o(90205);
            return result;
        }
    }

    public static class KeyTimeInfo {
        public int numOfWeek;
        public int secondsOfWeek;

        @Override
        public String toString() {
            AppMethodBeat.i(90113);
            String result = "KeyTimeInfo{" +
                "numOfWeek=" + numOfWeek +
                ", secondsOfWeek=" + secondsOfWeek +
                '}';
            AppMethodBeat.o(90113);
            return result;
        }
    }
}
