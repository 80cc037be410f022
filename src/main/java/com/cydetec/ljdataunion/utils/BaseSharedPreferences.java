/*
 * Keeps app settings and session values in the private preferences file "config" through one
 * lazily created instance, offering typed get and set pairs behind ISharedPreferencesFactory. Each
 * getter reads the SharedPreferences object directly with a fixed key and a default. Each setter
 * writes through one shared Editor, mostly with a blocking commit and in a few places with apply.
 * The password and the access token pass through DESUtils on the way in and out, and the token is
 * also held in memory. APPConfigHelper must already be able to supply a Context when getInstance
 * is first called, because the constructor calls getSharedPreferences on it.
 */
package com.cydetec.ljdataunion.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetec.ljdataunion.config.APPConfigHelper;

import java.util.Arrays;
import java.util.List;

public class BaseSharedPreferences implements ISharedPreferencesFactory {

    /**
     * The string is the stored key itself. getFirstInstall treats a missing key as true, so with a
     * different string every install reads as first-time again until setFirstInstall runs.
     */
    private static final String KEY_FIRST_INSTALL = "firstInstall_6";

    /**
     * Unlike the other keys this one is public, so code outside the class can name the entry that
     * setIp and getIpList use.
     */
    public static final String KEY_HOST_IP = "host_ip";

    public static class SingletonHolder {
        /**
         * The instance is built when SingletonHolder is first initialized, which the first
         * getInstance call triggers, and JVM class initialization runs this only once, even across
         * threads.
         */
        private static BaseSharedPreferences instance = new BaseSharedPreferences(APPConfigHelper.getContext());

        private SingletonHolder() {}
    }

    /**
     * Every call returns the same object, so all callers share sp, editor and the cached token.
     */
    public static BaseSharedPreferences getInstance() {
        return BaseSharedPreferences.SingletonHolder.instance;
    }

    private SharedPreferences sp;
    /**
     * editor is created once and reused by every setter and by getEditor callers. Each commit or
     * apply therefore writes every edit put on it since the last write, whichever method put it
     * there.
     */
    private SharedPreferences.Editor editor;
    private DataUtil mDataUtil = new DataUtil();

    private BaseSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app's own user id.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Plain-text copy of the access token in memory. setAccessToken fills it, and getAccessToken
     * prefers it to decrypting the stored value.
     */
    private String mToken = null;

    private static final String LOGGING_PLATFORM_ID = "logging_platform_id";
    private static final String KEY_FIRST_ALL_REVIEW_ATY = "key_first_all_review_aty";
    private static final String KEY_SHOW_ASSET_GUIDE = "key_show_asset_guide";

    // 是否使用LeanCloud
    private static final String KEY_IS_USE_LEAN_CLOUD = "key_is_use_lean_cloud";

    @Override
    public String getLoggingPlatformId() {
        return sp.getString(LOGGING_PLATFORM_ID, null);
    }

    @Override
    public void setLoggingPlatformId(String value) {
        editor.putString(LOGGING_PLATFORM_ID, value);
        // commit writes synchronously on the calling thread; its boolean result is ignored here
        // and in the other setters.
        editor.commit();
    }

    private static final String KEY_PLATFORM_ID = "platform_id";

    @Override
    public String getPlatformId() {
        return sp.getString(KEY_PLATFORM_ID, null);
    }

    @Override
    public void setPlatformId(String value) {
        editor.putString(KEY_PLATFORM_ID, value);
        editor.commit();
    }

    private static final String KEY_OPEN_ID = "open_id";

    @Override
    public String getOpenId() {
        return sp.getString(KEY_OPEN_ID, null);
    }

    @Override
    public void setOpenId(String value) {
        editor.putString(KEY_OPEN_ID, value);
        editor.commit();
    }

    private static final String KEY_USERNAME = "username";

    @Override
    public String getUsername() {
        return sp.getString(KEY_USERNAME, null);
    }

    @Override
    public void setUsername(String value) {
        editor.putString(KEY_USERNAME, value);
        editor.commit();
    }

    private static final String KEY_PASSWORD = "password";

    @Override
    public String getPassword() {
        // A missing key gives null and an empty string comes back unchanged; only a non-empty
        // stored value goes through DESUtils.decrypt.
        String password = sp.getString(KEY_PASSWORD, null);
        try {
            if (StringUtil.notEmpty(password)) {
                return DESUtils.decrypt(password);
            }
        } catch (Exception e) {
            // 解密失败时返回原始存储值
            return password;
        }
        return password;
    }

    @Override
    public void setPassword(String value) {
        try {
            // Only non-empty values are encrypted, and null or empty is written as given. If
            // encrypt throws, nothing is put or committed and the previous value stays.
            String data = (StringUtil.notEmpty(value)) ? DESUtils.encrypt(value) : value;
            editor.putString(KEY_PASSWORD, data);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String KEY_ACCESS_TOKEN = "accessToken";

    @Override
    public String getAccessToken() {
        // The in-memory value wins whenever it is non-empty, so the stored copy is decrypted at
        // most until setAccessToken has run in this process.
        if (StringUtil.notEmpty(mToken)) {
            return mToken;
        } else {
            String accessToken = sp.getString(KEY_ACCESS_TOKEN, null);
            try {
                if (StringUtil.notEmpty(accessToken)) {
                    return DESUtils.decrypt(accessToken);
                }
            } catch (Exception e) {
                // 解密失败时返回原始存储值
                return accessToken;
            }
            // Unlike getPassword, a missing or empty stored token yields null here rather than the
            // empty string.
            return null;
        }
    }

    @Override
    public void setAccessToken(String value) {
        // mToken is assigned before encryption, so the in-memory token is current even when
        // encrypt throws and nothing is written. For example, setAccessToken("") sets mToken to ""
        // and stores null, so getAccessToken then returns null.
        mToken = value;
        try {
            // Empty input is stored as null, which the Editor treats as removing the key. apply
            // writes in the background, unlike the commit in setPassword.
            String data = (StringUtil.notEmpty(value)) ? DESUtils.encrypt(value) : null;
            editor.putString(KEY_ACCESS_TOKEN, data);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String KEY_DISPLAY_NAME = "display_name";

    @Override
    public String getDisplayName() {
        String displayName = sp.getString(KEY_DISPLAY_NAME, null);
        // A missing or empty display name falls back to getUsername, so the result is null only
        // when the username is unset as well.
        return (displayName != null && displayName.length() > 0) ? displayName : getUsername();
    }

    @Override
    public void setDisplayName(String value) {
        editor.putString(KEY_DISPLAY_NAME, value);
        editor.commit();
    }

    @Override
    public boolean getFirstInstall() {
        // A missing key counts as a first install (true). Once a flag has been saved, the saved
        // value is returned.
        if (sp.contains(KEY_FIRST_INSTALL)) return sp.getBoolean(KEY_FIRST_INSTALL, false);
        return true;
    }

    @Override
    public void setFirstInstall(boolean value) {
        editor.putBoolean(KEY_FIRST_INSTALL, value);
        editor.commit();
    }

    private static final String KEY_FAV_ICON = "fav_icon";

    @Override
    public String getFavIcon() {
        return sp.getString(KEY_FAV_ICON, null);
    }

    @Override
    public void setFavIcon(String value) {
        editor.putString(KEY_FAV_ICON, value);
        editor.commit();
    }

    private static final String KEY_FAV_ICON_PATH = "fav_icon_path";

    @Override
    public String getFavIconPath() {
        return sp.getString(KEY_FAV_ICON_PATH, null);
    }

    @Override
    public void setFavIconPath(String value) {
        editor.putString(KEY_FAV_ICON_PATH, value);
        editor.commit();
    }

    private static final String KEY_GUIDANCE_CODE = "key_guidance_code";

    @Override
    public int getGuidanceCode() {
        // Reads 0 until a code has been saved.
        return sp.getInt(KEY_GUIDANCE_CODE, 0);
    }

    @Override
    public void setGuidanceCode(int guidanceCode) {
        editor.putInt(KEY_GUIDANCE_CODE, guidanceCode);
        editor.commit();
    }

    private static final String KEY_CITY_MID5 = "cityMd5";

    @Override
    public String getCityMd5() {
        return sp.getString(KEY_CITY_MID5, null);
    }

    @Override
    public void setCityMd5(String cityMd5) {
        editor.putString(KEY_CITY_MID5, cityMd5);
        editor.commit();
    }

    private static final String KEY_NEW_CITY_MID5 = "newCityMd5";

    @Override
    public String getNewCityMd5() {
        return sp.getString(KEY_NEW_CITY_MID5, null);
    }

    @Override
    public void setNewCityMd5(String cityMd5) {
        editor.putString(KEY_NEW_CITY_MID5, cityMd5);
        editor.commit();
    }

    private static final String KEY_CLIENT_ID = "clientUCID";
    private static final String KEY_GETUI_CLIENT_ID = "geTuiClientID";

    /**
     * The key string equals KEY_SWITCH_COMM_NEW_HOUSE, so after setCommNewHouseSwitch runs,
     * hasOldCommNewHouseConfig returns true.
     */
    private static final String KEY_COMM_NEW_HOUSE_SWITCH = "switchCommNewHouse";

    @Override
    public int getCommNewHouseSwitch() {
        return sp.getInt(KEY_COMM_NEW_HOUSE_SWITCH, 0);
    }

    @Override
    public void setCommNewHouseSwitch(int value) {
        editor.putInt(KEY_COMM_NEW_HOUSE_SWITCH, value);
        editor.commit();
    }

    private static final String KEY_IS_RECEIVE_CHAT = "isReceiveChat";

    @Override
    public boolean isReceiveChat() {
        // Defaults to true before any value is saved.
        return sp.getBoolean(KEY_IS_RECEIVE_CHAT, true);
    }

    @Override
    public void setReceiveChat(boolean value) {
        editor.putBoolean(KEY_IS_RECEIVE_CHAT, value);
        editor.commit();
    }

    @Override
    public boolean hasOldPriceChangeConfig() {
        // The literal is the same string as KEY_SWITCH_PRICE_CHANGED, declared below. Only the
        // key's presence is checked; its value is not read.
        return sp.contains("switchPriceChanged");
    }

    private static final String KEY_SWITCH_PRICE_CHANGED = "switchPriceChanged";
    private static final String KEY_SWITCH_COMM_NEW_HOUSE = "switchCommNewHouse";

    @Override
    public boolean hasOldDealSwitchConfig() {
        return sp.contains(KEY_SWITCH_DEAL);
    }

    @Override
    public boolean hasOldCommNewHouseConfig() {
        return sp.contains(KEY_SWITCH_COMM_NEW_HOUSE);
    }

    /**
     * Both removals go out in one commit. The switchCommNewHouse entry is not touched, so
     * getCommNewHouseSwitch keeps its value.
     */
    @Override
    public void removeOldPushSettingConfig() {
        editor.remove(KEY_SWITCH_PRICE_CHANGED);
        editor.remove(KEY_SWITCH_DEAL);
        editor.commit();
    }

    private static final String KEY_SWITCH_DEAL = "switchDeal";
    private static final String KEY_ORDER_ACCOUNT_NAME = "orderAccountName";
    private static final String KEY_SELLHOUSE_TIPS = "sellHouseTips";
    private static final String KEY_SM_ID = "shuMengID";
    private  static final String KEY_H5_VERSION = "ownerH5Version";

    private static final String KEY_DELEGATION_ID = "delegationId";

    @Override
    public String getDelegationId() {
        return sp.getString(KEY_DELEGATION_ID, null);
    }

    @Override
    public void setDelegationId(String value) {
        editor.putString(KEY_DELEGATION_ID, value);
        editor.commit();
    }

    @Override
    public boolean getFirstShowSellHouseTips() {
        // A missing key means the tips have not been dismissed yet, so it reads as true.
        if (sp.contains(KEY_SELLHOUSE_TIPS)) return sp.getBoolean(KEY_SELLHOUSE_TIPS, false);
        return true;
    }

    @Override
    public void setFirstShowSellHouseTips(boolean value) {
        editor.putBoolean(KEY_SELLHOUSE_TIPS, value);
        editor.commit();
    }

    @Override
    public long getOwnerH5Version() {
        // Returns 0 when no version has been saved.
        if (sp.contains(KEY_H5_VERSION))
            return sp.getLong(KEY_H5_VERSION, 0);
        else return 0;
    }

    @Override
    public void setOwnerH5Version(long value) {
        editor.putLong(KEY_H5_VERSION, value);
        editor.commit();
    }

    private static final String KEY_HAS_MESSAGE = "hasMessage";
    private static final String KEY_MSG_POP_INFO = "msgPopInfo";
    private static final String SELL_HOUSE_KEY_HAS_USERMESSAGE_POP = "sellHousemsgPopInfo";

    @Override
    public boolean getMyFoundationMsgPopInfo() {
        // 未保存过时默认为 true
        if (sp.contains(KEY_MSG_POP_INFO)) return sp.getBoolean(KEY_MSG_POP_INFO, false);
        else return true;
    }

    @Override
    public void setMyFoundationMsgPopInfo(boolean value) {
        editor.putBoolean(KEY_MSG_POP_INFO, value);
        editor.commit();
    }

    @Override
    public boolean getSellHouseMsgPopInfo() {
        // Same pattern as getMyFoundationMsgPopInfo: true until a value is saved.
        if (sp.contains(SELL_HOUSE_KEY_HAS_USERMESSAGE_POP))
            return sp.getBoolean(SELL_HOUSE_KEY_HAS_USERMESSAGE_POP, false);
        else return true;
    }

    @Override
    public void setSellHouseMsgPopInfo(boolean value) {
        editor.putBoolean(SELL_HOUSE_KEY_HAS_USERMESSAGE_POP, value);
        editor.commit();
    }

    private static final String KEY_IS_SHOW_LOCATION_PROMPT = "showLocationPrompt";

    @Override
    public boolean getIsShowLocationPrompt() {
        // Returns true until a value is saved, then returns the saved flag.
        if (sp.contains(KEY_IS_SHOW_LOCATION_PROMPT))
            return sp.getBoolean(KEY_IS_SHOW_LOCATION_PROMPT, false);
        else return true;
    }

    @Override
    public void setIsShowLocationPrompt(boolean value) {
        editor.putBoolean(KEY_IS_SHOW_LOCATION_PROMPT, value);
        editor.commit();
    }

    private static final String KEY_LAST_PROMPT_UPDATE = "promptUpdateTime";

    @Override
    public long getLastPromptUpdate() {
        // A time that was never saved reads as 0.
        if (sp.contains(KEY_LAST_PROMPT_UPDATE))
            return sp.getLong(KEY_LAST_PROMPT_UPDATE, 0);
        else return 0;
    }

    @Override
    public void setLastPromptUpdate(long value) {
        editor.putLong(KEY_LAST_PROMPT_UPDATE, value);
        editor.commit();
    }

    /**
     * 广告数据
     */
    private static final String KEY_ADVERT_DATA = "appAdvertData";

    @Override
    public void setAdvertData(List<String> appAdvertData) {
        // The list is stored as one JSON array string made by Gson, so ["a","b"] is saved as the
        // text ["a","b"]. getAdvertData parses it back with DataUtil.getListData.
        editor.putString(KEY_ADVERT_DATA, DataUtil.mGson.toJson(appAdvertData));
        editor.commit();
    }

    @Override
    public List<String> getAdvertData() {
        return DataUtil.getListData(sp.getString(KEY_ADVERT_DATA, null), String.class);
    }

    private static final String KEY_SHOW_RECORD_ID = "showrecordid";

    @Override
    public String getShowingRecordId() {
        return sp.getString(KEY_SHOW_RECORD_ID, null);
    }

    @Override
    public void setShowingRecordId(String value) {
        editor.putString(KEY_SHOW_RECORD_ID, value);
        editor.commit();
    }
    private  static final String KEY_HOST_COMMENT = "hostComment";
    /**
     * 保存指定 id 的评论状态
     */
    @Override
    public void setHostComment(String csfHoustId, String HostCommentSta) {
        // The id is appended to the prefix, so id "12" uses the key "hostComment12". A null id
        // becomes "hostCommentnull" through string concatenation, and each id gets its own entry.
        editor.putString(KEY_HOST_COMMENT + csfHoustId, HostCommentSta);
        editor.commit();
    }

    /**
     * 获取指定 id 的评论状态
     */
    @Override
    public String getHostComment(String csfHoustId) {
        return sp.getString(KEY_HOST_COMMENT + csfHoustId, null);
    }

    /**
     * 按 code 保存 JS 数据
     */
    private static final String KEY_SHOW_JS_DATA = "js_data";

    @Override
    public void setJsData(String code, String data) {
        // The code is appended to the prefix in the same way: code "home" is stored under
        // "js_datahome".
        editor.putString(KEY_SHOW_JS_DATA + code, data);
        editor.commit();
    }

    /**
     * 获取 code 对应的 JS 数据
     */
    @Override
    public String getJsData(String code) {
        return sp.getString(KEY_SHOW_JS_DATA + code, null);
    }

    private static final String KEY_SHOW_SCHOOL_HOUSE_BUY_DATA = "buySchoolHouse";

    @Override
    public void setSchoolHouseData(String data) {
        editor.putString(KEY_SHOW_SCHOOL_HOUSE_BUY_DATA, data);
        editor.commit();
    }

    @Override
    public String getSchoolHouseData() {
        return sp.getString(KEY_SHOW_SCHOOL_HOUSE_BUY_DATA, null);
    }

    private static final String KEY_SHOW_FIRST_SCHOOL_INDEX_ACTIVITY = "isFirstSchoolIndexActivity";

    @Override
    public boolean isFirstSchoolIndexActivity() {
        // Reads true until setFirstSchoolIndexActivity stores a value.
        return sp.getBoolean(KEY_SHOW_FIRST_SCHOOL_INDEX_ACTIVITY, true);
    }

    @Override
    public void setFirstSchoolIndexActivity(boolean value) {
        editor.putBoolean(KEY_SHOW_FIRST_SCHOOL_INDEX_ACTIVITY, value);
        editor.commit();
    }

    private static final String KEY_REPORT_AGAIN = "report_again";

    @Override
    public boolean isFirstReport() {
        // Despite the key name, this reads true until a value is saved.
        return sp.getBoolean(KEY_REPORT_AGAIN, true);
    }

    @Override
    public void setFirstReport(boolean value) {
        editor.putBoolean(KEY_REPORT_AGAIN, value);
        editor.commit();
    }

    private static final String KEY_IS_SELL_USER = "isSellUser";

    @Override
    public boolean isSellUser() {
        return sp.getBoolean(KEY_IS_SELL_USER, false);
    }

    @Override
    public void setSellUser(boolean value) {
        editor.putBoolean(KEY_IS_SELL_USER, value);
        editor.commit();
    }
    private  static  final String KEY_EVALUATE_HOUSE_TITLE = "setLastEvaHouseTitle";
    @Override
    public void setLastEvaHouseTitle(String title) {
        editor.putString(KEY_EVALUATE_HOUSE_TITLE, title);
        editor.commit();
    }

    private  static final String KEY_SERVICE_HOTLINE = "serviceHotLine";
    private  static final String KEY_SERVICE_WORK_TIME = "serviceWorkTime";
    @Override
    public void setServiceHotLine(String hotLine) {
        editor.putString(KEY_SERVICE_HOTLINE, hotLine);
        editor.commit();
    }

    @Override
    public String getServiceHotLine() {
        return sp.getString(KEY_SERVICE_HOTLINE, null);
    }

    @Override
    public void setServiceWorkTime(String workTime) {
        editor.putString(KEY_SERVICE_WORK_TIME, workTime);
        editor.commit();
    }

    @Override
    public String getServiceWorkTime() {
        // Defaults to the empty string rather than null, unlike getServiceHotLine, so callers get
        // a non-null value even before anything is saved.
        return sp.getString(KEY_SERVICE_WORK_TIME, "");
    }

    @Override
    public List<String> getIpList() {
        // Returns null when no host has been saved. Otherwise the comma-joined string is split
        // back into entries in insertion order, oldest first.
        String ipStr = sp.getString(KEY_HOST_IP, null);
        if (ipStr != null) {
            // Arrays.asList gives a fixed-size list over the split array, so add or remove on the
            // returned list throw UnsupportedOperationException.
            return Arrays.asList(ipStr.split(","));
        } else {
            return null;
        }
    }

    @Override
    public void setIp(String ip) {
        // The new string is built from the stored one and written back whole. A duplicate ip
        // leaves the text unchanged, but it is still committed.
        StringBuilder sb = new StringBuilder();
        String ipsStr = sp.getString(KEY_HOST_IP, null);
        if (ipsStr != null) {
            sb.append(ipsStr);
            String[] ipStrs = ipsStr.split(",");
            if (!Arrays.asList(ipStrs).contains(ip)) {
                // With 9 or more entries stored, the first (oldest) entry and its comma are cut
                // before appending, so the list never grows past 9. For example,
                // "a,b,c,d,e,f,g,h,i" plus "j" becomes "b,c,d,e,f,g,h,i,j".
                if (ipStrs.length > 8) {
                    int ipLength = ipStrs[0].length();
                    sb.delete(0, ipLength + 1);
                }
                sb.append(",");
                sb.append(ip);
            }
        } else {
            // The first host is stored without a separator, so splitting gives a single entry.
            sb.append(ip);
        }
        editor.putString(KEY_HOST_IP, sb.toString());
        editor.commit();
    }

    private static final String KEYE_IS_SHOW_APPSTORE_DIALOG = "hasShowStoreDialog";
    private static final String KEY_SHOW_APPSTORE_DIALOG_COUNT = "showAppStoreDialogCount";
    private static final String KEY_SHOW_FEEDLIST_TOP_RIGHT_IV = "showFeedListTopRightIv";
    private static final String KEY_IS_SHOW_UPDATE_DIALOG = "isShowUpdateDialog";

    @Override
    public boolean isShowAppStoreDialog() {
        // Defaults to false until the flag is saved.
        return sp.getBoolean(KEYE_IS_SHOW_APPSTORE_DIALOG, false);
    }

    @Override
    public void setIsShowAppStoreDialog(boolean value) {
        editor.putBoolean(KEYE_IS_SHOW_APPSTORE_DIALOG, value);
        editor.commit();
    }

    @Override
    public int getShowAppStoreDialogCount() {
        return sp.getInt(KEY_SHOW_APPSTORE_DIALOG_COUNT, 0);
    }

    /**
     * The count is stored as given. Callers increment it themselves, starting from the 0 that
     * getShowAppStoreDialogCount returns by default.
     */
    @Override
    public void setShowAppStoreDialogCount(int value) {
        editor.putInt(KEY_SHOW_APPSTORE_DIALOG_COUNT, value);
        editor.commit();
    }

    @Override
    public boolean getShowFeedListTopRightIv(){
        return sp.getBoolean(KEY_SHOW_FEEDLIST_TOP_RIGHT_IV, true);
    }

    @Override
    public void setShowFeedListTopRightIv(boolean value) {
        editor.putBoolean(KEY_SHOW_FEEDLIST_TOP_RIGHT_IV, value);
        editor.commit();
    }

    @Override
    public boolean getShowUpdateDialog() {
        return sp.getBoolean(KEY_IS_SHOW_UPDATE_DIALOG, false);
    }

    @Override
    public void setShowUpdateDialog(boolean value){
        editor.putBoolean(KEY_IS_SHOW_UPDATE_DIALOG, value);
        editor.commit();
    }

    @Override
    public boolean getFirstOpenAllRviewsAty() {
        return sp.getBoolean(KEY_FIRST_ALL_REVIEW_ATY, true);
    }

    @Override
    public void setFirstOpenAllRviewsAty(boolean bool) {
        editor.putBoolean(KEY_FIRST_ALL_REVIEW_ATY, bool);
        // apply updates the in-memory map at once, so getFirstOpenAllRviewsAty sees the new value
        // immediately while the disk write happens in the background.
        editor.apply();
    }

    // 以传入的 url 本身作为 key 保存和读取
    @Override
    public String getGuide(String url) {
        return sp.getString(url, null);
    }

    @Override
    public void setGuide(String url) {
        // The url is both the key and the value, so getGuide returns the url after setGuide has
        // run for it and null before, which lets a non-null result act as a seen flag. These
        // entries share the file with the fixed keys.
        editor.putString(url, url);
        editor.apply();
    }

    @Override
    public boolean isShowAssetGuide() {
        return sp.getBoolean(KEY_SHOW_ASSET_GUIDE, true);
    }

    @Override
    public void setShowAssetGuide(boolean bool) {
        editor.putBoolean(KEY_SHOW_ASSET_GUIDE, bool);
        // Like the other apply-based setters, the value is readable right away, even though the
        // disk write may not have finished.
        editor.apply();
    }

    /**
     * 返回原生的 sp 对象.
     */
    @Override
    public SharedPreferences getSharedPreferences() {
        return sp;
    }

    /**
     * 返回原生的 edit 对象.
     */
    @Override
    public SharedPreferences.Editor getEditor() {
        // This is the same Editor the setters use, so edits put on it are saved by the next commit
        // or apply from any method here.
        return editor;
    }
}
