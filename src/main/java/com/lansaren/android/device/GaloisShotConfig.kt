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
}
