/*
 * Static helpers on 3-component vectors held in float arrays. Each reads indices 0 to 2 and
 * returns a new array or a scalar, leaving its inputs unchanged.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.util;

/**
 * Operations on 3-component vectors held in float arrays.
 */
public class SCNVectorUtil {

    public static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * Component order follows the usual cross product: for a = (1,0,0) and b = (0,1,0) the result
     * is (0,0,1).
     */
    public static float[] cross(float[] a, float[] b) {
        return new float[]{
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]
        };
    }

    public static float[] add(float[] a, float[] b) {
        return new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    /**
     * a - b.
     */
    public static float[] subtract(float[] a, float[] b) {
        return new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    public static float[] scale(float s, float[] v) {
        return new float[]{s * v[0], s * v[1], s * v[2]};
    }
}
