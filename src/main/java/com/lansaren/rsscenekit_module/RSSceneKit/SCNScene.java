/*
 * Acts as the GL renderer for a scene graph of a world node, a camera node and an overlay node,
 * plus shared light information. Each frame clears the color and depth buffers and runs the
 * optional render callback. It then lets the overlay node update lightInfo and renders the world
 * node with the camera node's current view and projection matrices. Surface size changes reset the
 * viewport and give the camera a perspective projection with width/height as its depth value.
 * hitTest casts a ray through a screen point with the same two matrices and collects hits from the
 * world node down.
 */
package com.lansaren.rsscenekit_module.RSSceneKit;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.Ray;
import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.SCNHitTest;
import com.lansaren.rsscenekit_module.RSSceneKit.Light.SCNLightInfomationCenter;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SCNScene implements GLSurfaceView.Renderer {
    public SCNNode worldNode = new SCNNode();
    public SCNNode cameraNode = new SCNNode();
    public SCNNode overlayNode = new SCNNode();
    public SCNLightInfomationCenter lightInfo = new SCNLightInfomationCenter();
    public SCNScene.OnSceneRender renderCallback;
    public float clearRed;
    public float clearGreen;
    public float clearBlue;
    public float clearAlpha;

    public SCNScene() {
        // The clear color starts as opaque red until setClearColor changes it.
        this.clearRed = 1.0F;
        this.clearGreen = 0.0F;
        this.clearBlue = 0.0F;
        this.clearAlpha = 1.0F;
        this.worldNode.setPosition(new SCNVector3(0.0F, 0.0F, 0.0F));
        // The camera starts 5 units along +Z from the origin, where the world node sits.
        this.cameraNode.setPosition(new SCNVector3(0.0F, 0.0F, 5.0F));
        this.overlayNode.setPosition(new SCNVector3(0.0F, 0.0F, 0.0F));
        this.cameraNode.createCamera();
    }

    public ArrayList<SCNHitTest.SCNHitTestResult> hitTest(int width, int height, float x, float y, SCNHitTest.SCNHitTestSearchModel model) {
        Ray ray = new Ray(width, height, x, y, this.cameraNode.getViewMatrix().toArray(), this.cameraNode.getProjectionMatrix().toArray());
        ArrayList<SCNHitTest.SCNHitTestResult> results = new ArrayList<>();
        this.worldNode.hitTest(ray, results, model);
        return results;
    }

    /**
     * Only stores the color; it reaches GL in onSurfaceCreated, so a change made after the surface
     * exists shows only once the surface is created again.
     */
    public void setClearColor(float red, float green, float blue, float alpha) {
        this.clearRed = red;
        this.clearGreen = green;
        this.clearBlue = blue;
        this.clearAlpha = alpha;
    }

    public void onDrawFrame(GL10 gl10) {
        // Clears the color and depth buffers.
        GLES20.glClear(16640);
        // Runs before the lights and matrices are read, so changes the callback makes to the
        // camera or nodes apply to this same frame.
        if (this.renderCallback != null) {
            this.renderCallback.onRender();
        }

        // The world node receives lightInfo only after the overlay node has updated it for this
        // frame.
        if (this.overlayNode != null) {
            this.overlayNode.updateLights(this.lightInfo);
        }

        SCNMatrix4 viewMatrix = this.cameraNode.getViewMatrix();
        SCNMatrix4 projectionMatrix = this.cameraNode.getProjectionMatrix();
        this.worldNode.render(gl10, projectionMatrix, viewMatrix, this.lightInfo);
    }

    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The float casts keep a portrait ratio such as 1080/1920 from dividing as integers to 0.
        this.cameraNode.setProjection(SCNCamera.PROJECTMODE.PERSPECTIVE, (float)width / (float)height);
    }

    public void onSurfaceCreated(GL10 gl10, EGLConfig egl9EGLConfig) {
        GLES20.glClearColor(this.clearRed, this.clearGreen, this.clearBlue, this.clearAlpha);
    }

    public interface OnSceneRender {
        void onRender();
    }
}
