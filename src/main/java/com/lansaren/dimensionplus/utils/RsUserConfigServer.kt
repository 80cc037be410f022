package com.lansaren.dimensionplus.utils

import android.os.Build
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.CheckGatewayPermissionResult
import com.lansaren.android.manage.permission.CheckPermissionResult
import com.lansaren.android.manage.permission.IServer
import com.lansaren.android.model.DeviceType
import com.lansaren.android.post
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.GatewayPermissionListModel
import com.lansaren.dimensionplus.model.PermissionModel
import com.lansaren.dimensionplus.model.UserConfigModel
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.offline.OfflineManager
import com.lansaren.dimensionplus.user.UserCenter

/**
 * Answers the app's permission checks from the logged-in user's config (capture_perms and the
 * switches of UserConfigModel) and gateway permission list, both stored per user+identity in
 * SPUtils and loaded when the server is created.
 */
class RsUserConfigServer : IServer {

    val userConfigLock = Object()
    val userConfigKey: String = OfflineManager.userConfigKey
    val gatewayUserConfigKey: String = OfflineManager.gatewayUserConfigKey

    @Volatile
    var userConfig: UserConfigModel? = null

    @Volatile
    var gatewayPermissionList: GatewayPermissionListModel? = null

    init {
        // With nobody logged in there is nothing stored to load; every check is then refused.
        UserCenter.getInstance().userModel?.let { RsUserConfigInitTask(this, it).invoke() }
        // Every applied identity asks for a refresh (AccountVModel.requestRefresh).
        post { AccountVModel.refreshUserConfigAction.observeForever { if (it == true) refresh() } }
    }

    /**
     * Fetches the current user's config and gateway permission list, stores them where the init
     * task reads them (per user+identity) and loads them; the result goes to AccountVModel.
     */
    fun refresh() {
        val model = UserCenter.getInstance().userModel ?: return
        DataRepository.request(DataRepository.api.config(Build.MODEL, null, null)) { config ->
            DataRepository.request(DataRepository.api.getPermissionList(model.user_id, Build.MODEL, Build.HARDWARE)) { permissions ->
                val app = RsBase.instance.application
                config.data?.let { SPUtils.put(app, model.user_id + model.identity, JsonUtil.toJson(it), userConfigKey) }
                permissions.data?.let {
                    SPUtils.put(app, model.user_id + model.identity, JsonUtil.toJson(it), gatewayUserConfigKey)
                }
                RsUserConfigInitTask(this, model).invoke()
                RsLog.logPermission("RsUserConfigServer refresh config ${config.error} permissions ${permissions.error}")
                AccountVModel.setRefreshResult(config.success && permissions.success)
            }
        }
    }

    override fun checkPermission(key: String, deviceType: DeviceType?): CheckPermissionResult {
        val config = synchronized(userConfigLock) { userConfig }
            ?: return CheckPermissionResult(false, CODE_NO_CONFIG, "no user config")
        val capture = capturePermission(config, deviceType)
        return when (key) {
            "lansaren.permission.IS_NEED_AGREEMENT" -> CheckPermissionResult(config.isNeedAgreement)
            "lansaren.permission.AVATAR_EDIT" -> CheckPermissionResult(config.canEditAvatar)
            "lansaren.permission.PHONE_SHOOT_FORBID" -> CheckPermissionResult(config.phoneShootForbid)
            "lansaren.permission.LOCAL_PROJECT_DRAWER" ->
                CheckPermissionResult(config.localProjectDrawer != null, payload = config.localProjectDrawer)
            "lansaren.permission.PAN_SHOOT_AVIF" ->
                CheckPermissionResult(config.isPanAvifEnable == 1, payload = config.isPan16kAvifEnable)
            "lansaren.permission.PHONE_SHOOT_AVIF" -> CheckPermissionResult(config.isPhoneAvifEnable == 1)
            "lansaren.permission.OSC_AVIF" -> CheckPermissionResult(config.isOSCAvifEnbale == 1)
            "lansaren.permission.COLLECT_PARAMS" -> CheckPermissionResult(true, payload = config.collectParams)
            "realse.premission.PAN_COLLECT_PARAMS" ->
                CheckPermissionResult(config.panCollectParams != null, payload = config.panCollectParams)
            "realse.premission.USER_CENTER_BUSINESS_CALL_SWITCH" -> CheckPermissionResult(config.business_call_switch)
            "lansaren.permission.SHARE_MEMBER" -> CheckPermissionResult(config.shareMemberSwitch)
            // The callers read the tab's addresses by key: 0 data center, 1 shop, 2 help center.
            "lansaren.permission.USER_CENTER_TAB" -> CheckPermissionResult(config.openMemberSwitch,
                payload = hashMapOf(0 to config.dataCenterUrl, 1 to config.buyH5Url, 2 to config.helpCenterUrl))
            // The callers take the shop address as the pair's first.
            "lansaren.permission.BUY_H5_URL" ->
                CheckPermissionResult(config.buyH5Url.isNotEmpty(), payload = config.buyH5Url to "")
            // getBindInfo keeps the payload as its bind text.
            "lansaren.permission.BIND_PROJECT" ->
                CheckPermissionResult(capture?.bindEnable == true, payload = config.bindProjectText)
            "lansaren.permission.PROJECT_BIND_ORDER" ->
                CheckPermissionResult(capture?.projectBindEnable == true, payload = capture?.bindInfo)
            "lansaren.permission.MANUAL_ALIGN" -> CheckPermissionResult(capture?.manualAlign == true, payload = capture)
            "lansaren.permission.GALOIS_SHOOT",
            "lansaren.permission.PAN_SHOOT",
            "lansaren.permission.PHONE_SHOOT",
            "lansaren.permission.PNA_CAMERA_SHOOT",
            "lansaren.permission.POINCARE_SHOOT" -> {
                val model = capture ?: capturePermission(config, shootDeviceOf(key))
                CheckPermissionResult(model?.enable == true, if (model?.enable == true) 0 else CODE_REFUSED, "", model)
            }
            else -> {
                RsLog.logPermission("RsUserConfigServer unknown key $key")
                CheckPermissionResult(false, CODE_REFUSED, "unknown permission $key")
            }
        }
    }

    override fun checkGatewayPermission(key: String, deviceType: DeviceType?): CheckGatewayPermissionResult {
        val list = synchronized(userConfigLock) { gatewayPermissionList }
            ?: return CheckGatewayPermissionResult(false, false)
        val item = list.list.firstOrNull { it.key == key }
            ?: return CheckGatewayPermissionResult(false, false, list.config)
        // The device collect API's callers read its own entry of the config (the URLs a Poincare scanner uploads with).
        val payload: Any = if (key == "realse.premission.DEVICE_COLLECT_API") list.config.deviceCollectAPI else list.config
        return CheckGatewayPermissionResult(item.isExisted == 1, item.isAccess == 1, payload)
    }

    private fun capturePermission(config: UserConfigModel, deviceType: DeviceType?): PermissionModel? {
        val name = when (deviceType) {
            DeviceType.PHONE -> "phone"
            DeviceType.OSCCAMERA -> "pano_camera"
            DeviceType.PAN -> "pan_tilt"
            DeviceType.GALOIS -> "galois"
            DeviceType.POINCARE -> "poincare"
            null -> return null
        }
        return config.capturePerms[name]
    }

    private fun shootDeviceOf(key: String): DeviceType? = when (key) {
        "lansaren.permission.GALOIS_SHOOT" -> DeviceType.GALOIS
        "lansaren.permission.PAN_SHOOT" -> DeviceType.PAN
        "lansaren.permission.PHONE_SHOOT" -> DeviceType.PHONE
        "lansaren.permission.PNA_CAMERA_SHOOT" -> DeviceType.OSCCAMERA
        "lansaren.permission.POINCARE_SHOOT" -> DeviceType.POINCARE
        else -> null
    }

    companion object {
        /** code of a refusal because the user's config is not loaded */
        const val CODE_NO_CONFIG = -2

        /** code of a refusal by the config */
        const val CODE_REFUSED = 1
    }
}
