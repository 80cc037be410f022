/*
 * Turns a time-ordered series of camera keyframes into a timed animation. The constructor joins
 * each neighbouring pair of AnimationState values with one Interpolator to form a private segment.
 * getAnimationState finds the segment that covers a time and blends the four camera values between
 * that segment's two ends. Keyframes must be in ascending time order, because segments are
 * searched in array order.
 */
package com.melsatra.sdk.ui.player.template;

import android.view.animation.Interpolator;

public class TemplateAnimation {

    private AnimationState[] mAnimationStates;
    private Interpolator[] mInterpolators;
    private FramePropertyAnimation[] mFramePropertyAnimations;

    public TemplateAnimation(AnimationState[] animationStates, Interpolator[] interpolators) {
        mAnimationStates = animationStates;
        mInterpolators = interpolators;
        // The segment count follows the interpolator array, so animationStates needs at least one
        // more element than interpolators; segment i runs from state i to state i+1, and a shorter
        // state array throws ArrayIndexOutOfBoundsException in this loop.
        mFramePropertyAnimations = new FramePropertyAnimation[interpolators.length];
        for (int i = 0; i < interpolators.length; i += 1) {
            mFramePropertyAnimations[i] = new FramePropertyAnimation(animationStates[i], animationStates[i + 1], interpolators[i]);
        }
    }

    /**
     * Segments are scanned in order and the first whose closed range holds the time wins, so at a
     * keyframe time shared by two segments the earlier one answers. With an empty interpolator
     * array there are no segments, and the index lookups below throw
     * ArrayIndexOutOfBoundsException.
     */
    public AnimationState getAnimationState(long time) {
        for (FramePropertyAnimation f : mFramePropertyAnimations) {
            if (f.isInRange(time)) {
                return f.getAnimationState(time);
            }
        }
        // Reached only for times outside the keyframe span. The first segment clamps earlier
        // times to its start state and the last segment clamps later times to its end state.
        if (time < mAnimationStates[0].getTimeMs()) {
            return mFramePropertyAnimations[0].getAnimationState(time);
        }
        return mFramePropertyAnimations[mFramePropertyAnimations.length - 1].getAnimationState(time);
    }

    /**
     * Returns the last keyframe's time rather than the span from first to last, so it equals the
     * length only when the first keyframe sits at zero.
     */
    public long getAnimationTotalTime() {
        return mAnimationStates[mAnimationStates.length - 1].getTimeMs();
    }

    private class FramePropertyAnimation {
        private AnimationState mFromAnimationState;
        private AnimationState mToAnimationState;
        private Interpolator mInterpolator;


        private FramePropertyAnimation(AnimationState fromAnimationState, AnimationState toAnimationState, Interpolator interpolator) {
            mFromAnimationState = fromAnimationState;
            mToAnimationState = toAnimationState;
            mInterpolator = interpolator;
        }

        private AnimationState getAnimationState(long time) {
            long fromTime = mFromAnimationState.getTimeMs();
            long toTime = mToAnimationState.getTimeMs();

            if (time < fromTime) {
                return mFromAnimationState;
            }

            if (time > toTime) {
                return mToAnimationState;
            }

            // Maps the time to a 0..1 fraction before easing: for a segment from 2244 to 4900 ms,
            // time 3572 gives 0.5, which the interpolator then reshapes.
            float factor = mInterpolator.getInterpolation((float) (time - fromTime) / (float) (toTime - fromTime));

            double fromFov = mFromAnimationState.getFov();
            double toFov = mToAnimationState.getFov();

            double fromZDistance = mFromAnimationState.getZDistance();
            double toZDistance = mToAnimationState.getZDistance();

            double fromYaw = mFromAnimationState.getYawDegree();
            double toYaw = mToAnimationState.getYawDegree();

            double fromPitch = mFromAnimationState.getPitchDegree();
            double toPitch = mToAnimationState.getPitchDegree();

            // All four values share one eased factor; for example, fov going from 75 to 137 at
            // factor 0.5 gives 106.
            double targetFov = fromFov + (toFov - fromFov) * factor;
            double targetZDistance = fromZDistance + (toZDistance - fromZDistance) * factor;
            double targetYawDegree = fromYaw + (toYaw - fromYaw) * factor;
            double targetPitchDegree = fromPitch + (toPitch - fromPitch) * factor;

            // The result carries the query time rather than either keyframe time, and a new object
            // is built on each call.
            return new AnimationState(targetFov, targetZDistance, targetYawDegree, targetPitchDegree, time);
        }

        private boolean isInRange(long time) {
            long fromTime = mFromAnimationState.getTimeMs();
            long toTime = mToAnimationState.getTimeMs();
            return time >= fromTime && time <= toTime;
        }
    }
}
