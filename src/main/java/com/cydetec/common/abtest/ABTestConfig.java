/*
 * Supplies default answers for IABTestConfig so a concrete config only overrides what it knows:
 * empty strings for city, user, phone, business, device, browser, experiment key and app version,
 * logged out, user parameters allowed, client "app", OS "android", the platform's brand, and an
 * expiry of 30 * 60.
 */
package com.cydetec.common.abtest;

import android.os.Build;

/**
 * description：配置文件
 */
public abstract class ABTestConfig implements IABTestConfig {

    @Override
    public String getCityCode() {
        return "";
    }

    @Override
    public String getUcid() {
        return "";
    }

    @Override
    public String getPhone() {
        return "";
    }

    @Override
    public boolean allowUserParam() {
        return true;
    }

    @Override
    public String getBusiness() {
        return "";
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getClient() {
        return "app";
    }

    @Override
    public String getOs() {
        return "android";
    }

    @Override
    public String getDeviceBrand() {
        return Build.BRAND;
    }

    @Override
    public String getBrowser() {
        return "";
    }

    @Override
    public String getExpKey() {
        return "";
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public int getExpire() {
        // 30 * 60 evaluates to 1800; a subclass that needs another lifetime overrides this.
        return 30 * 60;
    }
}
