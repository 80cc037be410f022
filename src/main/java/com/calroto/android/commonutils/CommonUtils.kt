/*
 * Keeps the Application passed to init and forwards network, status bar, bitmap and file-path
 * requests to helper objects, using the stored Application wherever no context is passed in. Call
 * init first: context, isNetworkAvailable and the screenshot manager all read the lateinit
 * application, which throws before it is set. init also ties screenshot detection to the app's
 * visible lifetime through the activity lifecycle tracker.
 */
package com.calroto.android.commonutils

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.ColorRes
import com.calroto.android.commonutils.callback.AppLifecycleCallback
import com.calroto.android.commonutils.callback.ScreenShootCallback

object CommonUtils {

    private lateinit var application: Application

    private val rsActivityLifecycleCallbacks by lazy { RsActivityLifecycleCallbacks() }

    /**
     * Built on first access, so calling addScreenShootCallback before init throws because
     * application is still unset.
     */
    private val screenShotManager by lazy { ScreenShotManager(application) }

    val context: Context get() = application

    fun init(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(rsActivityLifecycleCallbacks)

        // The manager registers when the first activity starts and unregisters when the last
        // started activity stops.
        rsActivityLifecycleCallbacks.addAppLifecycleCallback(object : AppLifecycleCallback {
            override fun onAppStarted() {
                screenShotManager.register()
            }

            override fun onAppStopped() {
                screenShotManager.unregister()
            }

        })
    }

    fun addScreenShootCallback(callback: ScreenShootCallback){
        screenShotManager.addCallback(callback)
    }

    fun isNetworkAvailable(): Boolean {
        return NetWorkUtil.isNetworkAvailable(context)
    }

    @SuppressLint("ResourceAsColor")
    fun setStatusBarColor(context: Context, @ColorRes colorRes: Int) {
        StatusBarUtils.setActivityStatusBarColor(context, colorRes)
    }

    fun setStatusBarLightMode(context: Context, isDark: Boolean) {
        StatusBarUtils.setStatusBarDarkMode(context, isDark)
    }

    fun setTransparentStatusBar(context: Context) {
        StatusBarUtils.makeActivityStatusBarTransparent(context)
    }

    fun decodeBitmap(context: Context, path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        // Strings starting with "content" are parsed directly as a Uri, and any other path is
        // first turned into a Uri by getImageUri.
        return if (path.startsWith("content")) {
            BitmapUtils.decodeSampledBitmap(context, Uri.parse(path), reqWidth, reqHeight)
        } else {
            val uri = BitmapUtils.getImageUri(context, path)
            BitmapUtils.decodeSampledBitmap(context, uri, reqWidth, reqHeight)
        }
    }

    fun getFilePath(context: Context, uri: Uri): String {
        return FileUtils.getPath(context, uri)
    }
}
