/*
 * A tappable frame that shows one line of AR status text and, when tapped, checks the AR engine
 * again and opens a dialog. refreshTipText reads the shared status pair from ArEventHub and picks
 * a string for the status code. onClick calls ARManager.checkArEngine; for code 1 it compares the
 * installed engine version with the server's and, if an update is needed, publishes code 3 to
 * ArEventHub before showing the dialog and refreshing the text. Views are looked up through
 * findCachedView, and taps within 3000 ms of the last handled one are ignored.
 */
package com.lansaren.dimensionplus.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.arcore.ARManager
import com.lansaren.dimensionplus.log.AppLogger
import com.lansaren.dimensionplus.model.AppVersionRepository
import com.lansaren.dimensionplus.uitls.AppUtils
import com.lansaren.dimensionplus.uitls.ArDialogUtil
import com.lansaren.dimensionplus.uitls.ArEventHub
import java.util.HashMap

class ArServiceTipView : FrameLayout, View.OnClickListener {
    /**
     * Holds findViewById results keyed by view id; findCachedView creates it on first use.
     */
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_personal_vr_tip_item, this, true)
        setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_personal_vr_tip_item, this, true)
        setOnClickListener(this)
    }

    /**
     * Time in ms of the last handled click; starting at 0 lets the first tap pass the 3000 ms
     * check.
     */
    private var lastClickTime: Long = 0
    fun refreshTipText() {
        // first: AR status code, second: AR engine name
        val info = ArEventHub.currentArInfo
        info?.apply {
            // A null info, or a code other than 0 to 4, leaves the current text unchanged.
            when (first) {
                0 -> (findCachedView(R.id.tvArTip) as TextView?)?.apply {
                    setText(R.string.ar_not_support2)
                }
                1 -> (findCachedView(R.id.tvArTip) as TextView?)?.apply {
                    // For code 1 with engine GOOGLE, the format string is filled with the engine
                    // name and the version from resolveArVersion.
                    text = String.format(
                            this@ArServiceTipView.context.resources.getString(R.string.ar_name_and_version),
                            second,
                            resolveArVersion(this@ArServiceTipView.context, second)
                    )

                }
                2 -> (findCachedView(R.id.tvArTip) as TextView?)?.apply {
                    setText(R.string.ar_tip_install)
                }
                // already install but need update
                3 -> (findCachedView(R.id.tvArTip) as TextView?)?.apply {
                    setText(R.string.ar_tip_update)
                }
                // app needs update
                4 -> (findCachedView(R.id.tvArTip) as TextView?)?.apply {
                    setText(R.string.ar_tip_update_app)
                }
            }
        }
    }
    override fun onClick(v: View?) {
        // lastClickTime is set only after a tap is handled, so ignored taps do not extend the 3 s
        // window.
        if (System.currentTimeMillis() - lastClickTime < 3000) {
            return
        }
        if (v != null) {
            // 获取版本号，与服务端版本对比。
            var result = ARManager.checkArEngine(context as Activity)
            when(result.first) {
                 1 ->  {
                     val local = resolveArVersion(context, result.second)
                     // The server version is null when no latest version is known, and it is
                     // passed to needsUpdate as null.
                     val server = AppVersionRepository.latest()?.version
                     val update = AppUtils.needsUpdate(context, local, server)
                     AppLogger.log("\u5bf9\u6bd4\u670d\u52a1\u7aef\u7248\u672c\u53f7 arName = %s local = %s server = %s update = %s", result.second, local, server, update)
                     if (update) {
                            // Rewriting the code to 3 makes both the dialog and the tip text,
                            // through ArEventHub, show the update case.
                            result = android.util.Pair(3, result.second)
                            ArEventHub.updateArInfo(result.first to result.second)
                     }
                }
            }
           ArDialogUtil.show(context, result.first to result.second)
            // Runs after updateArInfo, so the text reflects any code changed above.
            refreshTipText()
            lastClickTime = System.currentTimeMillis()
        }
    }

    /**
     * Maps an engine name to its installed version; any other name gives an empty string.
     */
    private fun resolveArVersion(context: Context, it: String): String = if (it == ARManager.ArEngine.GOOGLE.name) {
        ARManager.getGoogleArVersionName(context)
    } else if (it == ARManager.ArEngine.HUAWEI.name) {
        ARManager.getHuaweiArVersionName(context)
    } else {
        ""
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A missing key and a cached null are both treated as misses, so an id that is not found
        // is looked up again on every call.
        var v: View? = viewCache?.get(id)
        if (v == null) {
            v = findViewById<View>(id)
            viewCache?.set(id, v)
        }
        return v
    }
}
