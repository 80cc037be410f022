package com.melsatra.sdk.ui.player.interpolation;

import android.view.animation.Interpolator;

/**
 * Quartic ease-in-out: accelerates over the first half (8t^4) and decelerates over the second
 * (1 - 8(1 - t)^4), meeting at 0.5 for t = 0.5.
 */
public class QuarticEaseInOut implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5f) {
            return 8f * input * input * input * input;
        }
        float t = 1f - input;
        return 1f - 8f * t * t * t * t;
    }
}
