/*
 * Base reporting client: it validates incoming events and adds page data, page refer data and
 * extra action fields to each one. It also names any event whose event field is empty, using its
 * eventId and action status, then hands the batch to a subclass to store and send. The map entry
 * point validates a flat string map and turns it into one item plus shared parameters, then takes
 * the list path. Subclasses supply storeData and sendData, which the list path calls in that order
 * after enrichment, so storage and send timing live in them.
 */
package com.cydetec.common.dig;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cydetec.common.dig.refer.page.PageClient;
import com.cydetec.common.utils.java.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;

public abstract class DigApiClient {

    /**
     * Built from the config and interceptors; subclasses pass it to the database upload routine
     * when they upload.
     */
    public DigUpload mUploadApi; // 上传实例

    /**
     * Throws IllegalArgumentException when the server type is empty, before building the upload
     * instance; this runs before any subclass constructor body.
     */
    public DigApiClient(List<Interceptor> interceptors, DigConfig config) {
        Objects.requireNonNull(config);
        if (TextUtils.isEmpty(config.getServerType())) {
            throw new IllegalArgumentException("serviceType can not be null, please use String of ServerType to fill it");
        }
        mUploadApi = new DigUpload(config, interceptors);
    }

    /**
     * 发送数据到server端
     *
     * @param data     单个数据的对象实体
     * @param callBack 发送请求的回调
     * @param digData  必要信息实体对象
     */
    public void postMethod(List<DigPostItemData> data, DigCallBack callBack, DigParams digData) {
        // A null or empty list throws at once, so nothing is stored or sent.
        if (data == null || data.size() <= 0) {
            throw new IllegalArgumentException("List<DigPostItemData> data is null, data must be not null and size > =1");
        }


        for (DigPostItemData postItemData : data) {
            // 添加页面采集相关数据
            PageClient.collectAndAnalysisData(postItemData);
            // 添加页面refer相关数据
            PageClient.setRefer(postItemData);
            // 添加由于事件粒度定义问题而添加的特殊字段.
            Map<String, String> eventActionData = DigUtils.getEventActionData();

            // Each extra key is written into the item's action object, which is created if
            // missing; addProperty replaces an existing key, so these values override same-named
            // fields from the caller.
            if (eventActionData != null) {
                Set<String> strings = eventActionData.keySet();
                for (String key : strings
                ) {
                    if (postItemData.getAction() == null) {
                        postItemData.setAction(new JsonObject());
                    }
                    postItemData.getAction().addProperty(key, eventActionData.get(key));
                }
            }
            // post data event字段为空时候处理
            if (TextUtils.isEmpty(postItemData.event)) {
                // Naming runs only when event is empty; an item that also has no eventId gets
                // "default".
                if (TextUtils.isEmpty(postItemData.getEventId())) {
                    postItemData.event = "default";
                } else {
                    // 根据eventId进行不同处理
                    switch (postItemData.getEventId()) {
                        // eventId 5 is split by action.status: "1" gives AppStart, while "0" gives
                        // AppEnd and renumbers the item to 15. Any other or missing status leaves
                        // event empty.
                        case "5":
                            JsonElement statusJsonElement = postItemData.getAction() != null ? postItemData.getAction().get("status") : null;
                            String status = statusJsonElement != null ? statusJsonElement.getAsString() : "";

                            if (TextUtils.equals(status, "1")) {
                                postItemData.event = "AppStart";
                            } else if (TextUtils.equals(status, "0")) {
                                postItemData.event = "AppEnd";
                                postItemData.setEventId("15");
                            }
                            break;
                        // eventId 6 follows the same pattern: "1" gives AppViewScreen, while "0"
                        // gives AppViewJump with eventId changed to 16.
                        case "6":
                            JsonElement statusJsonElement1 = postItemData.getAction() != null ? postItemData.getAction().get("status") : null;
                            String status1 = statusJsonElement1 != null ? statusJsonElement1.getAsString() : "";

                            if (TextUtils.equals(status1, "1")) {
                                postItemData.event = "AppViewScreen";
                            } else if (TextUtils.equals(status1, "0")) {
                                postItemData.event = "AppViewJump";
                                postItemData.setEventId("16");
                            }
                            break;
                        case "7":
                            postItemData.event = "AllTrackClick";
                            break;
                        default:
                            postItemData.event = "default";
                            break;
                    }
                }
            }

        }

        // 数据处理完成后，存储并发送
        storeData(new DataWrapper(data, digData, callBack));

        // Each subclass decides what this means: one schedules a delayed upload, the other does
        // nothing and waits for its own callbacks.
        sendData();
    }

    /**
     * 接受外部传过来的map，将其组装为实体类后发送，参见 {@link #postMethod(List, DigCallBack, DigParams)}
     *
     * @param dataMap
     */
    public void postMethod(Map<String, String> dataMap, DigCallBack callBack) {
        if (dataMap == null || dataMap.size() <= 0) {
            throw new IllegalArgumentException("error data map, the dataMap is null !");
        }

        // The verifier fills in result; code 1 means the map failed validation, and its message
        // becomes the exception text.
        VerifyDataResult result = new VerifyDataResult();
        VerifyDataTools.verifyData(dataMap, result);

        if (result.getCode() == 1) {
            // 数据不符合规范，返回异常类
            throw new IllegalArgumentException(result.getMessage());
        }

        List<DigPostItemData> data = new ArrayList<>();
        DigPostItemData postItemData = DigDataAssembleFactory.assembleDigPostItem(dataMap);

        data.add(postItemData);

        DigParams digParams = DigDataAssembleFactory.assembleDigParams(dataMap);
        // This dispatches virtually, so a subclass override of the list method, such as the
        // delayed client's, also handles map input.
        postMethod(data, callBack, digParams);


    }

    /**
     * 存储数据到本地
     *
     * @param dataWrapper
     */
    public abstract void storeData(DataWrapper dataWrapper);

    /**
     * 读取存储，并发送数据到 server 端
     */
    public abstract void sendData();


}
