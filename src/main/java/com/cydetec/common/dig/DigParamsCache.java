/*
 * DigParams subclass that adds a string id, so a parameter snapshot can be kept and found again.
 */
package com.cydetec.common.dig;

public class DigParamsCache extends DigParams {
    private String mId;

    /**
     * super() runs the device lookup from ContextHolder. parseDigParamsToCache then overwrites
     * every value that lookup produced.
     */
    public DigParamsCache() {
        super();
    }

    /**
     * Copies all seven session values and all fourteen public device fields from data, which must
     * be non-null. The id is not copied and stays null until setId is called.
     */
    public static DigParamsCache parseDigParamsToCache(DigParams data) {
        DigParamsCache target = new DigParamsCache();
        target.setChannel(data.getChannel());
        target.setPkgName(data.getPkgName());
        target.setSsid(data.getSsid());
        target.setToken(data.getToken());
        target.setUdid(data.getUdid());
        target.setUserAgent(data.getUserAgent());
        target.setUuid(data.getUuid());
        target.device_uid = data.device_uid;
        target.lj_imei = data.lj_imei;
        target.lj_android_id = data.lj_android_id;
        target.lj_device_id_android = data.lj_device_id_android;
        target.mac_id = data.mac_id;
        target.duid = data.duid;
        target.oaid = data.oaid;
        target.lib = data.lib;
        target.manufacturer = data.manufacturer;
        target.model = data.model;
        target.os = data.os;
        target.os_version = data.os_version;
        target.screen_height = data.screen_height;
        target.screen_width = data.screen_width;
        return target;
    }

    /**
     * No copy is made: the same object comes back, typed as DigParams, still carrying its id.
     */
    public static DigParams parseDigParams(DigParamsCache paramsCache) {
        return paramsCache;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
