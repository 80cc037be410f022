/*
 * Shows the account screen for the cached user. It fills in the layout's phone text with the
 * user's phone and opens the change-phone and cancel-account flows in LoginActivity. The cancel
 * button appears only when new_bind_url is non-empty.
 */
package com.lansaren.dimensionplus.mine.info

import android.os.Bundle
import android.view.View
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.StringUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.mine.login.LoginActivity
import com.lansaren.dimensionplus.user.UserCenter
import kotlinx.android.synthetic.main.layout_activity_account_manage.*

class AccountManageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_account_manage)
        // The text already set on tv_phone by the layout serves as the format pattern. A null user
        // model passes null as its argument.
        tv_phone.text = java.lang.String.format(tv_phone.text.toString(), UserCenter.getInstance().userModel?.phone)

        btn_change_phone.visibility = View.VISIBLE

        btn_cancel_account.setOnClickListener {
            LoginActivity.startCancelAccount(it.context)
        }

        btn_change_phone.setOnClickListener {
            LoginActivity.startChangePhoneNumber(it.context)
        }
        backView.setOnClickListener {
            onBackPressed()
        }

        if (StringUtil.isNotEmpty(UserCenter.getInstance().userModel?.new_bind_url)) {
            btn_cancel_account.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            btn_cancel_account.visibility = View.INVISIBLE
        }

    }

}
