package com.melsatra.sdk.ui.player.params.playstate;

/**
 * Define the setting during the "ViewFinder".
 */
public class ViewFinderState extends PlayState {

    /**
     * Blends the neighbouring points around the time, the same way SmartTrackState does.
     */
    @Override
    public StatePoint getTransformPoint(long time) {
        return TransformUtils.buildRecordTranPoint(mPointList, time, mInterpolator);
    }

}
