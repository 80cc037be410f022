/*
 * Collects everything the SDK needs to start: account, main callback, optional server, OSS and log
 * settings, output format, app credentials, device callbacks and the Looper to use. newBuilder
 * gives a Builder whose looper is already the main Looper. setAccountInfo and setCallback are the
 * only chained setters; the rest are public fields assigned directly. build requires an account
 * and a callback, then wraps the same Builder in an SDKConfig, and every getter reads back through
 * a static Builder accessor.
 */
package com.melvelia.sdk.configs;

import android.os.Looper;

import com.melvelia.sdk.core.IRtcmSDKCallback;
import com.melvelia.sdk.core.IRtcmSDKDevStateCallback;
import com.melvelia.sdk.core.IRtcmSDKGetDevCallback;
import com.melvelia.sdk.types.BdsFormat;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class SDKConfig {
    /**
     * This is the same Builder instance the config was built from, so later writes to its public
     * fields show up in the getters.
     */
    public Builder builder;

    private SDKConfig(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        AppMethodBeat.i(88826);
        Builder builder = new Builder();
        AppMethodBeat.o(88826);
        return builder;
    }

    public static final class Builder {
        /**
         * All fields are public, so values without a setter are assigned directly on the Builder.
         */
        public AccountInfo accountInfo;
        public IRtcmSDKCallback callback;
        public ServerInfo serverInfo;
        public OssConfig ossConfig;
        public BdsFormat bdsFormat;
        public String appId;
        public String appSecret;
        public LogConfig logConfig;
        public IRtcmSDKGetDevCallback devCallback;
        public IRtcmSDKDevStateCallback devStateCallback;
        public Looper looper;

        /**
         * The constructor is private, so outside SDKConfig newBuilder is the only way to get a
         * Builder. The main Looper is the default and stays unless looper is reassigned.
         */
        private Builder() {
            AppMethodBeat.i(88957);
            this.looper = Looper.getMainLooper();
            AppMethodBeat.o(88957);
        }

        public static IRtcmSDKGetDevCallback getDevCallback(Builder builder) {
            return builder.devCallback;
        }

        public static IRtcmSDKDevStateCallback getDevStateCallback(Builder builder) {
            return builder.devStateCallback;
        }

        public static Looper getLooper(Builder builder) {
            return builder.looper;
        }

        public static AccountInfo getAccountInfo(Builder builder) {
            return builder.accountInfo;
        }

        public static IRtcmSDKCallback getCallback(Builder builder) {
            return builder.callback;
        }

        public static ServerInfo getServerInfo(Builder builder) {
            return builder.serverInfo;
        }

        public static OssConfig getOssConfig(Builder builder) {
            return builder.ossConfig;
        }

        public static BdsFormat getBdsFormat(Builder builder) {
            return builder.bdsFormat;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static String getAppSecret(Builder builder) {
            return builder.appSecret;
        }

        public static LogConfig getLogConfig(Builder builder) {
            return builder.logConfig;
        }

        /**
         * Only accountInfo and callback are required, and they are checked in that order.
         * serverInfo, ossConfig, bdsFormat, appId, appSecret, logConfig and both device callbacks
         * may be null. Example: a Builder with an AccountInfo but no callback fails with "Rtcm sdk
         * callback must be set!".
         */
        public SDKConfig build() {
            AppMethodBeat.i(89007);
            if (this.accountInfo == null) {
                RuntimeException runtimeException = new RuntimeException("Account Info must be set!");
                AppMethodBeat.o(89007);
                throw runtimeException;
            }

            if (this.callback == null) {
                RuntimeException runtimeException = new RuntimeException("Rtcm sdk callback must be set!");
                AppMethodBeat.o(89007);
                throw runtimeException;
            }
            // No copy is made, so building twice from one Builder yields configs that share it.
            SDKConfig sdkConfig = new SDKConfig(this);
            AppMethodBeat.o(89007);
            return sdkConfig;

        }

        /**
         * No validation happens here; a null AccountInfo is caught only by build.
         */
        public Builder setAccountInfo(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
            return this;
        }

        public Builder setCallback(IRtcmSDKCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    /**
     * Getters return whatever the Builder holds now, so optional parts can come back null.
     */
    public AccountInfo getAccountInfo() {
        AppMethodBeat.i(88829);
        AccountInfo accountInfo = Builder.getAccountInfo(builder);
        AppMethodBeat.o(88829);
        return accountInfo;
    }

    public IRtcmSDKCallback getCallback() {
        AppMethodBeat.i(88832);
        IRtcmSDKCallback callback = Builder.getCallback(builder);
        AppMethodBeat.o(88832);
        return callback;
    }

    public ServerInfo getServerInfo() {
        AppMethodBeat.i(88836);
        ServerInfo serverInfo = Builder.getServerInfo(builder);
        AppMethodBeat.o(88836);
        return serverInfo;
    }

    public OssConfig getOssConfig() {
        AppMethodBeat.i(88838);
        OssConfig ossConfig = Builder.getOssConfig(builder);
        AppMethodBeat.o(88838);
        return ossConfig;
    }

    public BdsFormat getBdsFormat() {
        AppMethodBeat.i(88840);
        BdsFormat bdsFormat = Builder.getBdsFormat(builder);
        AppMethodBeat.o(88840);
        return bdsFormat;
    }

    public String getAppId() {
        AppMethodBeat.i(88842);
        String appId = Builder.getAppId(builder);
        AppMethodBeat.o(88842);
        return appId;
    }

    public String getAppSecret() {
        AppMethodBeat.i(88846);
        String appSecret = Builder.getAppSecret(builder);
        AppMethodBeat.o(88846);
        return appSecret;
    }

    public LogConfig getLogConfig() {
        AppMethodBeat.i(88848);
        LogConfig logConfig = Builder.getLogConfig(builder);
        AppMethodBeat.o(88848);
        return logConfig;
    }

    public IRtcmSDKGetDevCallback getDevCallback() {
        AppMethodBeat.i(88851);
        IRtcmSDKGetDevCallback devCallback = Builder.getDevCallback(builder);
        AppMethodBeat.o(88851);
        return devCallback;
    }

    public IRtcmSDKDevStateCallback getDevStateCallback() {
        AppMethodBeat.i(88853);
        IRtcmSDKDevStateCallback devStateCallback = Builder.getDevStateCallback(builder);
        AppMethodBeat.o(88853);
        return devStateCallback;
    }

    /**
     * Returns the main Looper unless the Builder's looper field was changed, which may also make
     * it null.
     */
    public Looper getLooper() {
        AppMethodBeat.i(88854);
        Looper looper = Builder.getLooper(builder);
        AppMethodBeat.o(88854);
        return looper;
    }
}
