/*
 * Mutable timing bounds in seconds for one shooting interval: no interval by default, no upper
 * limit, and a 0.2 s minimum.
 */
package com.lansaren.android.device

class PanCollectIntervalTimeBase (
    var intervalTime: Double = 0.0,         //间隔时间，单位s
    var maxIntervalTime: Double = Double.MAX_VALUE,      //此角度间隔拍摄的最长时间
    var minIntervalTime: Double = 0.2           //最小拍摄间隔时间
)
