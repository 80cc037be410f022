/*
 * Converts between JSON and objects, using the shared Gson instance for single objects and
 * serialization and fastjson for lists. Both parsing methods pass input through Tools.trim and
 * return null instead of throwing on failure.
 */
package com.cydetec.ljdataunion.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class DataUtil {

    private static final String TAG = DataUtil.class.getSimpleName();


	/**
	 * Public and shared by every caller of this class.
	 */
	public static Gson mGson = new Gson();


    /**
     * json转entity对象，单个对象处理
     *
     * @param content json字符串
     * @param classO  entity对象的类
     * @return 返回由json对象转换后的entity对象，失败时返回null
     */
    public static <T> T getData(String content, Class<T> classO) {
        AppMethodBeat.i(31978);
        try {
            // Any parse exception is swallowed and the method falls through to return null, so
            // callers must handle null.
            T dataList = mGson.fromJson(Tools.trim(content), classO);
            AppMethodBeat.o(31978);
            return dataList;
        } catch (Exception e) {
            AppMethodBeat.o(31978);
        }
        return null;
    }

    /**
     * 列表数据转换
     *
     * @param json
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> List<T> getListData(String json, Class<T> classOfT) {
        AppMethodBeat.i(31984);
        try {

            // Null or empty input returns null before parsing, the same result as a parse failure.
            if (TextUtils.isEmpty(json)) {
                AppMethodBeat.o(31984);
                return null;
            }

            List<T> l = JSON.parseArray(Tools.trim(json), classOfT);
            AppMethodBeat.o(31984);
            return l;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(31984);
            return null;
        }
    }

    public static String ObjectToJsonStr(Object obj) {
        AppMethodBeat.i(31986);
        // Gson writes a null obj as the text "null".
        String jsonStr = mGson.toJson(obj);
        AppMethodBeat.o(31986);
        return jsonStr;
    }
}
