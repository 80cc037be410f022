/*
 * Keeps the app-wide AppConfigModel and reports each change to one registered callback.
 * loadAppConfig stores the callback, parses the JSON cached under RsAppConfig through SPUtils, or
 * the built-in default when nothing is cached, and hands it to updateAppConfig.
 * updateAppConfigFromNet fetches the config through DataRepository, applies it the same way and
 * caches its JSON for the next load. Updates applied before loadAppConfig runs reach no callback.
 */
package com.lansaren.dimensionplus.model

import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.dimensionplus.net.DataRepository

object AppConfigManager {
    @Volatile
    private var updating = false

    private var callback: ((Boolean, AppConfigModel) -> Unit)? = null

    fun loadAppConfig(callback: (Boolean, AppConfigModel) -> Unit) {
        this.callback = callback
        // The "" default turns an unset key into an empty string, which selects defaultConfig
        // below.
        var spConfig = SPUtils.get("RsAppConfig", "").toString()
        if (spConfig.isEmpty()) {
            RsLog.logDefault("appConfig spConfig isEmpty use default")
            spConfig = defaultConfig
        }

        if (spConfig.isNotEmpty()) {
            val appConfigModel = JsonUtil.fromJson<AppConfigModel>(
                spConfig, AppConfigModel::class.java
            )
            appConfigModel?.let {
                RsLog.logDefault("appConfig spConfig is not null oneLoginUri = ${it.ongLogin?.uri}")
                updateAppConfig(it)
            }
        }
    }

    @Synchronized
    fun updateAppConfig(appConfigModel: AppConfigModel) {
        // True only when appConfig has never been set, so the callback can tell the first load
        // from a later refresh.
        val isFirstConfig = appConfig == null
        appConfig = appConfigModel
        RsLog.logDefault("appConfig updateAppConfig isFirst $isFirstConfig")
        this.callback?.invoke(isFirstConfig, appConfigModel)
    }

    var appConfig: AppConfigModel? = null
        private set

    fun updateAppConfigFromNet() {
        RsLog.logDefault("appConfig updateAppConfigFromNet isUpdating $updating")
        // Drops overlapping requests; the flag clears when the response arrives, whether or not it
        // succeeded.
        if (updating) {
            return
        }
        updating = true
        DataRepository.request(
            DataRepository.api().appConfig()
        ) { result ->
            updating = false
            RsLog.logDefault("appConfig updateAppConfig result $result")
            // 更新数据
            if (result.error == null) {
                result.data?.let {
                    updateAppConfig(result.data)
                    val configStr = JsonUtil.toJson(it)
                    // Skips caching an empty serialization so it does not replace a stored config.
                    if (configStr != "{}" && configStr.isNotEmpty()) {
                        SPUtils.put("RsAppConfig", configStr)
                    }
                }
            }
        }
    }

    private val defaultConfig =
        "{\n\t\t\"invitation\": null,\n\t\t\"switch\": {\n\t\t\t\"isLocalPano\": true,\n\t\t\t\"thirdPartyLogin\": true,\n\t\t\t\"isPanCircleOpen\": true,\n\t\t\t\"numPanCircle\": 4,\n\t\t\t\"isCanRelocation\": true\n\t\t},\n\t\t\"oneLogin\": {\n\t\t\t\"uri\": \"app\\/v1\\/hi\\/user\\/geetest\\/v2\\/login.json\",\n\t\t\t\"appId\": \"YOUR_ONE_LOGIN_APP_ID\"\n\t\t}\n\t}"
}
