/*
 * Adds a storage id to the tracks params and converts between the plain and cache forms.
 */
package com.cydetec.pagetracks.operator;

public class TracksParamsCache extends TracksParams {
    private String mId;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Copies package name, ssid and app version only; the id stays null until setId is called.
     */
    public static TracksParamsCache parseDigParamsToCache(TracksParams tracksParams) {
        TracksParamsCache tracksParamsCache = new TracksParamsCache();
        tracksParamsCache.setPkgName(tracksParams.getPkgName());
        tracksParamsCache.setSsid(tracksParams.getSsid());
        tracksParamsCache.setAppVersion(tracksParams.getAppVersion());
        return tracksParamsCache;
    }

    public static TracksParams parseDigParams(TracksParamsCache cache) {
        return cache;
    }
}
