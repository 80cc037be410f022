/*
 * Exposes connect and read timeouts stored in a Builder held in the public builder field. Until
 * that field is assigned, both getters throw NullPointerException.
 */
package com.melvelia.sdk.configs;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class OssConfig {
    public Builder builder;

    public static final class Builder {
        /**
         * Both timeouts are plain ints and default to 0 if never assigned.
         */
        public int connectTimeout;
        public int readTimeout;

        public static int getConnectTimeout(Builder builder) {
            return builder.connectTimeout;
        }

        public static int getReadTimeout(Builder builder) {
            return builder.readTimeout;
        }

    }

    public int getConnectTimeout() {
        AppMethodBeat.i(88499);
        int connectTimeout = Builder.getConnectTimeout(builder);
        AppMethodBeat.o(88499);
        return connectTimeout;
    }

    public int getReadTimeout() {
        AppMethodBeat.i(88501);
        int readTimeout = Builder.getReadTimeout(builder);
        AppMethodBeat.o(88501);
        return readTimeout;
    }

}
