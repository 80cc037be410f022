/*
 * Pairs a login status, defaulting to "NOTLOGIN", with user and identity records that start null.
 */
package com.lansaren.dimensionplus.flutter.models;

import androidx.annotation.Keep;

@Keep
public class AccountInfo {
    public String loginStatus = "NOTLOGIN";
    public UserModel userModel;
    public Identity identity;
}
