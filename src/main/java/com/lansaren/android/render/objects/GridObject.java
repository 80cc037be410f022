/*
 * Draws a line grid through LineShader. The constructor fixes the world matrix as identity turned
 * 90 degrees about the X axis, and draw hands that matrix and the camera matrices to the shader.
 */
package com.lansaren.android.render.objects;

import android.opengl.Matrix;

import com.lansaren.android.render.baseGeometry.LineShader;
import com.lansaren.android.render.framework.Object3D;

import javax.microedition.khronos.opengles.GL10;

public class GridObject extends Object3D {
    public LineShader lineShader = new LineShader();

    public GridObject( String name) {
        super(name);
        Matrix.setIdentityM(worldMatrix,0);
        Matrix.rotateM(worldMatrix,0,90,1,0,0);
    }

    @Override
    public void draw(GL10 gl, float[] projectionMatrix, float[] viewMatrix, float zoom) {
        lineShader.draw(gl,worldMatrix,projectionMatrix,viewMatrix,zoom);
    }

}
