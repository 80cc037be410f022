/*
 * Keeps user identity in static fields, plus a bounded map of extra key/value strings supplied by
 * the app. The phone, user id and user name getters return an explicitly set non-empty value.
 * Otherwise they probe a fixed list of map keys and cache the first non-empty hit. Setters
 * overwrite those cached fields directly, so a set value takes precedence over the map from then
 * on. The map is a ConcurrentHashMap, so single gets and puts may come from several threads; the
 * cached strings are plain static fields.
 */
package com.ke.httpserver.collector;

import android.text.TextUtils;

import com.ke.httpserver.LJQTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取用户信息
 */
public class LJQUserInfoCollector {

    public final static String KEY_CURRENT_ACTIVITY = "currentActivity";
    public static final int MAX_USER_ADDTION_SIZE = 20; //额外信息的key值最多不超过20个。
    private static String pushToken;
    private static String phone;
    private static String userId;
    private static String userName;
    //UserAdditionInfo 用来存储用户额外的信息
    private static Map<String, String> mUserAdditionMaps = new ConcurrentHashMap<>(MAX_USER_ADDTION_SIZE);

    /**
     * Lookup order is login_phonenumber, userMobile, userPhone, user_phone, agent_mobile, then
     * phone. With only userPhone and phone present, userPhone is returned and cached. The final
     * lookup is stored even when null, and the emptiness check above then makes the next call
     * search again.
     */
    public static String getPhone() {
        if (!TextUtils.isEmpty(phone)) {
            return phone;
        }

        String loginPhone = mUserAdditionMaps.get("login_phonenumber");
        if (!TextUtils.isEmpty(loginPhone)) {
            phone = loginPhone;
            return phone;
        }

        String uMobile = mUserAdditionMaps.get("userMobile");
        if (!TextUtils.isEmpty(uMobile)) {
            phone = uMobile;
            return phone;
        }

        String uPhone = mUserAdditionMaps.get("userPhone");
        if (!TextUtils.isEmpty(uPhone)) {
            phone = uPhone;
            return phone;
        }

        String userPhone = mUserAdditionMaps.get("user_phone");
        if (!TextUtils.isEmpty(userPhone)) {
            phone = userPhone;
            return phone;
        }

        String agentPhone = mUserAdditionMaps.get("agent_mobile");
        if (!TextUtils.isEmpty(agentPhone)) {
            phone = agentPhone;
            return phone;
        }

        phone = mUserAdditionMaps.get("phone");
        return phone;
    }

    /**
     * The push token is stored only by setPushToken; it has no fallback to the map.
     */
    public static String getPushToken() {
        return pushToken;
    }

    public static String getUserAdditionInfo(String key) {
        // Rejecting empty keys first matters because ConcurrentHashMap.get throws on a null key.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (mUserAdditionMaps != null) {
            return mUserAdditionMaps.get(key);
        }
        return null;
    }

    /**
     * Returns the map field itself, raw-typed; writes made through it bypass the length and size
     * limits of putUserAdditionInfo.
     */
    public static Map getUserAdditionMaps() {
        return mUserAdditionMaps;
    }

    /**
     * Lookup order is userId, ucid, cydetec_ucid, agent_id, then userid. Only a non-empty result
     * stops later calls from searching again.
     */
    public static String getUserId() {

        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        String id = mUserAdditionMaps.get("userId");
        if (!TextUtils.isEmpty(id)) {
            userId = id;
            return userId;
        }

        String ucid = mUserAdditionMaps.get("ucid");
        if (!TextUtils.isEmpty(ucid)) {
            userId = ucid;
            return userId;
        }

        String prefixedUcid = mUserAdditionMaps.get("cydetec_ucid");
        if (!TextUtils.isEmpty(prefixedUcid)) {
            userId = prefixedUcid;
            return userId;
        }

        String agentId = mUserAdditionMaps.get("agent_id");
        if (!TextUtils.isEmpty(agentId)) {
            userId = agentId;
            return userId;
        }

        userId = mUserAdditionMaps.get("userid");
        return userId;
    }

    /**
     * Lookup order is name, userName, user_name, agent_mame, then name again; the first non-empty
     * value is cached.
     */
    public static String getUserName() {
        if (!TextUtils.isEmpty(userName)) {
            return userName;
        }
        String name = mUserAdditionMaps.get("name");
        if (!TextUtils.isEmpty(name)) {
            userName = name;
            return userName;
        }

        String uName = mUserAdditionMaps.get("userName");
        if (!TextUtils.isEmpty(uName)) {
            userName = uName;
            return userName;
        }

        String userNameStr = mUserAdditionMaps.get("user_name");
        if (!TextUtils.isEmpty(userNameStr)) {
            userName = userNameStr;
            return userName;
        }

        String addtionalName = mUserAdditionMaps.get("agent_mame");
        if (!TextUtils.isEmpty(addtionalName)) {
            userName = addtionalName;
            return userName;
        }
        userName = mUserAdditionMaps.get("name");
        return userName;
    }

    /**
     * 这里主要是业务上的信息
     */
    public static boolean putUserAdditionInfo(String key, String value) {
        // key 和 value 都不能为空或者空字符串
        if (TextUtils.isEmpty(key)
                || TextUtils.isEmpty(value)) {
            return false;
        }
        //key的长度最多不能超过100,value的值最长也只能存1024
        if (key.length() > 100) {
            LJQTools.w("putUserAdditionInfo key.length is %d,over %d,put failed!", key.length(), 100);
            return false;
        }
        // Lengths are counted in UTF-16 chars, so a value of exactly 1024 characters is still
        // accepted.
        if (value.length() > 1024) {
            LJQTools.w("putUserAdditionInfo value.length is %d,over %d,put failed!", value.length(), 1024);
            return false;
        }
        //这里不判断key 值是否重复
        if (mUserAdditionMaps.size() >= MAX_USER_ADDTION_SIZE) {
            // Size is checked before the put, so once 20 entries exist even replacing the value of
            // an existing key is refused.
            LJQTools.w("putUserAdditionInfo hashmap size over %d,put failed!", MAX_USER_ADDTION_SIZE);
            return false;
        }
        mUserAdditionMaps.put(key, value);
        return true;
    }

    /**
     * Passing null or empty here makes the next getPhone call search the map again.
     */
    public static void setPhone(String phone) {
        LJQUserInfoCollector.phone = phone;
    }

    public static void setPushToken(String pushToken) {
        LJQUserInfoCollector.pushToken = pushToken;
    }

    public static void setUserId(String userId) {
        LJQUserInfoCollector.userId = userId;
    }


    public static void setUserName(String userName) {
        LJQUserInfoCollector.userName = userName;
    }
}
