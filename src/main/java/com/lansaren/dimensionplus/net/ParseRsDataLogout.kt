/*
 * Handles a forced logout by using the application context. If a user is logged in, it logs them
 * out, shows a login-status error toast and restarts at SplashActivity. If nobody is logged in, it
 * does nothing.
 */
package com.lansaren.dimensionplus.net

import android.content.Intent
import com.lansaren.android.base.RsBase
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.SplashActivity
import com.lansaren.dimensionplus.user.UserCenter

object ParseRsDataLogout : () -> Unit {
    override fun invoke() {
        if (UserCenter.getInstance().isLogin) {
            UserCenter.getInstance().logout();
            ToastUtil.showDialogToast(RsBase.instance.application.getString(R.string.rs_text_login_status_error))
            val intent = Intent(
                RsBase.instance.application,
                SplashActivity::class.java
            )
            // NEW_TASK is needed to start an activity from the application context. Together with
            // CLEAR_TASK it also removes every existing activity in the task, so SplashActivity
            // becomes the only screen and the back button cannot return to screens from before the
            // logout.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            RsBase.instance.application.startActivity(intent)
        }
    }
}
