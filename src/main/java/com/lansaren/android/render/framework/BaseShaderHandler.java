package com.lansaren.android.render.framework;

import android.opengl.GLES20;

/**
 * The compiled program of a shader with the locations every program shares: the aPosition
 * and aColor attributes and the projection, view and model matrices. Subclasses add their own locations.
 */
public class BaseShaderHandler {
    public int program = 0;
    public int aPositionLocation = -1;
    public int aColorLocation = -1;
    public int uProjectionMatrixLocation = -1;
    public int uViewMatrixLocation = -1;
    public int uModelMatrixLocation = -1;

    /**
     * Stores the program and looks up the shared locations in it.
     */
    public void bindProgram(int program) {
        this.program = program;
        this.aPositionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        this.aColorLocation = GLES20.glGetAttribLocation(program, "aColor");
        this.uProjectionMatrixLocation = GLES20.glGetUniformLocation(program, "uProjectionMatrix");
        this.uViewMatrixLocation = GLES20.glGetUniformLocation(program, "uViewMatrix");
        this.uModelMatrixLocation = GLES20.glGetUniformLocation(program, "uModelMatrix");
    }

    /**
     * Uploads the three matrices to the program in use. A null matrix is not uploaded.
     */
    public void setMatrices(float[] projectionMatrix, float[] viewMatrix, float[] modelMatrix) {
        if (projectionMatrix != null) {
            GLES20.glUniformMatrix4fv(uProjectionMatrixLocation, 1, false, projectionMatrix, 0);
        }
        if (viewMatrix != null) {
            GLES20.glUniformMatrix4fv(uViewMatrixLocation, 1, false, viewMatrix, 0);
        }
        if (modelMatrix != null) {
            GLES20.glUniformMatrix4fv(uModelMatrixLocation, 1, false, modelMatrix, 0);
        }
    }
}
