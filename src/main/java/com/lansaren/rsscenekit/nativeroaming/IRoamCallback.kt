package com.lansaren.rsscenekit.nativeroaming

/**
 * Either scan may be null, so implementations must handle a missing point on either side.
 */
interface IRoamCallback {

    /**
     * 漫游切换点位
     *
     * @param oldScan 切换前的scan
     * @param needScan 切换后的scan
     */
    fun onRoamScanSwitched(oldScan: RoamScanModel?, needScan: RoamScanModel?)
}
