package com.melsatra.sdk.ui.player.interpolation;

import android.view.animation.Interpolator;

/**
 * Quartic ease-in: starts slowly and accelerates, t^4.
 */
public class QuarticEaseIn implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return input * input * input * input;
    }
}
