/*
 * Deprecated activity that only supplies its layout resource to RsBaseActivity.
 */
package com.lansaren.dimensionplus.mine.login

import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity

//打开一键登录封装
@Deprecated("")
class RsOneLoginActivity : RsBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.layout_activity_rs_one_login_acticity
    }
}
