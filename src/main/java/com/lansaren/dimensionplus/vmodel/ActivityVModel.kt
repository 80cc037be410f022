/*
 * Decides, after foreground and main-screen events, whether to bind the user to a remote activity,
 * and publishes the bind response through activityBindResult. Callbacks update flags held in this
 * process-wide singleton and call tryToBindActivity, which waits 500 ms and goes on only while all
 * gate flags allow it. It then fetches the activity config list, takes the first config whose
 * Base64-decoded pattern matches the text, and sends that config's parameters plus the matched
 * text to its bind path.
 */
package com.lansaren.dimensionplus.vmodel

import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.logActivity
import com.lansaren.dimensionplus.model.ActivityBindModel
import com.lansaren.dimensionplus.model.ActivityConfig
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.android.runDelayed

object ActivityVModel : ViewModel() {

    /**
     * These flags are read only when the delayed block runs, so a change made within 500 ms of a
     * trigger still affects that attempt.
     */
    private var appForeground = false
    private var mainEntered = false
    private var showingAppUpdate = false

    private var showingGaloisUpdate = false

    private val _activityBindResult by lazy { MutableLiveData<ActivityBindModel>() }
    val activityBindResult: LiveData<ActivityBindModel> by lazy { _activityBindResult }

    /**
     * After this, a newly attached observer receives null rather than the previous bind result.
     */
    fun clearActivityBindResult() {
        _activityBindResult.value = null
    }

    fun onAppForeground() {
        logActivity("onAppForeground")
        appForeground = true
        tryToBindActivity()
    }

    /**
     * Only clears the flag; an attempt already scheduled then sees appForeground false and does
     * nothing.
     */
    fun onAppBackground() {
        logActivity("onAppBackGround")
        appForeground = false
    }

    fun onMainEntered() {
        logActivity("onMainEntered")
        mainEntered = true
        tryToBindActivity()
    }

    fun onShowAppUpdate(showing: Boolean){
        logActivity("onShowAppUpdate $showing")
        showingAppUpdate = showing
    }

    /**
     * Both onAppForeground and onMainEntered call this, so two attempts can be scheduled; each
     * rechecks every flag when it runs.
     */
    fun tryToBindActivity() {
        runDelayed(500) {
            logActivity("tryToBindActivity isAppForeground = $appForeground isMainEntered = $mainEntered isShowingAppUpdate = $showingAppUpdate isShowingGaloisUpdate = $showingGaloisUpdate")
            //逻辑是app必须在前台，而且进入main页面之后，而且当前不能再显示升级弹窗
            if (appForeground && mainEntered && !showingAppUpdate && !showingGaloisUpdate) {
                // 剪切板内容不读取，始终为空
                val content: String? = null
                logActivity("从剪切板中获取内容为 $content")
                // A null or empty text ends the attempt before any network request.
                if (content.isNullOrEmpty()) {
                    return@runDelayed
                }
                // Request errors are only logged; a null data or list ends the attempt without
                // posting anything.
                DataRepository.requestRemoteDataNow(DataRepository.api.activityConfig(), "获取活动配置").also {
                    it.error?.let {
                        logActivity("活动config出现错误 $it")
                    }
                }.data?.also {
                    logActivity("活动config结果 $it")
                }?.list?.let { list ->
                    var targetConfig: ActivityConfig.Config? = null
                    var findText = ""
                    // The first matching config wins: for a decoded pattern \d+ and text
                    // ab12cd345, getMatches gives [12, 345] and findText becomes 12.
                    for (config in list) {
                        // Configs with an empty pattern are skipped; any other must be valid
                        // Base64 and a valid regex, or the decode or toRegex call throws.
                        if (config.regular == "") continue
                        val regular = String(Base64.decode(config.regular, Base64.DEFAULT))
                        logActivity("准备验证 regular $regular")
                        val matched = getMatches(regular, content).firstOrNull()
                        logActivity("regular findText = $matched")
                        if (!matched.isNullOrEmpty()) {
                            logActivity("准备验证通过")
                            findText = matched
                            targetConfig = config
                            break
                        }
                    }
                    logActivity("参与的活动 config = $targetConfig findText = $findText")
                    if (findText.isEmpty() || targetConfig == null) {
                        return@runDelayed
                    }
                    // Config params are added first, so a recognition_result entry among them is
                    // replaced by the matched text.
                    val p = mutableMapOf<String, String>().apply {
                        putAll(targetConfig.requestParams)
                        put("recognition_result", findText)
                    }
                    val url = NetWorkAddressConfig.activeHost + "/" + targetConfig.requestPath
                    DataRepository.requestRemoteDataNow(
                        DataRepository.api
                            .activityBind(url, p, "application/json"), "绑定"
                    ).also {
                        it.error?.let {
                            logActivity("绑定活动出现错误 $it")
                        }
                    }.data?.also {
                        logActivity("绑定活动结果 $it")
                    }?.let { model ->
                        postWrapped {
                            // shareCode comes from the local match, not from the response, and is
                            // set before the model is published.
                            model.shareCode = findText
                            _activityBindResult.value = model
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every non-overlapping match of regex in input, in order, as strings.
     */
    private fun getMatches(regex: String, input: String) = regex.toRegex().findAll(input).map { it.value }.toList()

}
