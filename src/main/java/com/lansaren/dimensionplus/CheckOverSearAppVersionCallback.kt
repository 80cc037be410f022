/*
 * Retrofit callback for the app-version request that shows the upgrade dialog on the assigned
 * activity when the response succeeds.
 */
package com.lansaren.dimensionplus

import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.dimensionplus.model.AppVersionModel
import retrofit2.Response

class CheckOverSearAppVersionCallback : CallbackAdapter<BaseResultModel<AppVersionModel>>() {
    /**
     * Must be assigned before the response arrives; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: MainActivity

    override fun onResponse(model: BaseResultModel<AppVersionModel>?, response: Response<BaseResultModel<AppVersionModel>>?, e: Throwable?) {
        // A null model, a nonzero code or a finishing activity ends silently, and the error
        // argument is never read.
        if (model != null && model.code == 0 && !this.activity.isFinishing) {
            UpdateDialogHelper.showUpgradeDialog(this.activity, model.data)
        }
    }
}
