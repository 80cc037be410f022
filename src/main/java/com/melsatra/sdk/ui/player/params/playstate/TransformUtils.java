/*
 * Shared math for camera keyframes. Each orientation is turned from yaw, pitch and roll into a
 * quaternion and back, so rotations blend by slerp while preRoll, fov and distance blend linearly.
 * buildRecordTranPoint finds the segment that holds a time and interpolates it through
 * smoothHandle. smoothStatePoints smooths a whole keyframe list through SmoothPoints routines.
 */
package com.melsatra.sdk.ui.player.params.playstate;

import android.util.Log;
import android.view.animation.Interpolator;

import com.melsatra.algorithm.SmoothPoints;
import com.melsatra.insbase.joml.Quaternionf;
import com.melsatra.insbase.joml.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class TransformUtils {

    /**
     * Splits the points into per-channel arrays, smooths them, then rebuilds one point per input.
     * Time and position values pass through unchanged, while yaw, pitch and roll are re-derived
     * from the smoothed quaternions.
     */
    public static ArrayList<StatePoint> smoothStatePoints(List<StatePoint> statePoints) {

        float[] preRoll = new float[statePoints.size()];
        float[] fov = new float[statePoints.size()];
        float[] distance = new float[statePoints.size()];
        List<SmoothPoints.InsQuat> quaternions = new ArrayList<>(statePoints.size());
        long[] time = new long[statePoints.size()];
        double[][] positions = new double[statePoints.size()][2];

        for (int i = 0; i < statePoints.size(); i++) {
            StatePoint point = statePoints.get(i);
            preRoll[i] = point.getPreRoll();
            fov[i] = point.getFov();
            distance[i] = point.getDistance();

            Quaternionf q = TransformUtils.buildQuaternion(point);
            quaternions.add(new SmoothPoints.InsQuat(q.x, q.y, q.z, q.w));
            time[i] = point.getTime();
            positions[i] = point.getPositionValues();
        }

        // The arrays and the quaternion list are read back below, so these calls must write their
        // results in place.
        SmoothPoints.movingAverageSmooth(preRoll, 10);
        SmoothPoints.movingAverageSmooth(fov, 10);
        SmoothPoints.movingAverageSmooth(distance, 10);
        SmoothPoints.smoothQuaternion(quaternions, 10);

        ArrayList<StatePoint> smoothedPointList = new ArrayList<>();

        for (int i = 0; i < statePoints.size(); i++) {
            SmoothPoints.InsQuat insQuat = quaternions.get(i);
            Quaternionf quaternionf = new Quaternionf(insQuat.getX(), insQuat.getY(), insQuat.getZ(), insQuat.getW());
            smoothedPointList.add(buildStatePoint(quaternionf, preRoll[i], fov[i], distance[i], time[i], positions[i]));
        }


        return smoothedPointList;
    }

    /**
     * Requires a non-empty list in ascending time order. An exact hit on the last time returns the
     * stored last point. Otherwise the first segment with start <= time < end is interpolated, and
     * times outside the list, or a single-point list, give null.
     */
    public static StatePoint buildRecordTranPoint(List<StatePoint> pointList, long time, Interpolator interpolator) {

        if (time == pointList.get(pointList.size() - 1).getTime()) {
            return pointList.get(pointList.size() - 1);
        }

        for (int i = 0; i < pointList.size() - 1; i++) {

            // A null entry cannot start or end a segment, so it is skipped.
            if (pointList.get(i) == null || pointList.get(i + 1) == null) continue;

            if (time >= pointList.get(i).getTime()
                    && time < pointList.get(i + 1).getTime()) {
                return smoothHandle(time, pointList.get(i), pointList.get(i + 1), interpolator);
            }
        }
        return null;
    }

    /**
     * The caller only picks segments where end is later than start, so the divisor is never zero
     * here. Example: start 1000, end 2000 and time 1250 give t = 0.25, so a fov of 90 to 110
     * becomes 95. When start and end are the same object, t is 1.
     */
    private static StatePoint smoothHandle(long time, StatePoint start, StatePoint end, Interpolator interpolator) {
        float t = 1;
        if (start != end) {
            t = end.getTime() - start.getTime();
            t = 1.0f * (time - start.getTime()) / t;
            if (interpolator != null) {
                t = interpolator.getInterpolation(t);
            }
        }

        double preRoll = start.getPreRoll() + (end.getPreRoll() - start.getPreRoll()) * t;
        double fov = start.getFov() + (end.getFov() - start.getFov()) * t;
        double distance = start.getDistance() + (end.getDistance() - start.getDistance()) * t;

        Quaternionf q1 = buildQuaternion(start);
        Quaternionf q2 = buildQuaternion(end);
        Quaternionf q = q1.slerp(q2, (float) t, new Quaternionf());

        // Interpolated points carry no position values.
        return buildStatePoint(q, (float) preRoll, (float) fov, (float) distance, time, null);
    }

    static Quaternionf buildQuaternion(StatePoint point) {

        Quaternionf quaternionf = new Quaternionf();

        // A null point logs an error and yields a new Quaternionf with no rotation applied, so
        // slerp still gets an operand.
        if (point == null) {
            Log.e("TransformUtils", "buildQuaternion failed! point is null");
            return quaternionf;
        }

        quaternionf.rotateYXZ(point.getYaw(), point.getPitch(), point.getRoll());
        return quaternionf;
    }

    static StatePoint buildStatePoint(Quaternionf quaternionf, float preRoll, float fov, float distance, long time, double[] position) {

        StatePoint point = new StatePoint();
        point.setTime(time);
        point.setFov(fov);
        point.setDistance(distance);
        point.setPositionValues(position);

        // Decoding uses the same YXZ order as buildQuaternion, so y maps back to yaw, x to pitch
        // and z to roll.
        Vector3f euler = quaternionf.getEulerAnglesYXZ(new Vector3f());
        point.setYaw(euler.y());
        point.setPitch(euler.x());
        point.setRoll(euler.z());
        point.setPreRoll(preRoll);

        return point;

    }
}
