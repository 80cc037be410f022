/*
 * Carries the wallet SDK's start-up settings as an immutable value built through the nested
 * Builder. The host creates a Builder with a Context, chains the optional setters and calls build,
 * which copies every builder field into final fields, so later changes to the builder do not reach
 * a config already built. Without setter calls the environment is PRODUCT, both flags are false
 * and the strings are null.
 */
package com.renrevio.walletsdk.common.config;

import android.content.Context;

/**
 * Start-up settings of the wallet SDK (environment, logging, WebView debugging, WeChat pay app id,
 * city), built once by the host and handed to BKJFWalletManager.init.
 */
public class BKJFWalletConfig {

    /**
     * Server environment; each names the base URL of the wallet's server API.
     */
    public enum ENVIRONMENT {
        PRODUCT("https://ecashier.example"),
        TEST("https://test1-ecashier.example");

        /**
         * Base URL with no trailing slash; the API paths such as
         * IWalletConstantsUrl.WALLET_SCHEME_URL start with a slash and are relative to it.
         */
        private final String serverUrl;

        ENVIRONMENT(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public String getServerUrl() {
            return serverUrl;
        }
    }

    private final Context context;
    private final boolean showLog;
    private final ENVIRONMENT env;
    private final boolean webViewDebug;
    private final String weChatPayAppId;
    private final String cityId;
    private final String cityName;

    /**
     * Private, so a config exists only through Builder.build; each field is copied once here and
     * never reassigned.
     */
    private BKJFWalletConfig(Builder builder) {
        context = builder.context;
        showLog = builder.showLog;
        env = builder.env;
        webViewDebug = builder.webViewDebug;
        weChatPayAppId = builder.weChatPayAppId;
        cityId = builder.cityId;
        cityName = builder.cityName;
    }

    public Context getContext() {
        return context;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public ENVIRONMENT getEnv() {
        return env;
    }

    public boolean isWebViewDebug() {
        return webViewDebug;
    }

    public String getWeChatPayAppId() {
        return weChatPayAppId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public static class Builder {
        private final Context context;
        private boolean showLog;
        /**
         * Default when chooseEnv is never called; chooseEnv(null) replaces it with null, and
         * getEnv then returns null.
         */
        private ENVIRONMENT env = ENVIRONMENT.PRODUCT;
        private boolean webViewDebug;
        private String weChatPayAppId;
        private String cityId;
        private String cityName;

        /**
         * Keeps the application context, not the one passed in, so a config stored in the
         * BKJFWalletManager singleton holds no Activity; a null context throws
         * NullPointerException here.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder enableShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder chooseEnv(ENVIRONMENT env) {
            this.env = env;
            return this;
        }

        public Builder enableWebViewDebug(boolean webViewDebug) {
            this.webViewDebug = webViewDebug;
            return this;
        }

        public Builder setWeChatPayAppId(String appId) {
            this.weChatPayAppId = appId;
            return this;
        }

        public Builder setCityId(String cityId) {
            this.cityId = cityId;
            return this;
        }

        public Builder setCityName(String cityName) {
            this.cityName = cityName;
            return this;
        }

        public BKJFWalletConfig build() {
            return new BKJFWalletConfig(this);
        }
    }
}
