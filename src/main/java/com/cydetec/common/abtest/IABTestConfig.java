package com.cydetec.common.abtest;

/**
 * What the AB test SDK asks of the app: the user, device and session it runs experiments for.
 * ABTestConfig gives defaults for the optional ones.
 */
public interface IABTestConfig {

    String getUdid();

    String getToken();

    String getSsid();

    String getUuid();

    String getUserAgent();

    String getCityCode();

    String getUcid();

    String getPhone();

    boolean allowUserParam();

    String getBusiness();

    boolean isLogin();

    String getDeviceId();

    String getClient();

    String getOs();

    String getDeviceBrand();

    String getBrowser();

    String getExpKey();

    String getAppVersion();

    /**
     * @return seconds an experiment assignment stays cached
     */
    int getExpire();
}
