/*
 * Hosts one WebViewFragment and provides static launchers that pack a URL and display options into
 * Intent extras. onCreate hands all of those extras to the fragment as its arguments. Back presses
 * and activity results are routed to the fragment first. The companion's finishCallback is shared
 * state: each call to the main launcher that gets past its empty-URL check replaces it, so only
 * the latest callback survives, and finish runs it once.
 */
package com.lansaren.dimensionplus.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.lansaren.android.utils.StringUtil
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.fragments.WebViewFragment
import com.lansaren.dimensionplus.gyroscope.GyroscopeImageView

class WebViewActivity : BaseRsActivity() {

    private var viewCache = mutableMapOf<Int, View>()

    companion object {
        // Invoked once when the activity finishes, then cleared
        private var finishCallback: (()->Unit)?=null

        // Only direct children are searched, and the first match wins; any non-ViewGroup or a
        // group with no matching child gives null.
        fun findGyroscopeImageView(view: View?): GyroscopeImageView? {
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    if (child is GyroscopeImageView) {
                        return child
                    }
                }
            }
            return null
        }

        // Passes the source view's bounds and gyroscope offsets to the started activity
        fun startActivityWithTransition(activity: Activity, sourceView: View?, intent: Intent) {
            // With no source view the activity starts without bounds or offsets.
            if (sourceView == null) {
                activity.startActivity(intent)
                return
            }

            // The visible part of the source view in screen coordinates becomes the intent's
            // sourceBounds.
            val sourceRect = Rect()
            sourceView.getGlobalVisibleRect(sourceRect)
            intent.sourceBounds = sourceRect
            // A source that is itself a GyroscopeImageView takes precedence over its children;
            // otherwise the offsets come from its first gyroscope child, if it has one.
            if (sourceView is GyroscopeImageView) {
                intent.putExtra("OFFSET_X", sourceView.offsetX)
                intent.putExtra("OFFSET_Y", sourceView.offsetY)
                activity.startActivity(intent)
                // Passing 0, 0 suppresses the default window animation.
                activity.overridePendingTransition(0, 0)
            } else {
                val gyroscopeImageView = findGyroscopeImageView(sourceView)
                if (gyroscopeImageView != null) {
                    intent.putExtra("OFFSET_X", gyroscopeImageView.offsetX)
                    intent.putExtra("OFFSET_Y", gyroscopeImageView.offsetY)
                }
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
            }
        }

        fun startVrWebviewActivityWithDefaultCover(
            context: Context?, url: String, showShareBtn: Boolean?
        ) {
            // A null context makes this a silent no-op.
            if (context == null) {
                return
            }
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("key_url", url)
            intent.putExtra("show_default_cover", true)
            intent.putExtra("full_screen", showShareBtn)
            context.startActivity(intent)
        }

        fun startWebViewActivity(context: Context, url: String?, showShareBtn: Boolean) {
            // The showShareBtn value lands in the isFullScreen parameter, so it is stored under
            // "full_screen"; the title stays null and enableNativeShare is false.
            startWebViewActivity(context, url, null, showShareBtn, false)
        }

        fun startWebviewActivityWithAnimator(
            activity: Activity, url: String, coverUrl: String?, sourceView: View?, showShareBtn: Boolean?
        ) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("key_url", url)
            intent.putExtra("COVER_URL", coverUrl)
            intent.putExtra("full_screen", showShareBtn)
            startActivityWithTransition(activity, sourceView, intent)
        }

        // @JvmOverloads generates Java overloads for the trailing default parameters, so Java
        // callers can omit them from the end.
        @JvmStatic
        @JvmOverloads
        fun startWebViewActivity(
            context: Context,
            url: String?,
            title: String?=null,
            isFullScreen: Boolean=true,
            enableNativeShare: Boolean=false,
            onFinish: (()->Unit)?=null
        ) {
            // Returning here launches nothing and leaves finishCallback untouched.
            if (StringUtil.isEmpty(url)) {
                return
            }
            // This WebView setting is process-wide. It is switched on only when the app's
            // FLAG_DEBUGGABLE bit is set and off otherwise, and it applies to every WebView in the
            // process, not just this activity.
            WebView.setWebContentsDebuggingEnabled(
                (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
            val intent = Intent(context, WebViewActivity::class.java)
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("key_url", url)
            intent.putExtra("title", title)
            intent.putExtra("full_screen", isFullScreen)
            // enableNativeShare is stored under the "not_set_cookie" key.
            intent.putExtra("not_set_cookie", enableNativeShare)
            // The callback is assigned even when onFinish is null, which clears any earlier one.
            finishCallback = onFinish
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWebViewActivity2(context: Context, url: String?) {
            startWebViewActivity(context, url)
        }

        @JvmStatic
        fun startWithTitle(context: Context, url: String?, title: String?) {
            startWebViewActivity(context, url, title)
        }

        @JvmStatic
        fun openWebView(context: Context, url: String?, title: String?) {
            startWebViewActivity(context, url, title)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the restored fragment is found by its tag, so a second copy is not
        // added.
        if (supportFragmentManager.findFragmentByTag(WebViewFragment.fragmentTag) == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fl_web_view,
                    Fragment.instantiate(
                        this,
                        WebViewFragment::class.java.name,
                        intent.extras
                    ),
                    WebViewFragment.fragmentTag
                ).commit()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment found by tag receives the result as well, so it can handle results for
        // requests it started.
        super.onActivityResult(requestCode, resultCode, data)

        (supportFragmentManager.findFragmentByTag(WebViewFragment.fragmentTag))?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onBackPressed() {
        val fragment =
            supportFragmentManager.findFragmentByTag(WebViewFragment.fragmentTag) as WebViewFragment?
        if (fragment == null || !fragment.goBackInWebView()) {
            super.onBackPressed()
        }
    }

    override fun finish() {
        finishCallback?.invoke()
        // Clearing the callback keeps a later finish from running it again.
        finishCallback=null
        super.finish()
    }
}
