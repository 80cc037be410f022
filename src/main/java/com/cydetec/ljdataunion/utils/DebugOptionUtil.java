/*
 * Persists developer debug settings in the preferences obtained from BaseSharedPreferences: a
 * debug-option switch, a virtual-city switch, a token, a base URL, a custom URL list, an IM
 * network mode and a flag for sending intermediate reports to the release host. Each setter writes
 * one key and the matching getter reads it back with a default of false, empty string, 0 or null.
 * The preferences object is fetched once when the class loads, so BaseSharedPreferences must be
 * ready before any method here is first used.
 */
package com.cydetec.ljdataunion.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class DebugOptionUtil {

    private final static String PREF_DEBUG_OPTION_ENABLE = "pref_debug_option_enable";
    private final static String PREF_DEBUG_VIRTUAL_CITY_ENABLE = "pref_debug_virtual_city_enable";
    private final static String PREF_DEBUG_TOKEN = "pref_debug_token";
    private final static String PREF_DEBUG_BASE_URL = "pref_debug_base_url";
    private final static String PREF_DEBUG_CUSTOM_URLS = "pref_debug_custom_urls";
    private final static String PREF_DEBUG_IM_NET_CONFIG = "pref_debug_im_net_config";
    private final static String PREF_DEBUG_DIG_RELEASE_HOST_OPEN = "pref_debug_dig_release_host_open";

    /**
     * IM network modes stored by setIMNetConfig; IM_NET_CONFIG_DEFAULT (0) is returned when
     * nothing has been saved.
     */
    public final static int IM_NET_CONFIG_DEFAULT = 0;
    public final static int IM_NET_CONFIG_RELEASE = 1;
    public final static int IM_NET_CONFIG_DEBUG = 2;

    /**
     * Fetched during class initialization and reused by every method.
     */
    private static SharedPreferences sharedPreferences = BaseSharedPreferences.getInstance().getSharedPreferences();


    public static void saveUrlList(List<String> list) {
        AppMethodBeat.i(39538);
        // The list is stored as one JSON array string, for example ["a","b"], and parsed back by
        // getUrlList.
        String content = new Gson().toJson(list);
        sharedPreferences.edit().putString(PREF_DEBUG_CUSTOM_URLS, content).apply();
        AppMethodBeat.o(39538);
    }

    public static List<String> getUrlList() {
        AppMethodBeat.i(39542);
        // With no saved list the empty default makes getListData return null, not an empty list.
        String content = sharedPreferences.getString(PREF_DEBUG_CUSTOM_URLS, "");
        List<String> list = DataUtil.getListData(content, String.class);
        AppMethodBeat.o(39542);
        return list;
    }

    public static void enableVirtualCity(boolean isEnable) {
        AppMethodBeat.i(39509);
        // apply writes to disk asynchronously, but a later read in the same process already sees
        // the new value.
        sharedPreferences.edit().putBoolean(PREF_DEBUG_VIRTUAL_CITY_ENABLE, isEnable).apply();
        AppMethodBeat.o(39509);
    }

    public static boolean isVirtualCityEnable() {
        AppMethodBeat.i(39511);
        boolean isEnable = sharedPreferences.getBoolean(PREF_DEBUG_VIRTUAL_CITY_ENABLE, false);
        AppMethodBeat.o(39511);
        return isEnable;
    }

    public static boolean isDebugOptionEnable() {
        AppMethodBeat.i(39517);
        boolean isEnable = sharedPreferences.getBoolean(PREF_DEBUG_OPTION_ENABLE, false);
        AppMethodBeat.o(39517);
        return isEnable;
    }

    public static void enableDebugOption(boolean isEnable) {
        AppMethodBeat.i(39515);
        sharedPreferences.edit().putBoolean(PREF_DEBUG_OPTION_ENABLE, isEnable).apply();
        AppMethodBeat.o(39515);
    }

    public static void saveDebugToken(String token) {
        AppMethodBeat.i(39521);
        sharedPreferences.edit().putString(PREF_DEBUG_TOKEN, token).apply();
        AppMethodBeat.o(39521);
    }

    public static String getDebugToken() {
        AppMethodBeat.i(39524);
        String token = sharedPreferences.getString(PREF_DEBUG_TOKEN, "");
        AppMethodBeat.o(39524);
        return token;
    }

    public static void saveBaseUrl(String url) {
        AppMethodBeat.i(39530);
        sharedPreferences.edit().putString(PREF_DEBUG_BASE_URL, url).apply();
        AppMethodBeat.o(39530);
    }

    public static String getBaseUrl() {
        AppMethodBeat.i(39532);
        String url = sharedPreferences.getString(PREF_DEBUG_BASE_URL, "");
        AppMethodBeat.o(39532);
        return url;
    }

    public static void setIMNetConfig(int config) {
        AppMethodBeat.i(39545);
        // Unlike the other setters this uses commit, which writes synchronously on the calling
        // thread; the value is not checked against the three IM constants.
        sharedPreferences.edit().putInt(PREF_DEBUG_IM_NET_CONFIG, config).commit();
        AppMethodBeat.o(39545);
    }

    public static int getIMNetConfig() {
        AppMethodBeat.i(39548);
        int config = sharedPreferences.getInt(PREF_DEBUG_IM_NET_CONFIG, IM_NET_CONFIG_DEFAULT);
        AppMethodBeat.o(39548);
        return config;
    }

    /**
     * 设置中间上报是否切换到正式地址上报
     *
     * @param isCheck
     */
    public static void saveDigReleaseHostConfig(boolean isCheck) {
        AppMethodBeat.i(39560);
        // Stored as an int, 1 for true and 0 for false; isDigReleaseHostOpened treats any non-zero
        // value as true.
        sharedPreferences.edit().putInt(PREF_DEBUG_DIG_RELEASE_HOST_OPEN, isCheck ? 1 : 0).apply();
        AppMethodBeat.o(39560);
    }

    /**
     * 中间上报是否切换到正式地址上报
     *
     * @return
     */
    public static boolean isDigReleaseHostOpened() {
        AppMethodBeat.i(39554);
        boolean isOpened = sharedPreferences.getInt(PREF_DEBUG_DIG_RELEASE_HOST_OPEN, 0) != 0;
        AppMethodBeat.o(39554);
        return isOpened;
    }
}
