/*
 * Drives a timed camera-view switch animation. startAnimation records the start time, the start
 * and target transforms and the interpolator. Each frame, the caller reads getAnimationPercent and
 * passes that value to getAnimationTransform, which blends yaw, pitch, distance and field of view.
 * A start time of -1 marks that no animation is running, and both query methods reset it once the
 * elapsed fraction reaches 1.
 */
package com.melsatra.sdk.ui.player.delegate;

import android.view.animation.Interpolator;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.sdk.log.Logger;

public class AnimationDelegate {

    private static final Logger sLogger = Logger.getLogger(AnimationDelegate.class);

    // 视角切换动画
    private static final int SWITCH_ANIMATION_TIME = 1000;

    private Transform mSwitchAnimationStartTransform;
    private Transform mSwitchAnimationTargetTransform;
    /**
     * -1 means idle, and getAnimationPercent returns -1f while the field holds this value.
     */
    private long mSwitchAnimationStartTime = -1;
    private Interpolator mSwitchAnimationInterpolator;

    /**
     * Restarting overwrites any animation in progress, and the new one is timed from the wall
     * clock at this call.
     */
    public void startAnimation(Transform startTransform, Transform targetTransform, Interpolator interpolator) {
        this.mSwitchAnimationStartTime = System.currentTimeMillis();
        this.mSwitchAnimationStartTransform = startTransform;
        this.mSwitchAnimationTargetTransform = targetTransform;
        this.mSwitchAnimationInterpolator = interpolator;
    }

    /**
     * 获取动画百分比【-1.0f未开始，(0.0f, 1.0f)动画中，>=1.0f结束】
     */
    public float getAnimationPercent() {
        if (mSwitchAnimationStartTime == -1) {
            return -1f;
        }
        // Elapsed wall-clock milliseconds over the 1000 ms duration, e.g. 250 ms after start gives
        // 0.25. The value is not capped, so a late frame can return more than 1.
        float percent = (System.currentTimeMillis() - mSwitchAnimationStartTime) * 1.0f / SWITCH_ANIMATION_TIME;
        if (percent >= 1.0f) {
            // Marks the animation finished so the next call returns -1, but the stored transforms
            // stay until getAnimationTransform receives a value of at least 1.
            mSwitchAnimationStartTime = -1;
        }
        return percent;
    }

    /**
     * 获取动画transform
     */
    public Transform getAnimationTransform(float percent) {
        Transform switchTransform;
        if (percent < 1.0f) {
            // 根据动画百分比获取interpolator
            float interpolation = mSwitchAnimationInterpolator.getInterpolation(percent);
            // Each component moves linearly by the interpolated fraction, e.g. yaw going from 0 to
            // 90 with interpolation 0.5 gives 45.
            switchTransform = new Transform(
                    mSwitchAnimationStartTransform.getYaw()
                            + (mSwitchAnimationTargetTransform.getYaw() - mSwitchAnimationStartTransform.getYaw()) * interpolation,
                    mSwitchAnimationStartTransform.getPitch()
                            + (mSwitchAnimationTargetTransform.getPitch() - mSwitchAnimationStartTransform.getPitch()) * interpolation,
                    mSwitchAnimationStartTransform.getDistance()
                            + (mSwitchAnimationTargetTransform.getDistance() - mSwitchAnimationStartTransform.getDistance()) * interpolation,
                    mSwitchAnimationStartTransform.getFov()
                            + (mSwitchAnimationTargetTransform.getFov() - mSwitchAnimationStartTransform.getFov()) * interpolation);
        } else {
            // At or past the end, this returns a copy of the target values and clears all stored
            // state, so a later call needs a new startAnimation first.
            switchTransform = new Transform(
                    mSwitchAnimationTargetTransform.getYaw(),
                    mSwitchAnimationTargetTransform.getPitch(),
                    mSwitchAnimationTargetTransform.getDistance(),
                    mSwitchAnimationTargetTransform.getFov());
            mSwitchAnimationStartTime = -1;
            mSwitchAnimationStartTransform = null;
            mSwitchAnimationTargetTransform = null;
            mSwitchAnimationInterpolator = null;
        }
        return switchTransform;
    }

}
