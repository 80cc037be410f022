package com.melsatra.sdk.ui.player.interpolation;

import android.view.animation.Interpolator;

/**
 * Quartic ease-out: starts fast and decelerates, 1 - (1 - t)^4.
 */
public class QuarticEaseOut implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float t = 1f - input;
        return 1f - t * t * t * t;
    }
}
