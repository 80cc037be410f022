/*
 * Abstract base for a timed camera move. It holds the keyframe list, an optional interpolator and
 * a cached SmoothPoints curve, and leaves the per-time lookup to subclasses.
 */
package com.melsatra.sdk.ui.player.params.playstate;

import android.view.animation.Interpolator;

import com.melsatra.algorithm.SmoothPoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Define the setting during the "PlayState".
 */
public abstract class PlayState implements Serializable {
    /**
     * Subclasses read and sort this list directly. getPointList hands out this same live instance,
     * so edits made through it change the state.
     */
    protected List<StatePoint> mPointList = new ArrayList<StatePoint>();
    /**
     * Not serialized, as interpolators are not serializable; it is null after deserialization.
     */
    protected transient Interpolator mInterpolator;
    /**
     * Cache filled by subclasses such as PivotPointState. It is transient, so it is null after
     * deserialization and must be rebuilt on demand.
     */
    protected transient SmoothPoints mSmoothPoints;

    /**
     * Copies the given elements into the existing list rather than keeping the caller's list.
     * Unlike PivotPointState.addPoint, no sorting is done here.
     */
    public void setPointList(List<StatePoint> pointList) {
        this.mPointList.clear();
        this.mPointList.addAll(pointList);
    }

    public List<StatePoint> getPointList() {
        return mPointList;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
    }

    public void addPoint(StatePoint point) {
        this.mPointList.add(point);
    }

    /**
     * get point of special time
     */
    public abstract StatePoint getTransformPoint(long time);

    @Override
    public int hashCode() {
        // The hash is taken over one string built from every point's fields in list order. preRoll
        // is not part of it.
        String val = new String();
        for (int i = 0; i < mPointList.size(); i++) {
            val += mPointList.get(i).getDistance()
                    + mPointList.get(i).getFov()
                    + mPointList.get(i).getPitch()
                    + Arrays.toString(mPointList.get(i).getPositionValues())
                    + mPointList.get(i).getRoll()
                    + mPointList.get(i).getTime()
                    + mPointList.get(i).getYaw();
        }
        return val.hashCode();
    }

}
