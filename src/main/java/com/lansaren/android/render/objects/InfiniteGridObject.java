/*
 * Draws an unbounded grid through InfiniteLineShader. All work happens in render, which reads the
 * projection, view and zoom from the camera and passes this object's world matrix; the draw
 * override does nothing.
 */
package com.lansaren.android.render.objects;

import com.lansaren.android.render.baseGeometry.InfiniteLineShader;
import com.lansaren.android.render.framework.Object3D;
import com.lansaren.android.render.glutils.CameraValueNew;

import javax.microedition.khronos.opengles.GL10;

public class InfiniteGridObject extends Object3D {

    public InfiniteLineShader infiniteLineShader = new InfiniteLineShader();

    public InfiniteGridObject(String name) {
        super(name);
    }

    @Override
    public void draw(GL10 gl, float[] projectionMatrix, float[] viewMatrix, float zoom) {

    }

    @Override
    public void render(GL10 gl, CameraValueNew camera) {
        infiniteLineShader.draw(gl,camera,camera.getProjectionMatrix(),camera.getViewMatrix(),getWorldMatrix(),camera.getZoom());
    }
}
