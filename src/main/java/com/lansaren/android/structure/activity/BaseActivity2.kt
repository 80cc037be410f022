/*
 * Activity base on FragmentActivity with the same ModuleScope handling as BaseActivity.
 * ensureModuleScope creates or reuses a scope and getModuleScope serves it. onCreate, onPause,
 * onResume and onDestroy forward to the scope, and onRetainCustomNonConfigurationInstance passes
 * it across configuration changes. Permission and activity results go to RsPermission, and each
 * callback is logged with the runtime class name. Unlike BaseActivity, it has no touch routing,
 * loading dialog, foreground flag or exception handling around lifecycle calls.
 */
package com.lansaren.android.structure.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.CallParam
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleScopeOwner
import com.lansaren.android.module.ModuleService
import com.calroto.android.permission.RsPermission

@Keep
open class BaseActivity2: FragmentActivity(), ModuleScopeOwner {
    /**
     * Stays null until ensureModuleScope runs and is never reset afterwards.
     */
    private var mModuleScope: ModuleScope? = null

    /**
     * invokeAsync is skipped when the scope returns no server.
     */
    internal fun call(callParam: CallParam, callback: ModuleCallback?) {
        moduleScope.server()?.invokeAsync(callParam, callback)
    }

    @CallSuper
    open fun ensureModuleScope() {
        if (mModuleScope == null) {
            (lastCustomNonConfigurationInstance as? ModuleScope)?.let {
                mModuleScope = it
            }
            if (mModuleScope == null) {
                mModuleScope = ModuleScope(applicationContext)
            }
            ModuleService.instance.obtainServer(mModuleScope!!)
        }
    }

    /**
     *
     * Get the [ModuleScope] instance that handles the current request.
     * You can retrieve this instance by [com.lansaren.android.module.ModuleScopeOwner.getModuleScope].
     *
     * @return The portal instance of the [ModuleScopeOwner]
     */
    override fun getModuleScope(): ModuleScope {
        // application is null before the activity is attached. The !! below relies on
        // ensureModuleScope having set the field.
        if (application == null) {
            throw IllegalStateException("Your baseActivity is not yet attached to the Application instance. You can't request ModuleServer before onCreate call.")
        }
        ensureModuleScope()
        return mModuleScope!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // this::class.java.name logs the concrete subclass, not BaseActivity2.
        RsLog.logLifeCycle(this::class.java.name + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode)
        // Every result reaches RsPermission, whatever the request code.
        RsPermission.instance.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RsLog.logLifeCycle(this::class.java.name + " onAttachedToWindow")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        RsLog.logLifeCycle(this::class.java.name + " onBackPressed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RsLog.logLifeCycle(this::class.java.name + " onCreate " + savedInstanceState?.keySet()?.joinToString(","))
        // Keeps the screen on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // This is the first access to moduleScope, which creates or restores the scope.
        moduleScope.onCreate()
    }

    override fun onDestroy() {
        // An exception here propagates and skips the scope and permission cleanup below.
        super.onDestroy()
        RsLog.logLifeCycle(this::class.java.name + " onDestroy")
        moduleScope.onDestroy()
        RsPermission.instance.removeRuntime(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RsLog.logLifeCycle(this::class.java.name + " onDetachedFromWindow")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        RsLog.logLifeCycle(this::class.java.name + " onKeyDown keyCode = " + keyCode + " event = " + event?.action)
        return super.onKeyDown(keyCode, event)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        RsLog.logLifeCycle(this::class.java.name + " onLowMemory")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        RsLog.logLifeCycle(this::class.java.name + " onNewIntent intent = " + intent)
    }

    override fun onPause() {
        super.onPause()
        RsLog.logLifeCycle(this::class.java.name + " onPause")
        // The scope hears about the pause after the platform has handled it; onResume follows the
        // same order.
        moduleScope.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RsLog.logLifeCycle(this::class.java.name + " onRequestPermissionsResult requestCode = " + requestCode + " permissions = " + permissions.joinToString(",") + " grantResults = " + grantResults.joinToString(","))
        RsPermission.instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        super.onRestart()
        RsLog.logLifeCycle(this::class.java.name + " onRestart")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        RsLog.logLifeCycle(this::class.java.name + " onRestoreInstanceState savedInstanceState = " + savedInstanceState.keySet().joinToString(","))
    }

    override fun onResume() {
        super.onResume()
        RsLog.logLifeCycle(this::class.java.name + " onResume")
        moduleScope.onResume()
    }

    override fun onRetainCustomNonConfigurationInstance(): Any? {
        RsLog.logLifeCycle(this::class.java.name + " onRetainCustomNonConfigurationInstance")
        // Passes on the previous instance's scope when this one never created its own, so a scope
        // survives repeated configuration changes.
        return mModuleScope ?: (lastCustomNonConfigurationInstance as? ModuleScope)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the key names of outState are logged, joined with commas, not their values.
        RsLog.logLifeCycle(this::class.java.name + " onSaveInstanceState outState = " + outState.keySet().joinToString(","))
    }

    override fun onStart() {
        super.onStart()
        RsLog.logLifeCycle(this::class.java.name + " onStart")
    }

    override fun onStop() {
        super.onStop()
        RsLog.logLifeCycle(this::class.java.name + " onStop")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        RsLog.logLifeCycle(this::class.java.name + " onTrimMemory level = " + level)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        RsLog.logLifeCycle(this::class.java.name + " onUserLeaveHint")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        RsLog.logLifeCycle(this::class.java.name + " onWindowFocusChanged " + hasFocus)
    }
}
