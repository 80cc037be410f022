/*
 * Camera keyframe holding field of view, z distance, yaw, pitch and a time, all set in the
 * constructor and exposed through getters only.
 */
package com.melsatra.sdk.ui.player.template;

import java.io.Serializable;

public class AnimationState implements Serializable, Comparable<AnimationState> {

    private static final long serialVersionUID = 5788638800381905803L;

    private double mFov;
    private double mZDistance;
    private double mYawDegree;
    private double mPitchDegree;
    private long mTimeMs;

    public AnimationState(double fov, double zDistance, double yawDegree, double pitchDegree, long timeMs) {
        mFov = fov;
        mZDistance = zDistance;
        mYawDegree = yawDegree;
        mPitchDegree = pitchDegree;
        mTimeMs = timeMs;
    }

    public double getZDistance() {
        return mZDistance;
    }

    public double getFov() {
        return mFov;
    }

    public double getYawDegree() {
        return mYawDegree;
    }

    public double getPitchDegree() {
        return mPitchDegree;
    }

    public long getTimeMs() {
        return mTimeMs;
    }

    /**
     * Orders by time alone, so sorting puts keyframes in time order, and two states at the same
     * time compare as 0 even when their camera values differ.
     */
    @Override
    public int compareTo(AnimationState another) {
        return Long.compare(mTimeMs, another.mTimeMs);
    }

    @Override
    public String toString() {
        return "AnimationState{" +
                "mFov=" + mFov +
                ", mZDistance=" + mZDistance +
                ", mYawDegree=" + mYawDegree +
                ", mPitchDegree=" + mPitchDegree +
                ", mTimeMs=" + mTimeMs +
                '}';
    }
}
