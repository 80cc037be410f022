/*
 * Carries one batch of satellite observations for JNIWrapper.uploadObservation. It holds a long
 * time and a double sec, GLONASS frequency bytes, two satellite counts, and a list of
 * per-satellite Observation records. Each Observation holds system and PRN bytes plus the arrays
 * obsCode, obsL, obsP, obsDF, obsSigStrength and obsLostLI. All fields are public and filled in
 * directly.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Arrays;
import java.util.List;

/**
 * 观测信息
 */
public final class ObservationInfo {
    public static class Observation {
        public byte obsSatSys;
        public byte obsPrn;
        /**
         * Nothing here checks that these arrays have equal lengths; toString prints each one
         * independently.
         */
        public byte[] obsCode;
        public double[] obsL;
        public double[] obsP;
        public float[] obsDF;
        public byte[] obsSigStrength;
        public byte[] obsLostLI;

        @Override
        public String toString() {
            // Arrays.toString prints a null array as "null", so this toString does not throw on
            // missing arrays, unlike DeviceInfo.AntennaInfo.
            AppMethodBeat.i(89148);
            String result = "Observation{" +
                "obsSatSys=" + obsSatSys +
                ", obsPrn=" + obsPrn +
                ", obsCode=" + Arrays.toString(obsCode) +
                ", obsL=" + Arrays.toString(obsL) +
                ", obsP=" + Arrays.toString(obsP) +
                ", obsDF=" + Arrays.toString(obsDF) +
                ", obsSigStrength=" + Arrays.toString(obsSigStrength) +
                ", obsLostLI=" + Arrays.toString(obsLostLI) +
                '}';
            AppMethodBeat.o(89148);
            return result;
        }
    }
    public long time;
    public double sec;
    public byte[] gloFreq; /*< GLONASS卫星频率 */
    public int numObs; /*< 当前历元卫星数*/
    public int numAll; /*< 历元卫星总数 */
    /**
     * Nothing ties numObs or numAll to observations.size(); all three are printed as given.
     */
    public List<Observation> observations;

    @Override
    public String toString() {
        AppMethodBeat.i(89559);
        String result = "ObservationInfo{" +
            "time=" + time +
            ", sec=" + sec +
            ", gloFreq=" + Arrays.toString(gloFreq) +
            ", numObs=" + numObs +
            ", numAll=" + numAll +
            ", observations=" + observations +
            '}';
        AppMethodBeat.o(89559);
        return result;
    }
}
