/*
 * Tracks the preparation state of the connected device and whether a lens-cap tip should be shown,
 * and exposes both as LiveData. connect stores the device id and asks the device model for a
 * prepare status. The callback publishes that status, then decides on the cap tip either from the
 * status's error code or from a follow-up colour-lens query. A captured device id stops stale
 * results from being applied, disconnect resets all state, and dismissCapTip blocks further tips
 * until disconnect.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.LiveData

import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.device.GaloisBasePrepareStatus
import com.lansaren.android.log.RsLog
import com.lansaren.android.structure.livedata.RsMutableLiveData

object GaloisStatusHelper {

    /**
     * Created on first access with the module-wide scope, which the init block forces.
     */
    private val galoisDeviceModel: GaloisDeviceModel by lazy {
        GaloisDeviceModel(VModelGlobal.moduleScope)
    }
    private val _prepareStatus by lazy {
        RsMutableLiveData<GaloisBasePrepareStatus>()
    }
    val prepareStatus: LiveData<GaloisBasePrepareStatus> by lazy {
        _prepareStatus
    }
    private val _needShowCapTip by lazy {
        RsMutableLiveData<Boolean>()
    }
    val needShowCapTip: LiveData<Boolean> by lazy {
        _needShowCapTip
    }
    /**
     * Empty means no device; watchGaloisInitStatus compares its captured id against this to drop
     * stale results.
     */
    private var currentDeviceId = ""
    private var galoisInited = false
    /**
     * Set by dismissCapTip and cleared only by disconnect, so each connection shows at most one
     * tip.
     */
    private var capTipShown = false

    init {
        galoisDeviceModel.initDevice("GaloisStatusHelper", false)
    }

    private fun logStatus(msg: String) {
        RsLog.logGalois("伽罗华状态检测流程 - $msg")
    }

    private fun noticeCapTip(needShow: Boolean) {
        postWrapped {
            // A request to show is dropped after a dismissal, but a request to hide always posts.
            if (needShow && capTipShown) {
                RsLog.logGalois("这次连接，已经出现过一次遮挡提醒了")
            } else {
                _needShowCapTip.postValue(needShow)
            }
        }
    }

    fun connect(deviceId: String) {
        logStatus("伽罗华连接 $deviceId")
        // Becomes true only after a matching status arrives, so repeated connects before then each
        // start another query.
        if (galoisInited) {
            logStatus("伽罗华已经初始化，return")
            return
        }
        currentDeviceId = deviceId
        // 直接发起初始化接口调用
        galoisInited = false
        watchGaloisInitStatus()
    }

    fun disconnect(deviceId: String) {
        logStatus("伽罗华断开连接 $deviceId")
        currentDeviceId = ""
        galoisInited = false
        capTipShown = false
        _prepareStatus.postValue(null)
        _needShowCapTip.postValue(false)
    }

    fun dismissCapTip() {
        RsLog.logGalois("显示了一次遮挡提示，清理掉状态")
        capTipShown = true
        _needShowCapTip.postValue(false)
    }

    private fun watchGaloisInitStatus() {
        logStatus("执行初始化检测 isGaloisInited = $galoisInited")
        val deviceId = currentDeviceId
        galoisDeviceModel.getPrepareStatus { status, e ->
            if (e != null) {
                logStatus("执行初始化检测失败 $e ${e.message}")
                return@getPrepareStatus
            }
            if (status != null) {
                logStatus("初始化结果 $status")
                postWrapped {
                    // Skips the result if disconnect or a newer connect changed the device
                    // meanwhile.
                    if (deviceId == currentDeviceId) {
                        this.galoisInited = true
                        _prepareStatus.postValue(status)
                    }
                }
                // The tip and the early return do not depend on the device check above.
                if (status.exception?.code == 400030) {
                    noticeCapTip(true)
                    logStatus("初始化接口已经检测出来遮挡了，就不用单独调用彩色接口了")
                    return@getPrepareStatus
                }
                if (status.ready) {
                    logStatus("开始检测彩色镜头遮挡情况")
                    runLoggedSafely {
                        try {
                            val colorStatus = galoisDeviceModel.getColorDepthCapStatus()
                            logStatus("获取到伽罗华彩色镜头遮挡情况 $colorStatus")
                            // A false lensCapState requests the tip, and a true one hides it.
                            noticeCapTip(!colorStatus.lensCapState)
                        } catch (e: Exception) {
                            logStatus("--------$e ${e.message}")
                        }
                    }
                }
            }
        }
    }
}
