package com.calroto.android.sdk

/**
 * Result of RsLoginSdk.showLogin. Exactly one method is called per showLogin.
 */
interface LoginCallBack {

    /**
     * token is the session token of the login exchange; region and userId come with it.
     */
    fun onLoginSuccess(token: String, region: String?, userId: Long)

    /**
     * The user left the login page without logging in.
     */
    fun onLoginCancel()

    /**
     * failCode is the server's code, or one of the RsLoginSdk.FAIL_* codes.
     */
    fun onLoginFail(failCode: Int)
}
