package com.lansaren.dimensionplus.onelogin

import android.app.Activity

/**
 * What the one-tap login page (RsOneLogin) reports back. Every callback is optional; a page
 * overrides only those it acts on.
 */
abstract class RsAbstractOneLoginListener {

    open fun onAuthActivityCreated(activity: Activity?) {}

    /** The back button of the auth page. */
    open fun onBackClick() {}

    open fun onLoginClick() {}

    open fun onLoginLoading() {}

    /** The carrier accepted the number: the ids the gateway needs to log in. */
    open fun onLoginResult(processId: String, token: String, authCode: String) {}

    /** "Other number": switch to the SMS login. */
    open fun onSwitchClick() {}

    open fun onPhoneLoginClick() {}

    /** The third-party login entry on the auth page. */
    open fun onThirdLoginClick() {}
}
