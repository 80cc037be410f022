/*
 * Non-fatal error configuration: custom reporting is always on, and debug mode follows the build
 * flag.
 */
package com.lansaren.dimensionplus

import com.ke.non_fatal_error.error.model.CustomConfig

class NonFatalErrorCustomConfig : CustomConfig {
    /**
     * 非致命透出去等，开关
     */
    override fun openCustom(): Boolean {
        return true;

    }

    override fun isDebug(): Boolean {
        return Debug.isDebugBuild();
    }
}
