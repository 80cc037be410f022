/*
 * Tests a line segment against one triangle: it finds where the segment crosses the triangle's
 * plane, then checks barycentric coordinates to see whether that point lies inside. intersect
 * returns -1 for a zero-area triangle, 0 for a miss, 1 for a hit, and 2 when the segment lies
 * within the plane.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.HitTest;

import com.lansaren.rsscenekit_module.RSSceneKit.util.SCNVectorUtil;

import java.util.Arrays;

public class RayCastTriangle {
    public float[] vertexA, vertexB, vertexC;
    public RayCastTriangle(float[] a, float[] b, float[] c) {
        vertexA = a;
        vertexB = b;
        vertexC = c;
    }

    public static int intersect(float[] start, float[] end, RayCastTriangle triangle, float out[]) {
        float[] e1 = SCNVectorUtil.subtract(triangle.vertexB, triangle.vertexA);
        float[] e2 = SCNVectorUtil.subtract(triangle.vertexC, triangle.vertexA);
        float[] p = SCNVectorUtil.cross(e1, e2);

        // degenerate triangle
        if(Arrays.equals(p,new float[]{0,0,0})){
            return -1;
        }

        // normal goes to out[3..5] when there is room for it
        if (out.length >= 6) {
            double length = Math.sqrt(SCNVectorUtil.dot(p, p));
            out[3] = (float) (p[0] / length);
            out[4] = (float) (p[1] / length);
            out[5] = (float) (p[2] / length);

        }


        // The crossing is end + r*(start - end); t/b solves the plane equation for r, and only r
        // in [0,1] lies on the segment.
        float[] ds = SCNVectorUtil.subtract(start, end);

        float[] sub = SCNVectorUtil.subtract(end, triangle.vertexA);

        float t = -SCNVectorUtil.dot(p, sub);
        float b = SCNVectorUtil.dot(p, ds);

        float ret = 0;
        // In the parallel case, 2 is returned without writing out[0..2].
        if (Math.abs(b) < 1e-08f) {
            if (t == 0) {
                ret = 2;
            } else {
                ret = 0.0f;
            }
        } else {
            float result = t / b;

            if (result < 0) {
                ret = 0.0f;
            } else if (result > 1) {
                ret = 0.0f;
            } else {

                float[] scale = SCNVectorUtil.scale(result, ds);

                float[] add = SCNVectorUtil.add(end,scale);

                out[0] = add[0];
                out[1] = add[1];
                out[2] = add[2];


                float dot11 = SCNVectorUtil.dot(e1, e1);
                float dot12 = SCNVectorUtil.dot(e1, e2);
                float dot22 = SCNVectorUtil.dot(e2, e2);


                float[] s = SCNVectorUtil.subtract(out, triangle.vertexA);

                float dots1 = SCNVectorUtil.dot(s, e1);
                float dots2 = SCNVectorUtil.dot(s, e2);


                // Example: A at the origin, B (1,0,0), C (0,1,0), segment (0.2,0.2,1) to
                // (0.2,0.2,-1). Here r is 0.5, the point is (0.2,0.2,0), u and v are 0.2 each with
                // sum 0.4, so 1 is returned.
                float dotabc = dot12 * dot12 - dot11 * dot22;
                float u = (dot12 * dots2 - dot22 * dots1) / dotabc;
                if (u < 0 || u > 1) {
                    return 0;
                }
                float v = (dot12 * dots1 - dot11 * dots2) / dotabc;
                if (v < 0 || u + v > 1) {
                    return 0;
                }
                ret = 1;
            }

        }

        return (int) ret;
    }
}
