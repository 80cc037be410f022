package com.melsatra.sdk.ui.player.params;

/**
 * 单位制
 */

public enum UnitSystem {
    /** 英制 */
    BRITISH,
    /** 公制 */
    METRIC,
}
