/*
 * Reads screen size, orientation and form factor from display metrics and configuration, and reads
 * and writes the system brightness settings. Width takes the caller's context; height,
 * orientation, tablet and full-screen checks read through appContext, so they follow the
 * application's resources rather than any activity's. Several functions only forward to another
 * one under a second name. Brightness writes go to Settings.System, which needs the app to be
 * allowed to modify system settings, as canWriteSettings reports; without it the platform throws
 * SecurityException.
 */
package com.lansaren.android.utils

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.lansaren.android.base.RsBase

/**
 * Screen size, orientation and system brightness. Calls without a context read the application's
 * current configuration.
 */
object ScreenUtils {

    /**
     * A getter, so RsBase.application is read again on each access instead of being captured when
     * the object is created.
     */
    private val appContext: Context
        get() = RsBase.application

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun screenWidth(context: Context): Int = getScreenWidth(context)

    @JvmStatic
    fun getScreenHeight(): Int = appContext.resources.displayMetrics.heightPixels

    @JvmStatic
    fun screenHeight(): Int = getScreenHeight()

    /**
     * The JvmName keeps this getter from having the JVM signature getScreenHeight(), which would
     * clash with the function of that name.
     */
    val screenHeight: Int
        @JvmName("screenHeightValue") get() = getScreenHeight()

    /**
     * Any orientation that is not landscape, including an undefined one, counts as portrait.
     */
    @JvmStatic
    fun isPortrait(): Boolean =
        appContext.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    /**
     * Tablet: the smallest screen width is at least 600dp.
     */
    @JvmStatic
    fun isTablet(): Boolean = appContext.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isPad(): Boolean = isTablet()

    /**
     * Full-screen (edge-to-edge) display: the long side of the real screen is at least 1.97 times
     * the short side.
     */
    @JvmStatic
    fun isFullScreen(): Boolean {
        // getRealMetrics gives the whole physical display, system bars included, so bars do not
        // lower the ratio.
        val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(metrics)
        // Taking the max and min makes the result the same in portrait and landscape. For example,
        // 1080x2400 gives 2.22 (true) and 1080x1920 gives 1.78 (false).
        val longSide = maxOf(metrics.widthPixels, metrics.heightPixels).toFloat()
        val shortSide = minOf(metrics.widthPixels, metrics.heightPixels).toFloat()
        // Without the shortSide check, a zero size would give Infinity and count as full screen.
        return shortSide > 0 && longSide / shortSide >= 1.97f
    }

    @JvmStatic
    fun canWriteSettings(context: Context): Boolean = Settings.System.canWrite(context)

    /**
     * A missing mode setting defaults to manual, so it reads as not automatic.
     */
    @JvmStatic
    fun isAutoBrightnessEnabled(context: Context): Boolean = Settings.System.getInt(
        context.contentResolver,
        Settings.System.SCREEN_BRIGHTNESS_MODE,
        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
    ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC

    @JvmStatic
    fun openAutoScreenBrightness(context: Context) {
        Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        )
    }

    @JvmStatic
    fun closeAutoScreenBrightness(context: Context) {
        Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        )
    }

    /**
     * System brightness 0..255, or -1 when it cannot be read.
     */
    @JvmStatic
    fun getScreenBrightness(context: Context): Int =
        Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1)

    @JvmStatic
    fun setScreenBrightness(context: Context, brightness: Int) {
        // Out-of-range input is clamped. For example, 300 becomes 255 and -5 becomes 0.
        Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            brightness.coerceIn(0, 255)
        )
    }
}
