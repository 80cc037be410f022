/*
 * A debug screen that reads a picked log file and tallies its lines by error keyword. A click on
 * tv_iniput runs the permission check and then the media picker. On success the file is read on
 * the IO dispatcher into text, and analyze runs. analyze files each line under the first keyword
 * it contains, or 未知, sorts the buckets by size and shows the summary in tv_result. text is the
 * only state shared between the pick callback and analyze, so it must be set before analyze is
 * called.
 */
package com.lansaren.dimensionplus.debug.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.PermissionUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity
import com.lansaren.dimensionplus.mediapicker.IPicker
import com.lansaren.dimensionplus.mediapicker.RsMediaPicker
import com.lansaren.dimensionplus.permissionext.RPermissionCheck
import com.calroto.android.commonutils.SafeClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnalysisActivity : RsBaseActivity() {

    /**
     * One bucket: a keyword, or 未知, together with the lines it matched, in file order.
     */
    data class Analysis(
        val type: String,
        val values: List<String>
    )

    private var text = ""

    /**
     * Order matters because each line goes to the first keyword it contains. "Failed to connect to
     * app-gateway.lansaren.cn" must precede "Failed to connect to". Repeated entries share one map
     * key, so they form one bucket.
     */
    private val keywords = listOf(
        "无上传结果",
        "timeout",
        "Software caused connection abort",
        "Unable to resolve host",
        "Too many follow-up requests",
        "NetworkNotConnected",
        "VR状态不允许该操作",
        "User-Identity错误",
        "用户取消上传",
        "系统错误，请稍后再试",
        "活跃VR不允许该操作",
        "Failed to connect to app-gateway.lansaren.cn",
        "Status Code: 404",
        "该资源的所有者不是你",
        "unexpected end of stream",
        "write info failed",
        "panoFile not exist",
        "登录无效",
        "Failed to connect to",
        "Software caused connection abort",
        "high pixel file size is 0",
        "api response exception",
        "srcPath is is invalid",
        "Expected BEGIN_ARRAY",
        "db version field is required",
        "upload:/storage"
    )

    override fun getLayoutId() = R.layout.activity_data_analysis

    /**
     * 按关键字对每行文本归类，统计各类数量并按数量降序展示
     */
    private fun analyze() {
        val builder = StringBuilder()

        val list = arrayListOf<Analysis>()
        runLoggedSafely {
            // Splitting on "\n" keeps a trailing empty element: "a\nb\n" gives 3 lines, and the
            // empty last one goes under 未知 because no keyword is empty.
            val lines = text.split("\n")
            builder.append("总行数 ${lines.size}\n")
            // The linked map keeps the keywords in list order with 未知 last, and that order decides
            // ties after sorting. Every bucket is created up front, so zero-count keywords still
            // print and count[word]!! never finds a missing key.
            val count = linkedMapOf<String, ArrayList<String>>()
            keywords.forEach {
                count[it] = arrayListOf()
            }
            count["未知"] = arrayListOf()
            lines.forEach {
                // The first match wins: a line that contains both "timeout" and "Unable to resolve
                // host" is counted only under "timeout".
                val word = keywords.firstOrNull { k ->
                    it.contains(k)
                } ?: "未知"
                RsLog.logDefault("------------ $word======${it}")
                count[word]!!.add(it)
            }


            count.keys.forEach {
                list += Analysis(type = it, values = count[it]!!)
            }
            // Every line lands in exactly one bucket, so this total equals the line count printed
            // above.
            var i = 0
            list.forEach {
                i += it.values.size
            }
            builder.append("总错误 $i\n")
            if (list.size > 1) {
                // sortByDescending is stable, so buckets with equal counts keep their keyword
                // order, and 未知 stays after the keywords.
                list.sortByDescending {
                    it.values.size
                }
            }
            list.forEach {
                builder.append("${it.type}:${it.values.size}\n")
            }


            postWrapped {
                findViewById<TextView>(R.id.tv_result).text = builder.toString()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tv_iniput).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                RPermissionCheck(this@AnalysisActivity, *PermissionUtils.requiredPermissions()) {
                    RsMediaPicker.getPicker().pick(
                        this@AnalysisActivity,
                        IPicker.Config(),
                        callback = object : IPicker.Callback {
                            override fun onError(error: Throwable) {
                                ToastUtil.showShortMessage(error.message.toString())
                            }

                            override fun onSuccess(path: String) {
                                // The stream is read on the IO dispatcher, and analyze then
                                // resumes on lifecycleScope's main dispatcher.
                                lifecycleScope.launch {
                                    try {
                                        val uri = Uri.parse(path)
                                        val result = withContext(Dispatchers.IO) {
                                            FileUtils.readStreamToString(contentResolver.openInputStream(uri))
                                        }
                                        text = result
                                        analyze()
                                    } catch (e: Exception) {
                                        // A failure to open or read the file shows its message in
                                        // a toast; a null message appears as the text "null".
                                        ToastUtil.showShortMessage(e.message.toString())
                                    }
                                }
                            }

                        })
                }
            }

        })
    }
}
