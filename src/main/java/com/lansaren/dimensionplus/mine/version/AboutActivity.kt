/*
 * Drives the About screen: onCreate wires clicks on cached views, shouldLoadData fills in the
 * version label, and the clicks lead to web pages, the debug activity, a log-sharing routine or a
 * network check. The official-website row is shown only when the gateway permission check yields a
 * model with both a title and a url; otherwise it is hidden. The version introduction url is
 * fetched in a coroutine that switches to the IO dispatcher, while the update check uses a
 * Retrofit callback that opens the download only on a successful result. A long press on the icon
 * dumps four app directory trees to the log and then shares the log.
 */
package com.lansaren.dimensionplus.mine.version

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.UpdateDialogHelper
import com.lansaren.dimensionplus.activity.EmptyActivity
import com.lansaren.dimensionplus.activity.ReleaseDebugActivity
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.base.RsBaseActivity
import com.lansaren.dimensionplus.model.AppVersionModel
import com.lansaren.dimensionplus.model.GatewayPermissionListModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.ShareLogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.File
import java.net.UnknownHostException

class AboutActivity : RsBaseActivity() {

    /**
     * Holds only views that were found; a lookup that returns null is not stored, so that id is
     * searched again on every later call.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    fun findViewCached(@IdRes id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun getLayoutId(): Int = R.layout.layout_activity_about

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (findViewCached(R.id.btn_finish_activity) as ImageView).setOnClickListener { finish() }

        (findViewCached(R.id.iv_icon) as ImageView).setImageResource(R.drawable.ic_logo_2)
        // nine taps within five seconds open the debug page
        (findViewCached(R.id.iv_icon) as ImageView).setOnClickListener(object : View.OnClickListener {
            // Timestamps of the last nine taps, oldest first; slots still at zero make the span
            // check fail until nine real taps are recorded, provided uptime is past five seconds.
            var ls = LongArray(9)
            override fun onClick(v: View) {
                // Shifts every stamp one slot left, dropping the oldest, then stores the current
                // uptime last. Example: taps 500 ms apart give 8 × 500 = 4000 ms from first to
                // ninth, which passes; taps 700 ms apart give 5600 ms, which does not.
                System.arraycopy(ls, 1, ls, 0, ls.size - 1)
                ls[ls.size - 1] = SystemClock.uptimeMillis()
                if (ls[ls.size - 1] - ls[0] < 5000) {
                    // Clearing the window means another full series of nine taps is needed before
                    // the debug page opens again.
                    for (i in ls.indices) {
                        ls[i] = 0L
                    }
                    val intent = Intent(this@AboutActivity, ReleaseDebugActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        (findViewCached(R.id.iv_icon) as ImageView).setOnLongClickListener {
            shareFileTree()
            true
        }

        val info = PermissionManager.checkGatewayPermission("realse.premission.GATEWAY_APP_OFFICIAL_WEBSITE_CONFIG")
        info.gained
        // Without a payload the row is hidden at once; with one, the visibility decision is posted
        // through postWrapped.
        if (info.payload != null) {
            // Any payload that is not an AppOfficialWebsiteModel becomes null through the safe
            // cast, which hides the row.
            val model = info.payload as? GatewayPermissionListModel.AppOfficialWebsiteModel
            postWrapped {
                // The row stays visible only when both title and url are non-empty; its click then
                // passes the model's url and name to the web view screen.
                if (model == null || model.title.isNullOrEmpty() || model.url.isNullOrEmpty()) {
                    findViewById<FrameLayout>(R.id.official_website).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_official_website).run {
                        text = model.title
                    }
                    findViewById<FrameLayout>(R.id.official_website)?.setOnClickListener(object : SafeClickListener() {
                        override fun onSafeClick(v: View) {
                            DigHelper.getInstance().reportAboutUsClick("品牌介绍")
                            WebViewActivity.startWebViewActivity(
                                    this@AboutActivity,
                                    model.url,
                                    model.name,
                                    false
                            )
                        }
                    })
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.official_website).visibility = View.GONE
        }

        (findViewCached(R.id.btn_version_info) as FrameLayout).setOnClickListener {
            DigHelper.getInstance().reportAboutUsClick("版本介绍")
            showVersionInfo()
        }
        (findViewCached(R.id.btn_version_pdate) as FrameLayout).setOnClickListener {
            DigHelper.getInstance().reportAboutUsClick("版本更新")
            checkAppVersion()
        }

    }

    /**
     * Returns true after calling the base implementation; the label shows an empty version name
     * when the package lookup fails.
     */
    override fun shouldLoadData(): Boolean {
        super.shouldLoadData()
        (findViewCached(R.id.tv_version) as TextView).text = "Version：" + VersionUtil.getVersionName(this)
        return true
    }

    /**
     * 服务协议
     */
    fun serviceAgreement(view: View) {
        // The agreement and policy urls come from NetWorkAddressConfig, while the contact page
        // uses a fixed url.
        val url = NetWorkAddressConfig.getAgreementUrl()
        WebViewActivity.startWebViewActivity(this, url)
    }

    /**
     * 联系我们
     */
    fun contact(view: View) {
        val url = "https://www.company.example/public/pages/cyclops/about/policy/index.html"
        WebViewActivity.startWebViewActivity(this, url)
    }

    /**
     * 隐私政策
     */
    fun privacyPolicy(view: View) {
        val url = NetWorkAddressConfig.getPolicyUrl()
        WebViewActivity.startWebViewActivity(this, url)
    }

    fun shareFileTree() {

        // The dialog cannot be cancelled, so it stays up until the work ends and a posted call
        // dismisses it.
        val mDialog = CommonLoadingDialog(this)
        mDialog.setCancelable(false)
        mDialog.show2()
        // The logging work is built as a lambda so it can run inside runLoggedSafely with the
        // dismissal in a finally block.
        val logTrees = {
            var s: File?
            s = getExternalFilesDir(null)
            if (s != null) {
                // Each directory is logged only when its getter returns non-null; the external
                // directories are null when shared storage is unavailable.
                RsLog.logDefault("\n")
                RsLog.logDefault("------------------------ExternalFilesDir---------------------")
                FileUtils2.printTree("", s)
                RsLog.logDefault("-------------------------------------------------------------")
            }

            s = getExternalCacheDir()
            if (s != null) {
                RsLog.logDefault("\n")
                RsLog.logDefault("------------------------ExternalCacheDir---------------------")
                FileUtils2.printTree("", s)
                RsLog.logDefault("-------------------------------------------------------------")
            }

            s = filesDir
            if (s != null) {
                RsLog.logDefault("\n")
                RsLog.logDefault("------------------------filesDir---------------------")
                FileUtils2.printTree("", s)
                RsLog.logDefault("-------------------------------------------------------------")
            }

            s = cacheDir
            if (s != null) {
                RsLog.logDefault("\n")
                RsLog.logDefault("------------------------cacheDir---------------------")
                FileUtils2.printTree("", s)
                RsLog.logDefault("-------------------------------------------------------------")
            }
            Thread.sleep(2000)
            // Sharing touches the UI, so it is posted rather than run in this block.
            postWrapped {
                ShareLogUtils.shareLog(this@AboutActivity)
            }
        }
        runLoggedSafely {
            try {
                // The finally block posts the dismissal even when a tree walk throws, so the
                // non-cancelable dialog is not left on screen.
                logTrees()
            } finally {
                postWrapped { mDialog.dismiss2() }
            }
        }
    }

    fun showVersionInfo() {
        // lifecycleScope cancels the request when the activity is destroyed; the lookup runs on
        // the IO dispatcher and the result is handled back on the main thread.
        lifecycleScope.launch {
            val versionUrl =
                    withContext(Dispatchers.IO) { getVersionUrl() }
            // A null or empty url, which includes any failed request, opens EmptyActivity instead
            // of the web page.
            if (versionUrl.isNullOrEmpty()) {
                startActivity(Intent(this@AboutActivity, EmptyActivity::class.java))
            } else {
                WebViewActivity.startWebViewActivity(this@AboutActivity, versionUrl)
            }
        }
    }

    fun checkAppVersion() {
        val retrofit =
                RetrofitManager.getRetrofit(NetWorkAddressConfig.getActiveGatewayHost())
        // A new service instance is created from the Retrofit object on every tap.
        val apiService = retrofit.create(ApiService::class.java)

        val zoneName = "dimensionplus"
        val call = apiService.getAppVersion(zoneName)
        call.enqueue(object : CallbackAdapter<BaseResultModel<AppVersionModel>>() {
            override fun onResult(
                    model: BaseResultModel<AppVersionModel>?,
                    response: Response<BaseResultModel<AppVersionModel>>?,
                    t: Throwable?
            ) {
                // The update flow starts only for a non-null model with non-null data and code 0;
                // error codes, a null body and the Throwable t all end here with no feedback.
                if (model != null) {
                    val data = model.data
                    if (data != null && model.code == 0) {
                        UpdateDialogHelper.openDownloadUrl(this@AboutActivity, data)
                    }
                }
            }
        })
    }

    private suspend fun getVersionUrl(): String? {
        return try {
            val response = DataRepository.getApiService()
                    .versionDetail().await()
            // isOk decides success; when it fails, the try expression yields null.
            if (response.isOk()) {
                return response.data!!.content_url
            }
            null
        } catch (e: Exception) {
            if (e is UnknownHostException) {
                RsLog.logDefault("获取版本介绍链接失败" + e.message)
            }

            null
        }
    }
}
