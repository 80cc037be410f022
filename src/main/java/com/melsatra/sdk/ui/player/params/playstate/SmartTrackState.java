package com.melsatra.sdk.ui.player.params.playstate;

/**
 * Define the setting during the "Record".
 */
public class SmartTrackState extends PlayState {

    /**
     * Finds the pair of neighbouring points around the time and blends them, with optional easing.
     */
    @Override
    public StatePoint getTransformPoint(long time) {
        return TransformUtils.buildRecordTranPoint(mPointList, time, mInterpolator);
    }

}
