/*
 * Serializes events into upload request bodies. A batch is split into chunks of at most 200 items,
 * and each chunk is wrapped with the same shared device fields.
 */
package com.cydetec.common.dig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class DigDataFactory {

    private static final int MAX_DATA_SIZE_ONCE = 200;

    /**
     * serializeNulls writes null fields as explicit nulls instead of leaving them out.
     */
    public static Gson sGson = new GsonBuilder().serializeNulls().create();

    public static String[] createData(List<DigPostItemData> data, DigParams digParams) {
        // The chunk count is the ceiling of size over 200. For example, 450 items give 2 full
        // chunks plus a remainder of 50, so 3 strings cover items 0–199, 200–399 and 400–449. An
        // empty list gives a zero-length array.
        int size = data.size() / MAX_DATA_SIZE_ONCE;
        int yu = data.size() % MAX_DATA_SIZE_ONCE;
        int count = size + (yu == 0 ? 0 : 1);

        String[] result = new String[count];
        try {
            for (int i = 0; i < count; i++) {
                if (i + 1 < count) {
                    result[i] = createOneData(data.subList(i * MAX_DATA_SIZE_ONCE, (i + 1) * MAX_DATA_SIZE_ONCE), digParams);
                } else {
                    result[i] = createOneData(data.subList(i * MAX_DATA_SIZE_ONCE, data.size()), digParams);
                }
            }
        } catch (Throwable e) {
            // 出错时停止分组，返回已生成的部分
        }
        return result;
    }

    private static String createOneData(List<DigPostItemData> data, DigParams digParams) {
        DigPostData mPostItem = new DigPostData();

        // This writes into the caller's items, so after serialization their uicode field equals
        // getUiCode().
        for (DigPostItemData item : data) {
            // uicode 字段取自 getUiCode()
            item.uicode = item.getUiCode();
        }
        mPostItem.setList(data);

        mPostItem.setUdid(digParams.getUdid());
        mPostItem.setUuid(digParams.getUuid());
        mPostItem.setFlavor(digParams.getChannel());
        mPostItem.setPkgName(digParams.getPkgName());

        mPostItem.device_uid = digParams.device_uid;
        mPostItem.lj_imei = digParams.lj_imei;
        mPostItem.lj_android_id = digParams.lj_android_id;
        mPostItem.lj_device_id_android = digParams.lj_device_id_android;
        mPostItem.mac_id = digParams.mac_id;
        mPostItem.duid = digParams.duid;
        mPostItem.oaid = digParams.oaid;
        mPostItem.lib = digParams.lib;
        mPostItem.manufacturer = digParams.manufacturer;
        mPostItem.model = digParams.model;
        mPostItem.os = digParams.os;
        mPostItem.os_version = digParams.os_version;
        mPostItem.screen_height = digParams.screen_height;
        mPostItem.screen_width = digParams.screen_width;

        return sGson.toJson(mPostItem);
    }

}
