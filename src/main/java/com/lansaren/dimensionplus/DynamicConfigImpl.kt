package com.lansaren.dimensionplus

import com.lansaren.android.log.RsLog
import com.tencent.mrs.plugin.IDynamicConfig
import java.util.concurrent.TimeUnit

/**
 * Supplies configuration values to a plugin through IDynamicConfig. String lookups return fixed
 * values for the resource-detect interval (both the foreground and background keys) and for the
 * maximum number of detect times. Every other string key gets the caller's default, or "3" if it
 * is null. The Int, Long, Float and Boolean lookups simply return the default the caller passes
 * in. The three flags are always true.
 */
class DynamicConfigImpl : IDynamicConfig {

    val isEnabledFlagA: Boolean
        get() {
            return true
        }

    val isEnabledFlagB: Boolean
        get() {
            return true
        }

    val isEnabledFlagC: Boolean
        get() {
            return true
        }

    override fun get(key: String, defStr: String?): String {
        if (key == IDynamicConfig.ExptEnum.clicfg_matrix_resource_detect_interval_millis.name
            || key == "clicfg_matrix_resource_detect_interval_millis_bg"
        ) {
            RsLog.r("DynamicConfig", "Matrix.ActivityRefWatcher: clicfg_matrix_resource_detect_interval_millis 10s")
            // Five seconds, converted to milliseconds, gives "5000".
            return TimeUnit.SECONDS.toMillis(5).toString()
        } else if (key == IDynamicConfig.ExptEnum.clicfg_matrix_resource_max_detect_times.name) {
            RsLog.r("DynamicConfig", "Matrix.ActivityRefWatcher: clicfg_matrix_resource_max_detect_times 5")
            return "3"
        }
        // Every unmatched key yields defStr, or "3" when defStr is null.
        return defStr ?: "3"
    }

    /**
     * These typed lookups change nothing; each one echoes its default back.
     */
    override fun get(key: String, defInt: Int): Int {
        return defInt
    }

    override fun get(key: String, defLong: Long): Long {
        return defLong
    }

    override fun get(key: String, defFloat: Float): Float {
        return defFloat
    }

    override fun get(key: String, defBool: Boolean): Boolean {
        return defBool
    }

}
