/*
 * Read-only view of a server endpoint: host, port, account and protocol type, each read from the
 * Builder in the public builder field. No code here creates a Builder or sets the field, so the
 * getters throw NullPointerException until a caller assigns it.
 */
package com.melvelia.sdk.configs;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class ServerInfo {
    public Builder builder;

    public static final class Builder {
        public String host;
        /**
         * port and protocolType are ints defaulting to 0; host and account default to null.
         */
        public int port;
        public String account;
        public int protocolType;

        public static String getHost(Builder builder) {
            return builder.host;
        }

        public static int getPort(Builder builder) {
            return builder.port;
        }

        public static String getAccount(Builder builder) {
            return builder.account;
        }

        public static int getProtocolType(Builder builder) {
            return builder.protocolType;
        }

    }

    public String getHost() {
        AppMethodBeat.i(89598);
        String host = Builder.getHost(builder);
        AppMethodBeat.o(89598);
        return host;
    }

    public int getPort() {
        AppMethodBeat.i(89601);
        int port = Builder.getPort(builder);
        AppMethodBeat.o(89601);
        return port;
    }

    public String getAccount() {
        AppMethodBeat.i(89602);
        String account = Builder.getAccount(builder);
        AppMethodBeat.o(89602);
        return account;
    }

    public int getProtocolType() {
        AppMethodBeat.i(89603);
        int protocolType = Builder.getProtocolType(builder);
        AppMethodBeat.o(89603);
        return protocolType;
    }
}
