package com.ke.httpserver.upload;

/**
 * What the APM SDK asks of the app (LJQUploadUtils.init): the device and session ids it tags
 * reports with. The optional ones default to empty.
 */
public interface LJQConfigApi {

    String getUdid();

    String getUuid();

    String getSsid();

    default String getIdfi() {
        return "";
    }

    default String getPushToken() {
        return "";
    }

    default String getProvince() {
        return "";
    }

    default double[] getLongitudeAndLatitude() {
        return new double[]{0, 0};
    }
}
