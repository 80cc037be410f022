/*
 * Holds a random seed and a list of per-cap Config entries. Printing the outer object also prints
 * each entry, because List.toString calls Config.toString on every element.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public final class StarXConfig {
    public long randomSeed;
    /**
     * A null list prints as configs=null, and an empty list prints as configs=[].
     */
    public List<Config> configs;

    @Override
    public String toString() {
        AppMethodBeat.i(91498);
        String s = "StarXConfig{" +
                "randomSeed=" + randomSeed +
                ", configs=" + configs +
                '}';
        AppMethodBeat.o(91498);
        return s;
    }

    public static class Config {
        public int capId;
        /**
         * configEnc is quoted in the output, so an empty value appears as '' and a null one as
         * 'null'.
         */
        public String configEnc;

        @Override
        public String toString() {
            AppMethodBeat.i(91332);
            String s = "Config{" +
                    "capId=" + capId +
                    ", configEnc='" + configEnc + '\'' +
                    '}';
            AppMethodBeat.o(91332);
            return s;
        }
    }
}
