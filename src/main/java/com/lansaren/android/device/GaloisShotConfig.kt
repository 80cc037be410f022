package com.lansaren.android.device

import com.lansaren.android.model.AppGaloisCollectParams

class GaloisShotConfig {
    var isEnabled: Boolean = false
    var isAutoExposure: Boolean = false
    var isHdrEnabled: Boolean = false
    var isFlashEnabled: Boolean = false
    var isGridEnabled: Boolean = false
    var collectParams: AppGaloisCollectParams? = null
    var overrides: Map<String, Any>? = null
    /**
     * params may be replaced wholesale; metadata and settingValues keep one instance, mutated in
     * place.
     */
    var params: MutableMap<String, Any> = mutableMapOf()
    val metadata: MutableMap<String, Any> = mutableMapOf()
    val settingValues = GaloisShotSettingValues()

    /** Gateway default collect params ("app_galois_collect_params_default"). */
    var defaultCollectParams: Map<String, Any>? = null
    /** Per-device-key config (device key → JSON object), read when the point-cloud density is applied. */
    var deviceConfigs: Map<String, Any>? = null
    var shootFlag: Boolean = false
    var isStreamPointCloudEnabled: Boolean = false
    var isGetPly: Boolean = false
    var isTransPly: Boolean = false
    var isUsePly: Boolean = false
    var isUltraCapture: Boolean = false
    /** Walking seconds of each capture precision (gateway "GALOIS_CAPTURE_SPEED"). */
    val captureSpeed = CaptureSpeed()

    class CaptureSpeed {
        var ordinaryPrecision: Int = 15
        var highPrecision: Int = 60
        var superPrecision: Int = 100
    }
}
