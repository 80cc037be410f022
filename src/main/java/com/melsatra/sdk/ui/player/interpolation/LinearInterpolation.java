package com.melsatra.sdk.ui.player.interpolation;

import android.view.animation.Interpolator;

/**
 * Easing of a player animation step (TemplateAnimationUtil, PlayState): progress passes through
 * unchanged.
 */
public class LinearInterpolation implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
