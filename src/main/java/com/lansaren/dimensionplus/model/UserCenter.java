/*
 * Process-wide login state kept in a lazily built singleton. The constructor restores isLogin and
 * the user model from PreferenceStore, and Login, update and Logout keep the in-memory model,
 * StorageManager2 and preferences in step. getToken and the identity getters fall back to fixed
 * values when no one is logged in.
 */
package com.lansaren.dimensionplus.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lansaren.dimensionplus.event.LoginEventBus;
import com.lansaren.dimensionplus.log.AppLogger;
import com.lansaren.dimensionplus.uitls.PreferenceStore;
import com.lansaren.dimensionplus.uitls.StorageManager2;

public class UserCenter {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static UserCenter instance = null;
    private Boolean isLogin;
    private UserModel mUserModel;
    private UserCenter(){
        isLogin = (Boolean)PreferenceStore.get("isLogin",false);
        mUserModel = null;
        // A restored user with an empty id counts as logged out: Logout clears the stored state
        // and the constructor returns before saveUser.
        if (isLogin){
            mUserModel = JSON.parseObject((String)PreferenceStore.get("UserModel",""), UserModel.class );
            AppLogger.log("user center init userModel = %s", mUserModel);
            if (TextUtils.isEmpty(mUserModel.getId())) {
                Logout();
                return;
            }
            StorageManager2.getInstance().saveUser(mUserModel);
        }
    }

    public static UserCenter getInstance() {

        if (instance == null) {
            synchronized (UserCenter.class) {
                if (instance == null) {
                    instance = new UserCenter();
                }
            }
        }

        return instance;
    }

    /**
     * State is saved to StorageManager2 and preferences before LoginEventBus fires, so listeners
     * read the new user once notified.
     */
    public void Login(UserModel model){
        AppLogger.log("login userModel = %s", model);
        mUserModel = model;
        isLogin = true;
        StorageManager2.getInstance().saveUser(mUserModel);
        PreferenceStore.put("isLogin",isLogin);
        PreferenceStore.put("UserModel",mUserModel.toString());
        LoginEventBus.INSTANCE.notifyLoginChanged();
    }

    /**
     * Replaces and saves the model without touching isLogin or notifying LoginEventBus.
     */
    public void update(UserModel model) {
        AppLogger.log("update userModel = %s", model);
        mUserModel = model;
        StorageManager2.getInstance().saveUser(mUserModel);
        PreferenceStore.put("UserModel",mUserModel.toString());
    }

    /**
     * Clears memory, StorageManager2 and both preference keys, but sends no LoginEventBus notice,
     * unlike Login.
     */
    public void Logout(){
        mUserModel = null;
        isLogin = false;
        StorageManager2.getInstance().clear();
        PreferenceStore.put("isLogin",isLogin);
        PreferenceStore.put("UserModel","");
    }

    /**
     * Returns an empty string whenever isLogin is false, so callers can tell "no token" apart
     * without a null check.
     */
    public String getToken(){
        if (isLogin) {
            return mUserModel.getToken();
        }else {
            return "";
        }
    }

    public boolean getLoginStatus(){
        return isLogin;
    }

    public UserModel getUserModel() {
        return mUserModel;
    }

    /**
     * Falls back to "LITE" when not logged in or when no model is held.
     */
    public String getIdentity() {
        return isLogin && mUserModel != null ? mUserModel.getIdentity() : "LITE";
    }

    public String getIdentityHz() {
        // Same rule as getIdentity, with a fixed fallback text instead of the model's identity
        // text.
        return  isLogin && mUserModel != null ? mUserModel.getIdentityHanZi() : "\u4e2a\u4eba\u8eab\u4efd";
    }
}
