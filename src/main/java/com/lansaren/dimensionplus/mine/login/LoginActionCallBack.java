/*
 * Callback receiving a login's outcome: a success flag and a token.
 */
package com.lansaren.dimensionplus.mine.login;

public interface LoginActionCallBack {
    public void onLoginResult(boolean isSuccess,String token);
}
