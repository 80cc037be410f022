/*
 * Converts a stored batch into one JSON object. The object holds a "list" array with one object
 * per event, plus the shared device fields from the batch's public parameters at the top level. A
 * null batch yields an empty object. A null or empty item list leaves out "list", and missing
 * public parameters leave out the device fields.
 */
package com.cydetec.common.dig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lansaren.android.base.RsBase;
import com.lansaren.android.utils.VersionUtil;

import java.util.List;

public class DigBean {
    public static JsonObject processDataWrapper(DataWrapper dataWrapper) {
        JsonObject bean = new JsonObject();
        if (dataWrapper == null) { // 说明为空数据，则传个空对象过去
            return bean;
        }

        List<DigPostItemData> privateData = dataWrapper.mPrivateData;
        if (privateData != null && privateData.size() > 0) {
            JsonArray list = new JsonArray();
            for (DigPostItemData _bean : privateData) {
                JsonObject obj = new JsonObject();
                obj.addProperty(DigKey.actionType, _bean.getActionType());
                // The version is read from the running application, not from the item, so a stored
                // event reports the version current when it is converted.
                obj.addProperty(DigKey.appVersion, VersionUtil.getVersionName(RsBase.application));
                obj.addProperty(DigKey.cityId, _bean.getCityId());
                obj.addProperty(DigKey.event, _bean.event);
                obj.addProperty(DigKey.eventId, _bean.getEventId());
                obj.addProperty(DigKey.longitude, _bean.getLongitude());
                obj.addProperty(DigKey.latitude, _bean.getLatitude());
                // Written under the projectId key ("pid") but filled from the item's product id.
                obj.addProperty(DigKey.projectId, _bean.getProductId());
                obj.addProperty(DigKey.time, _bean.getTime());
                obj.addProperty(DigKey.ucid, _bean.getUcid());
                obj.addProperty(DigKey.uiCode, _bean.uicode);
                obj.addProperty(DigKey.ref, _bean.getRefer());
                obj.addProperty(DigKey.netProvider, _bean.getNetProvider());
                obj.add(DigKey.action, _bean.getAction());
                obj.addProperty(DigKey.wifi, _bean.getIsWifi());
                obj.addProperty(DigKey.ssid, _bean.getSsid());
                // These top-level keys are overwritten on every pass, so the object keeps the last
                // item's values; for items with eventId 5 then 7, the top level shows 7.
                bean.addProperty(DigKey.event, _bean.event);
                bean.addProperty(DigKey.eventId, _bean.getEventId());
                list.add(obj);
            }
            bean.add("list", list);
        }

        DigParams data = dataWrapper.mPublicData;
        // Without public parameters, only the per-item list is sent, if there is one.
        if (data != null) {
            bean.addProperty(DigKey.device_uid, data.device_uid);
            bean.addProperty(DigKey.duid, data.duid);
            bean.addProperty(DigKey.channel, data.getChannel());
            bean.addProperty(DigKey.lib, data.lib);
            bean.addProperty(DigKey.lj_android_id, data.lj_android_id);
            bean.addProperty(DigKey.lj_device_id_android, data.lj_device_id_android);
            bean.addProperty(DigKey.lj_imei, data.lj_imei);
            bean.addProperty(DigKey.mac_id, data.mac_id);
            bean.addProperty(DigKey.manufacturer, data.manufacturer);
            bean.addProperty(DigKey.model, data.model);
            bean.addProperty(DigKey.oaid, data.oaid);
            bean.addProperty(DigKey.os, data.os);
            bean.addProperty(DigKey.os_version, data.os_version);
            bean.addProperty(DigKey.packageName, data.getPkgName());
            bean.addProperty(DigKey.screen_height, data.screen_height);
            bean.addProperty(DigKey.screen_width, data.screen_width);
            bean.addProperty(DigKey.udid, data.getUdid());
            bean.addProperty(DigKey.uuid, data.getUuid());
        }

        return bean;
    }
}
