/*
 * Keeps time-ordered camera keyframes for a pivot move and answers per-time lookups through a
 * SmoothPoints curve. Each addPoint re-sorts the shared point list. getTransformPoint converts the
 * list into SmoothPoints.Point objects on first use and caches the curve with a copy of the list
 * it came from, reusing it until the list no longer equals that copy. Times outside the
 * first-to-last span yield null.
 */
package com.melsatra.sdk.ui.player.params.playstate;

import com.melsatra.algorithm.SmoothPoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Define the setting during the "pivot".
 */
public class PivotPointState extends PlayState {

    /**
     * Shallow copy of mPointList taken when the curve was built. It is transient like
     * mSmoothPoints, so both are null after deserialization and the next lookup rebuilds the
     * curve.
     */
    private transient List<StatePoint> mSmoothSource;

    @Override
    public void addPoint(StatePoint statePoint) {
        super.addPoint(statePoint);
        // Re-sorting after every insert keeps mPointList ascending by time, which
        // getTransformPoint relies on when it reads the first and last entries as the span bounds.
        Collections.sort(this.mPointList, new Comparator<StatePoint>() {
            @Override
            public int compare(StatePoint o1, StatePoint o2) {
                return (int) (o1.getTime() - o2.getTime());
            }
        });
    }

    @Override
    public StatePoint getTransformPoint(long time) {
        StatePoint transformPoint = null;
        int pointSize = mPointList.size();

        // The list must hold at least one point, since get(0) is read below. A single point cannot
        // form a curve, so the stored instance itself is returned, and only on an exact time
        // match.
        if (pointSize == 1) {
            if (mPointList.get(0).getTime() == time) {
                return mPointList.get(0);
            }
            return null;
        }

        // The smoother is built on the first lookup and reused until the point list changes.
        if (mSmoothPoints == null || !mPointList.equals(mSmoothSource)) {
            List<SmoothPoints.Point> smoothPoints = new ArrayList<>();
            for (int i = 0; i < mPointList.size(); i++) {
                SmoothPoints.Point point = new SmoothPoints.Point();
                point.setFov(mPointList.get(i).getFov());
                point.setDistance(mPointList.get(i).getDistance());
                point.setTime((long) mPointList.get(i).getTime());
                point.setRoll(mPointList.get(i).getRoll());
                point.setPitch(mPointList.get(i).getPitch());
                point.setYaw(mPointList.get(i).getYaw());
                point.setPreRoll(mPointList.get(i).getPreRoll());
                smoothPoints.add(point);
            }

            mSmoothPoints = new SmoothPoints(null, smoothPoints);
            mSmoothSource = new ArrayList<>(mPointList);

            // prepare runs once per rebuild, before any getPoint lookup on the new curve.
            mSmoothPoints.prepare();
        }

        long startTime = (long) mPointList.get(0).getTime();
        long endTime = (long) mPointList.get(mPointList.size() - 1).getTime();

        // Example: with points at 1000 and 3000, time 2000 gives percentage 0.5, and with no
        // interpolator the curve is sampled at 0.5 * 2000 + 1000 = 2000. An interpolator remaps
        // only the sampled time, not the time stored in the result.
        if (mPointList.size() > 1 && time >= startTime && time <= endTime) {
            float duration = (float) (endTime - startTime);
            float percentage = 1.0f * (time - startTime) / duration;
            if (mInterpolator != null) {
                percentage = mInterpolator.getInterpolation(percentage);
            }

            SmoothPoints.Point point1 = mSmoothPoints.getPoint((long) (percentage * duration + startTime));

            transformPoint = new StatePoint();
            transformPoint.setDistance(point1.getDistance());
            transformPoint.setTime(time);
            transformPoint.setFov(point1.getFov());
            transformPoint.setYaw(point1.getYaw());
            transformPoint.setPitch(point1.getPitch());
            // Roll is always zeroed in the result, and only preRoll carries over from the curve.
            transformPoint.setRoll(0);
            transformPoint.setPreRoll(point1.getPreRoll());

        }
        return transformPoint;
    }

}
