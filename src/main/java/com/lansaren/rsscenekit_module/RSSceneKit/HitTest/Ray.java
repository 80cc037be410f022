/*
 * Builds a pick ray from a screen touch by unprojecting the same pixel at depth 0 and depth 1
 * through the given view and projection matrices, giving the start and end points in the space
 * those matrices map from.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.HitTest;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

public class Ray {
    public Ray(int width, int height, float motionX, float motionY, float[] viewMat, float[] projectionMat) {
        this.start = unproject(motionX, motionY, 0, viewMat, projectionMat, width, height);
        this.end = unproject(motionX, motionY, 1, viewMat, projectionMat, width, height);
    }

    public SCNVector3 start, end;

    public final SCNVector3 unproject(float x, float y, float z, float[] modelView, float[] projection, int width, int height) {
        int[] view = new int[]{0, 0, width, height};
        float result[] = new float[3];
        float result_temp[] = new float[4];
        float modelview_projection[] = new float[4];


        // Screen y grows downward while the viewport's y grows upward, so y is flipped: with
        // height 1920, a touch at y 100 becomes 1820.
        int traceReturn = GLU.gluUnProject(x, view[3] - y, z, modelView, 0, projection, 0, view, 0, result_temp, 0);

        Matrix.multiplyMV(modelview_projection,0,modelView,0,result_temp,0);

        // On failure, result stays zero and the point returned is the origin.
        if (traceReturn == GLES20.GL_TRUE) {
            result[0] = result_temp[0] / result_temp[3];
            result[1] = result_temp[1] / result_temp[3];
            result[2] = result_temp[2] / result_temp[3];
        }

        return new SCNVector3(result[0],result[1],result[2]);
    }

}
