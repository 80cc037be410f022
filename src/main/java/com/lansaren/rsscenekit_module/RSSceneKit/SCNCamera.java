/*
 * Holds a camera's field of view, projection mode and depth value, and rebuilds a 4x4 projection
 * matrix with android.opengl.Matrix whenever one of them is set or the matrix is read. In
 * PERSPECTIVE mode the depth value goes in as the aspect ratio, with near 0.01 and far 10000.
 * Otherwise an orthographic matrix spans -depth..depth horizontally, -1..1 vertically and 0..10000
 * in depth.
 */
package com.lansaren.rsscenekit_module.RSSceneKit;

import android.opengl.Matrix;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;

public class SCNCamera {
    /**
     * Vertical angle in degrees, as perspectiveM takes it.
     */
    public float fieldOfView = 100.0F;
    /**
     * Aspect ratio in perspective mode, horizontal half-extent in orthographic mode.
     */
    public float depth = -5000.0F;
    /**
     * Null until setProjection runs, so until then every matrix build takes the orthographic
     * branch.
     */
    public PROJECTMODE projectMode;
    public SCNMatrix4 transform;
    public SCNMatrix4 projectionMatrix;

    public SCNCamera() {
        this(new SCNMatrix4().setIdentity());
    }

    public SCNCamera(SCNMatrix4 transform) {
        this.transform = transform;
    }

    public float getFieldOfView() {
        return this.fieldOfView;
    }

    /**
     * Rebuilds projectionMatrix at once; SCNGesture.onScale calls this with values clamped to
     * 40..130.
     */
    public void setFieldOfView(float fieldOfView) {
        float depth = this.depth;
        float near = -depth;
        float far = depth;
        float[] projectionMatrix = new float[16];
        this.fieldOfView = fieldOfView;
        if (this.projectMode == PROJECTMODE.PERSPECTIVE) {
            Matrix.perspectiveM(projectionMatrix, 0, fieldOfView, this.depth, 0.01F, 10000.0F);
        } else {
            Matrix.orthoM(projectionMatrix, 0, near, far, -1.0F, 1.0F, 0.0F, 10000.0F);
        }

        this.projectionMatrix = new SCNMatrix4(projectionMatrix);
    }

    /**
     * Recomputes from the current fields on every call instead of returning the stored matrix, so
     * a direct write to a public field still takes effect.
     */
    public SCNMatrix4 getProjectionMatrix() {
        float depth = this.depth;
        float near = -depth;
        float far = depth;
        float[] projectionMatrix = new float[16];
        this.fieldOfView = this.fieldOfView;
        if (this.projectMode == PROJECTMODE.PERSPECTIVE) {
            Matrix.perspectiveM(projectionMatrix, 0, this.fieldOfView, this.depth, 0.01F, 10000.0F);
        } else {
            Matrix.orthoM(projectionMatrix, 0, near, far, -1.0F, 1.0F, 0.0F, 10000.0F);
        }

        this.projectionMatrix = new SCNMatrix4(projectionMatrix);
        return this.projectionMatrix;
    }

    /**
     * SCNScene.onSurfaceChanged calls this with width/height; for example, 1080x1920 stores depth
     * 0.5625 as the perspective aspect ratio.
     */
    public void setProjection(PROJECTMODE projectMode, float depth) {
        this.projectMode = projectMode;
        this.depth = depth;
        float near = -depth;
        float far = depth;
        float[] projectionMatrix = new float[16];
        if (projectMode == PROJECTMODE.PERSPECTIVE) {
            Matrix.perspectiveM(projectionMatrix, 0, this.fieldOfView, depth, 0.01F, 10000.0F);
        } else {
            Matrix.orthoM(projectionMatrix, 0, near, far, -1.0F, 1.0F, 0.0F, 10000.0F);
        }

        this.projectionMatrix = new SCNMatrix4(projectionMatrix);
    }

    public static enum PROJECTMODE {
        PERSPECTIVE,
        ORTHOGONAL;

        private PROJECTMODE() {
        }
    }
}
