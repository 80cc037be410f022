/*
 * Holds two static UI codes: the page last brought to the top and the page last destroyed. The
 * setters ignore null or empty codes, so each keeps its previous value. getDigUICode(true) returns
 * the destroyed code, and otherwise the top one.
 */
package com.cydetec.common.dig.refer.page;

import android.text.TextUtils;

/**
 * 在Activity UI渲染相关API调用，获取uicode
 */
public class PageUICode {

    private static String mTopUICode = "";
    private static String mDestoryUICode = "";

    public static String getDigUICode() {
        return getDigUICode(false);
    }

    /**
     * 保留最近销毁页面的uicode
     * @param uicode
     */
    public static void setDestoryUICode(String uicode) {
        if (!TextUtils.isEmpty(uicode)) {
            mDestoryUICode = uicode;
        }
    }
    public static void setTopUICode(String uicode) {

        if (!TextUtils.isEmpty(uicode)) {
            mTopUICode = uicode;
        }
    }

    public static String getDigUICode(boolean destory) {
        if (destory) {
            return mDestoryUICode;
        }
        return mTopUICode;
    }
  
}
