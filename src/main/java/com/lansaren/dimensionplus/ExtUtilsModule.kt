/*
 * Exposes a module named extUtilsModule whose revealInFinder method opens FileManagerActivity on a
 * given path; all four lifecycle hooks do nothing.
 */
package com.lansaren.dimensionplus

import android.content.Intent
import androidx.annotation.Keep
import com.lansaren.android.base.RsBase
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.dimensionplus.filemanage.FileManagerActivity

@Module(name = "extUtilsModule")
@Keep
class ExtUtilsModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {

    override fun onResume() {}
    override fun onPause() {}
    override fun onCreate() {}
    override fun onDestroy() {}


    @Method("revealInFinder")
    fun revealInFinder(path: String, moduleCallback: ModuleCallback) {
        val rsBase: RsBase = RsBase
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required because
        // there is no calling activity task to join; the path travels as the filePath extra.
        var intent = Intent(rsBase.getApplication(), FileManagerActivity::class.java)
        intent.putExtra("filePath", path)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        rsBase.getApplication().startActivity(intent)
    }
}
