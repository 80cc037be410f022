/*
 * Read-only view of logging settings: level, tag, maximum file size and maximum file count. Each
 * getter reads the matching field of the Builder held in the public builder field, going through a
 * static accessor. Nothing here creates a Builder or assigns the field, so every getter throws
 * NullPointerException until some caller sets it.
 */
package com.melvelia.sdk.configs;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class LogConfig {
    public Builder builder;

    public static final class Builder {
        /**
         * Unset fields keep Java defaults: 0 for the ints and null for logTag.
         */
        public int logLevel;
        public String logTag;
        public int maxFileSize;
        public int maxFileCount;

        public static int getLogLevel(Builder builder) {
            return builder.logLevel;
        }

        public static String getLogTag(Builder builder) {
            return builder.logTag;
        }

        public static int getMaxFileSize(Builder builder) {
            return builder.maxFileSize;
        }

        public static int getMaxFileCount(Builder builder) {
            return builder.maxFileCount;
        }
    }

    public int getLogLevel() {
        AppMethodBeat.i(88603);
        int logLevel = Builder.getLogLevel(builder);
        AppMethodBeat.o(88603);
        return logLevel;
    }

    public String getLogTag() {
        AppMethodBeat.i(88604);
        String logTag = Builder.getLogTag(builder);
        AppMethodBeat.o(88604);
        return logTag;
    }

    public int getMaxFileSize() {
        AppMethodBeat.i(88610);
        int maxFileSize = Builder.getMaxFileSize(builder);
        AppMethodBeat.o(88610);
        return maxFileSize;
    }


    public int getMaxFileCount() {
        AppMethodBeat.i(88611);
        int maxFileCount = Builder.getMaxFileCount(builder);
        AppMethodBeat.o(88611);
        return maxFileCount;
    }
}
