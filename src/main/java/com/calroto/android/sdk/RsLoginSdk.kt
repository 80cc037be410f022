package com.calroto.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calroto.android.sdk.net.HttpManager
import com.calroto.android.sdk.net.LoginApi
import com.calroto.android.sdk.net.LoginUri
import com.calroto.android.sdk.net.NetConfig
import com.calroto.android.sdk.net.TrimOnAddCompositeSubscription
import okhttp3.FormBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Web login: showLogin opens the H5 login page (LoginUri.getThirdLoginPage) in RsLoginActivity.
 * The page ends by loading its redirect address (a non-http scheme, e.g. "example:/login") with a
 * ticket; the ticket is exchanged for the session token at the gateway, and the result goes to the
 * LoginCallBack.
 */
object RsLoginSdk {

    const val FAIL_NO_TICKET = -1
    const val FAIL_NETWORK = -2
    const val FAIL_NO_TOKEN = -3

    private const val TOKEN_PATH = "app/v1/login/token"
    private const val LOGIN_TYPE = "third_party"

    private var isDebug = false
    private var token: String? = null
    private var callBack: LoginCallBack? = null
    private val subscriptions = TrimOnAddCompositeSubscription()

    @JvmStatic
    fun init(isDebug: Boolean, context: Context) {
        this.isDebug = isDebug
        NetConfig.setAppContext(context.applicationContext)
    }

    @JvmStatic
    fun setLoginTestUrl(url: String) {
        LoginUri.setTestLoginPageUrl(url)
    }

    @JvmStatic
    fun setLoginReleaseUrl(url: String) {
        LoginUri.setLoginPageUrl(url)
    }

    /**
     * Opens the login page. Without an activity the application context starts it in a new task.
     */
    @JvmStatic
    fun showLogin(activity: Activity?, callBack: LoginCallBack) {
        this.callBack = callBack
        val context: Context = activity ?: NetConfig.appContext ?: return
        val intent = Intent(context, RsLoginActivity::class.java)
            .putExtra(RsLoginActivity.EXTRA_URL, LoginUri.getThirdLoginPage(isDebug))
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Session token of the last successful login, null after logOut.
     */
    @JvmStatic
    fun getToken(): String? = token

    @JvmStatic
    fun logOut() {
        token = null
        callBack = null
        subscriptions.clear()
    }

    /**
     * The login page loaded its redirect address.
     */
    internal fun onRedirect(uri: Uri) {
        val ticket = uri.getQueryParameter("ticket")
        if (ticket.isNullOrEmpty()) {
            finish { it.onLoginFail(FAIL_NO_TICKET) }
            return
        }
        val region = uri.getQueryParameter("region")?.toIntOrNull() ?: 0
        val baseUrl = LoginUri.getBaseUrl(isDebug, region)
        val body = FormBody.Builder()
            .add("ticket", ticket)
            .add("login_type", LOGIN_TYPE)
            .build()
        val api = HttpManager.getInstance().createService(baseUrl, isDebug, null, null, LoginApi::class.java)
        subscriptions.add(
            api.getToken(baseUrl + TOKEN_PATH, null, NetConfig.getUserAgent(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val data = response?.data
                    val newToken = data?.token
                    if (response?.code == 0 && data != null && !newToken.isNullOrEmpty()) {
                        token = newToken
                        finish { it.onLoginSuccess(newToken, data.region, data.user_id ?: 0L) }
                    } else {
                        finish { it.onLoginFail(response?.code?.takeIf { code -> code != 0 } ?: FAIL_NO_TOKEN) }
                    }
                }, {
                    finish { it.onLoginFail(FAIL_NETWORK) }
                })
        )
    }

    /**
     * The user closed the login page before it redirected.
     */
    internal fun onCancel() {
        finish { it.onLoginCancel() }
    }

    private fun finish(action: (LoginCallBack) -> Unit) {
        val callBack = this.callBack ?: return
        this.callBack = null
        action(callBack)
    }
}
