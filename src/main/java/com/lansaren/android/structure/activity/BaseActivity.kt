/*
 * Base activity that gives each screen a ModuleScope, logs every lifecycle callback, and forwards
 * permission results to RsPermission and lifecycle events to the scope. ensureModuleScope creates
 * the scope lazily on first access through getModuleScope, which happens first in onCreate.
 * onRetainCustomNonConfigurationInstance hands the scope across a configuration change, and
 * lastCustomNonConfigurationInstance picks it up again. When a Flutter view is present,
 * dispatchTouchEvent also routes touches to visible fragments before normal dispatch. A
 * CommonViewModel flag shows or hides the loading dialog built in onCreate.
 */
package com.lansaren.android.structure.activity

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Process
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.CallParam
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleScopeOwner
import com.lansaren.android.module.ModuleService
import com.lansaren.android.structure.observeInActivity
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.widget.LoadingDialog
import com.calroto.android.permission.RsPermission
import com.therouter.TheRouter
import io.flutter.embedding.android.FlutterFragment

@Keep
open class BaseActivity : AppCompatActivity() , ModuleScopeOwner{
    /**
     * Set to true in onResume and to false in onPause, so it only reflects whether this activity
     * is resumed. It is read through isAppInForeground.
     */
    private var isForeground = false
    /**
     * Stays null until ensureModuleScope runs and is never reset afterwards, so one scope serves
     * the whole activity instance.
     */
    private var mModuleScope: ModuleScope? = null
    val commonViewModel = CommonViewModel()
    /**
     * Built in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var commonLoading : LoadingDialog

    /**
     * Copies every pointer of event into a new touchscreen event and subtracts a child view's
     * window offset from each coordinate. For a view at (0, 200), a touch at (50, 300) becomes
     * (50, 100). Times, action, meta and button state, precision, device and flags are carried
     * over unchanged.
     */
    private fun createRealMotionEvent(event: MotionEvent, translationX: Int, translationY: Int): MotionEvent {
        val pp = arrayOfNulls<MotionEvent.PointerProperties>(event.pointerCount)
        val pc = arrayOfNulls<MotionEvent.PointerCoords>(event.pointerCount)
        for (i in 0 until event.pointerCount) {
            MotionEvent.PointerProperties().also {
                event.getPointerProperties(i, it)
                pp[i] = it
            }
            MotionEvent.PointerCoords().also {
                event.getPointerCoords(i, it)
                it.x = it.x - translationX
                it.y = it.y - translationY
                pc[i] = it
            }
        }
        return MotionEvent.obtain(event.downTime, event.eventTime, event.action, event.pointerCount,
            pp, pc, event.metaState, event.buttonState, event.xPrecision, event.yPrecision,
            event.deviceId, event.edgeFlags, InputDevice.SOURCE_TOUCHSCREEN, event.flags
        )
    }

    /**
     * The extra routing only runs when a Flutter view is in the hierarchy. Each visible
     * BaseFragment first gets the raw event, and the first one that returns true consumes it.
     * Otherwise every visible fragment whose view contains the touch gets a translated copy, its
     * result is ignored, and normal dispatch follows. Any exception is logged and the event is
     * reported as handled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // 需要优化，不用所有都去算
        try {
            if (findViewById<View>(FlutterFragment.FLUTTER_VIEW_ID) != null){
                // toList() iterates over a snapshot, so fragments added or removed during dispatch
                // do not disturb the loop.
                supportFragmentManager.fragments.toList().forEach {
                    if (it is BaseFragment && !it.isHidden && it.isVisible) {
                        if (it.dispatchTouchEvent(ev)) {
                            return true
                        }
                    }
                }
                supportFragmentManager.fragments.toList().forEach {
                    if (!it.isHidden && it.isVisible) {
                        val location = IntArray(2)
                        it.view?.apply {
                            it.view?.getLocationInWindow(location)
                            ev?.apply {
                                // Both edges are inclusive and both sides are window coordinates.
                                // A view at (0, 200) sized 1080x800 accepts y from 200 to 1000.
                                if (location[0] <= this.x && this.x <= location[0] + width &&
                                    location[1] <= this.y && this.y <= location[1] + height
                                ) {
                                    val realEvent = createRealMotionEvent(this, location[0], location[1])
                                    it.view?.dispatchTouchEvent(realEvent)
                                }
                            }
                        }
                    }
                }
            }
            return super.dispatchTouchEvent(ev)
        }catch (e: Exception) {
            RsLog.logDefault( "BaseActivity dispatchTouchEvent Exception " + e )
        }
        return true
    }

    /**
     * Reaches the platform dispatch without the fragment routing above; the result from super is
     * discarded.
     */
    fun dispatchTouchEventToSuper(ev: MotionEvent?) {
        super.dispatchTouchEvent(ev)
    }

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
        // application is still null before the activity is attached, so any request for the scope
        // is refused.
        if (application == null) {
            throw IllegalStateException("Your baseActivity is not yet attached to the Application instance. You can't request ModuleServer before onCreate call.")
        }
        ensureModuleScope()
        return mModuleScope!!
    }

    override fun getResources(): Resources {
        // Applies a fresh default Configuration with the current display metrics on every call.
        // Settings such as font scale are therefore replaced by their defaults for this activity's
        // resources.
        return super.getResources().apply {
            this.updateConfiguration(Configuration().apply {
                setToDefaults()
            }, displayMetrics)
        }
    }

    val isAppInForeground: Boolean
        get() = isForeground

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        RsLog.logLifeCycle("onActivityResult " + this +" requestCode = " + requestCode + " resultCode = " + resultCode)
        // RsPermission receives every activity result, whatever the request code.
        RsPermission.instance.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RsLog.logLifeCycle("onAttachedToWindow " + this)
    }

    override fun onBackPressed() {
        // Exceptions from the back handling in super are logged instead of propagated, and the
        // lifecycle log is then skipped.
        try {
            super.onBackPressed()
            RsLog.logLifeCycle("onBackPressed " + this )
        } catch (e : Exception) {
            RsLog.logFormatted("onBackPressed " + "exception: ${e.message}")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RsLog.logLifeCycle("onCreate " + this + " " + savedInstanceState?.keySet()?.joinToString(","))
        // Keeps the screen on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // This is the first access to moduleScope, which creates or restores the scope via
        // ensureModuleScope.
        moduleScope.onCreate()

        commonLoading =  LoadingDialog.Builder(this).build()
        // true shows the loading dialog and false dismisses it.
        observeInActivity(commonViewModel.flag){ isShow ->
            if(isShow){
                commonLoading.show()
            }else{
                commonLoading.dismiss()
            }
        }

        TheRouter.inject(this)
    }

    override fun onDestroy() {
        // super runs first. If any step throws, the steps after it are skipped and the exception
        // is only logged.
        try {
            super.onDestroy()
            RsLog.logLifeCycle("onDestroy " + this)
            moduleScope.onDestroy()
            RsPermission.instance.removeRuntime(this)
        } catch ( e: Exception) {
            RsLog.logDefault("BaseActivity onDestroy Exception " + e)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RsLog.logLifeCycle("onDetachedFromWindow " + this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        RsLog.logLifeCycle("onKeyDown " + this + " keyCode = " + keyCode + " event = " + event?.action)
        return super.onKeyDown(keyCode, event)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        RsLog.logLifeCycle("onLowMemory " + this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        RsLog.logLifeCycle("onNewIntent " + this + " intent = " + intent)
    }

    override fun onPause() {
        super.onPause()
        RsLog.logLifeCycle("onPause " + this)
        // Cleared before the scope is told about the pause.
        isForeground = false
        moduleScope.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RsLog.logLifeCycle("onRequestPermissionsResult " + this +" requestCode = " + requestCode + " permissions = " + permissions.joinToString(",") + " grantResults = " + grantResults.joinToString(","))
        RsPermission.instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        super.onRestart()
        RsLog.logLifeCycle("onRestart " + this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        RsLog.logLifeCycle("onRestoreInstanceState " + this + " savedInstanceState = " + savedInstanceState.keySet().joinToString(","))
    }

    override fun onResume() {
        super.onResume()
        RsLog.logLifeCycle("onResume " + this)
        isForeground = true
        moduleScope.onResume()
    }

    override fun onRetainCustomNonConfigurationInstance(): Any? {
        RsLog.logLifeCycle("onRetainCustomNonConfigurationInstance " + this )
        // Hands the scope to the instance created after a configuration change. If this instance
        // never created its own, the one it received is passed on so the scope is not lost.
        return mModuleScope ?: (lastCustomNonConfigurationInstance as? ModuleScope)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        RsLog.logLifeCycle("onSaveInstanceState " + this +" outState = " + outState.keySet().joinToString(","))
    }

    override fun onStart() {
        // If the platform start fails, the stack trace is printed and logged, the whole process is
        // killed, and the lifecycle log is skipped.
        try {
            super.onStart()
        }catch (e : Exception) {
            e.printStackTrace()
            RsLog.logFormatted("BaseActivity onStart Exception " + e)
            Process.killProcess(Process.myPid())
            return
        }
        RsLog.logLifeCycle("onStart " + this)

    }

    override fun onStop() {
        super.onStop()
        RsLog.logLifeCycle("onStop " + this)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        RsLog.logLifeCycle("onTrimMemory " + this +" level = " + level)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        RsLog.logLifeCycle("onUserLeaveHint " + this )
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        RsLog.logLifeCycle("onWindowFocusChanged " + this + " " + hasFocus)
    }

}
