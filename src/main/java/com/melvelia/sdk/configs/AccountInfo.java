/*
 * Holds the credentials and device identity used to set up the SDK, built through a fluent
 * Builder. newBuilder returns an empty Builder, and the setters fill it in any order. build then
 * validates it and wraps that same Builder instance in an AccountInfo. The getters read back
 * through static Builder accessors, so an AccountInfo reflects any later writes to that Builder's
 * public fields.
 */
package com.melvelia.sdk.configs;

import com.melvelia.sdk.types.KeyType;
import com.tencent.matrix.trace.core.AppMethodBeat;

public final class AccountInfo {
    /**
     * Refers to the very Builder that built this object, not a copy. It is public, so any code
     * holding either object can change or replace the values the getters return.
     */
    public Builder builder;

    private AccountInfo(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        AppMethodBeat.i(88675);
        Builder builder = new Builder();
        AppMethodBeat.o(88675);
        return builder;
    }

    public String getDeviceId() {
        AppMethodBeat.i(88692);
        String deviceId = Builder.getDeviceId(builder);
        AppMethodBeat.o(88692);
        return deviceId;
    }

    public String getDeviceType() {
        AppMethodBeat.i(88697);
        String deviceType = Builder.getDeviceType(builder);
        AppMethodBeat.o(88697);
        return deviceType;
    }

    public String getSecret() {
        AppMethodBeat.i(88684);
        String secret = Builder.getSecret(builder);
        AppMethodBeat.o(88684);
        return secret;
    }

    public KeyType getKeyType() {
        AppMethodBeat.i(88679);
        KeyType keyType = Builder.getKeyType(builder);
        AppMethodBeat.o(88679);
        return keyType;
    }

    public String getAppKey() {
        AppMethodBeat.i(88687);
        String appKey = Builder.getAppKey(builder);
        AppMethodBeat.o(88687);
        return appKey;
    }

    public static final class Builder {
        public String deviceId;
        public String deviceType;
        public String secret;
        public String appKey;
        public KeyType keyType;

        private Builder() {

        }

        /**
         * These static accessors take the Builder as an argument, and a null Builder throws
         * NullPointerException.
         */
        public static KeyType getKeyType(Builder builder) {
            return builder.keyType;
        }

        public static String getSecret(Builder builder) {
            return builder.secret;
        }

        public static String getAppKey(Builder builder) {
            return builder.appKey;
        }

        public static String getDeviceId(Builder builder) {
            return builder.deviceId;
        }

        public static String getDeviceType(Builder builder) {
            return builder.deviceType;
        }

        /**
         * Checks run in a fixed order and the first failure wins: keyType, then deviceId, then
         * deviceType. Secret and appKey are never checked and may stay null. Example: keyType
         * EXTERNAL with no device fields builds fine, while any other keyType with deviceId set
         * but deviceType null fails with "Device type must be set!".
         */
        public AccountInfo build() {
            AppMethodBeat.i(88233);
            if (keyType == null) {
                RuntimeException runtimeException = new RuntimeException("Key type must be set!");
                AppMethodBeat.o(88233);
                throw runtimeException;
            }

            // External keys need no device identity
            if (keyType != KeyType.QXWZ_SDK_KEY_TYPE_EXTERNAL) {
                if (deviceId == null) {
                    RuntimeException runtimeException = new RuntimeException("Device id must be set!");
                    AppMethodBeat.o(88233);
                    throw runtimeException;
                }

                if (deviceType == null) {
                    RuntimeException runtimeException = new RuntimeException("Device type must be set!");
                    AppMethodBeat.o(88233);
                    throw runtimeException;
                }
            }
            // Passes this Builder itself, so calling build twice gives two AccountInfo objects
            // that share one Builder.
            AccountInfo accountInfo = new AccountInfo(this);
            AppMethodBeat.o(88233);
            return accountInfo;
        }

        /**
         * Setters store the value as given, null included; nothing is checked until build.
         */
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }


        public Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setKeyType(KeyType keyType) {
            this.keyType = keyType;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }
    }
}
