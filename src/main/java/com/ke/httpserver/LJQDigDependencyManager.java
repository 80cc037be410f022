/*
 * Gives other code the app-supplied ids and location by asking the LJQConfigApi held by
 * LJQUploadUtils on every call. When no config is set yet, each getter returns "" or a zero
 * location instead of failing.
 */
package com.ke.httpserver;

import com.ke.httpserver.upload.LJQConfigApi;
import com.ke.httpserver.upload.LJQUploadUtils;

/**
 * Reads the app-supplied ids (LJQConfigApi given to LJQUploadUtils.init); empty before init.
 */
public final class LJQDigDependencyManager {

    private LJQDigDependencyManager() {
    }

    private static LJQConfigApi api() {
        return LJQUploadUtils.getConfigApi();
    }

    public static String getUdid() {
        LJQConfigApi api = api();
        return api != null ? api.getUdid() : "";
    }

    /**
     * @return the install id: the app's uuid unless it supplies an idfi of its own
     */
    public static String getIdfi() {
        LJQConfigApi api = api();
        if (api == null) {
            return "";
        }
        String idfi = api.getIdfi();
        // When the app's idfi is null or "", the app's uuid is returned instead.
        return idfi == null || idfi.length() == 0 ? api.getUuid() : idfi;
    }

    public static String getSsid() {
        LJQConfigApi api = api();
        return api != null ? api.getSsid() : "";
    }

    public static String getPushToken() {
        LJQConfigApi api = api();
        return api != null ? api.getPushToken() : "";
    }

    public static String getProvince() {
        LJQConfigApi api = api();
        return api != null ? api.getProvince() : "";
    }

    public static double[] getLongitudeAndLatitude() {
        LJQConfigApi api = api();
        // A fresh {0, 0} array is returned when no config is set.
        return api != null ? api.getLongitudeAndLatitude() : new double[]{0, 0};
    }
}
