/*
 * Blends from the first keyframe to the last with a cosine ease, ignoring any interpolator and any
 * points in between.
 */
package com.melsatra.sdk.ui.player.params.playstate;

import com.melsatra.insbase.joml.Quaternionf;

/**
 * Define the setting during the "transition".
 */
public class TransitionState extends PlayState {

    public static final long MIN_TRANSITION_TIME = 500;

    @Override
    public StatePoint getTransformPoint(long time) {
        StatePoint before = mPointList.get(0);
        StatePoint after = mPointList.get(mPointList.size() - 1);

        long duration = after.getTime() - before.getTime();
        // cosine ease-in-out between the first and the last point
        double percentage = (float) (Math.cos((Math.PI * ((time - before.getTime()) * 1.0f / duration + 1))) / 2) + 0.5f;

        // This writes the adjusted preRoll back into the stored first point, so a lookup changes
        // the list itself.
        before.setPreRoll(formatEuler(before.getPreRoll(), after.getPreRoll()));
        double preRoll = before.getPreRoll() + (after.getPreRoll() - before.getPreRoll()) * percentage;
        double fov = before.getFov() + (after.getFov() - before.getFov()) * percentage;
        double distance = before.getDistance() + (after.getDistance() - before.getDistance()) * percentage;

        Quaternionf q1 = TransformUtils.buildQuaternion(before);
        Quaternionf q2 = TransformUtils.buildQuaternion(after);
        Quaternionf q = q1.slerp(q2, (float) percentage, new Quaternionf());

        return TransformUtils.buildStatePoint(q, (float) preRoll, (float) fov, (float) distance, time, null);
    }

    // shifts start by whole turns so it lies within half a turn of end
    private float formatEuler(float start, float end) {
        // Example: start 0.1 and end 6.2 give round(6.1 / 6.283) = 1, so start becomes about 6.383
        // and the blend moves about 0.18 instead of 6.1.
        return start + (int) Math.round((end - start) / (2 * Math.PI)) * 2 * (float) Math.PI;
    }
}
