/*
 * Plain mutable holder for a timelapse duration in seconds, a capture interval in milliseconds and
 * an acceleration factor.
 */
package com.melsatra.sdk.camera.setting;

public class TimelapseParams {

    public TimelapseParams() {
    }

    public TimelapseParams(int durationS, int intervalMs, int accelerateFequency) {
        this.mDurationS = durationS;
        this.mIntervalMs = intervalMs;
        this.mAccelerateFequency = accelerateFequency;
    }

    public int mDurationS; // 时长
    public int mIntervalMs; // 间隔
    public int mAccelerateFequency; // 加速因子
}
