/*
 * Keeps one CollectRequestBean in a static field and stores it as JSON in private
 * SharedPreferences, so only the first read has to parse. getCollectInfo fills the field from
 * storage when it is empty, and setCollectInfo updates the field and storage together.
 */
package com.renrevio.walletsdk.collectforlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CollectInfoManager {

    private static final String COLLECTINFO_SP_NAME = "collectInfoSpName";
    private static final String COLLECTINFO_INFO = "collectInfo";
    private static CollectRequestBean mCollectInfo;

    private CollectInfoManager() {
    }

    public static CollectRequestBean getCollectInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences(COLLECTINFO_SP_NAME, Context.MODE_PRIVATE);
        // Once the field is set, the stored JSON is not read again.
        if (mCollectInfo != null)
            return mCollectInfo;
        String userInfoStr = sp.getString(COLLECTINFO_INFO, "");
        if (!TextUtils.isEmpty(userInfoStr)) {
            try {
                mCollectInfo = JsonUtils.fromJson(userInfoStr, CollectRequestBean.class);
            } catch (Exception e) {
                // A parse failure leaves the field null, so the next call parses again.
                return null;
            }
            return mCollectInfo;
        }else {
            return null;
        }
    }

    public static void setCollectInfo(Context context, CollectRequestBean collectInfo){
        SharedPreferences sp = context.getSharedPreferences(COLLECTINFO_SP_NAME, Context.MODE_PRIVATE);
        mCollectInfo = collectInfo;
        // Null is stored as an empty string, which getCollectInfo reads back as null.
        String collectInfoStr = "";
        if (collectInfo != null) {
            collectInfoStr = JsonUtils.toJson(collectInfo);
        }
        // commit writes synchronously, so the value is on disk before this returns.
        sp.edit().putString(COLLECTINFO_INFO, collectInfoStr).commit();
    }

    public void removeCollectUserInfo(Context context) {
        setCollectInfo(context, null);
    }

}
