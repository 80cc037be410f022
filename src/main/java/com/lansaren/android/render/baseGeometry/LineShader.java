/*
 * Builds a flat grid of unit line segments once, keeps it in a direct float buffer and draws it
 * with a line shader program. The constructor fills vertexBuffer from createVertices. The first
 * draw gets a LineShaderProgramHandler through ShaderCompiler.getOrCompile and keeps it in
 * programHandler; createHandler looks up that handler's uniform locations. Each draw then sets the
 * matrices, points the position attribute at the buffer, picks colour and theme flag from
 * RenderSetting and passes the scale. It ends with one GL_LINES call over every vertex.
 */
package com.lansaren.android.render.baseGeometry;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansaren.android.render.RenderSetting;
import com.lansaren.android.render.framework.BaseShader;
import com.lansaren.android.render.framework.BaseShaderHandler;
import com.lansaren.android.render.framework.ShaderCompiler;
import com.lansaren.android.render.glutils.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 网格线渲染
 */
public class LineShader extends BaseShader {


    /**
     * Identity rotated 90 degrees about the x axis, so a grid point (x, y, 0) maps to (x, 0, y).
     */
    public final float[] modelMatrix = new float[16];

    // 顶点坐标
    public FloatBuffer vertexBuffer;

    public LineShader() {

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.rotateM(modelMatrix, 0, 90, 1f, 0, 0);

        // 1929600 bytes hold 482400 floats at 4 bytes each, exactly what createVertices returns (2
        // × 201 × 400 × 3). Native byte order lets GL read the floats as written.
        vertexBuffer = ByteBuffer.allocateDirect(1929600)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        float[] vertexCubes = createVertices();
        vertexBuffer.put(vertexCubes);
        // Rewinding matters because glVertexAttribPointer reads from the buffer's current
        // position.
        vertexBuffer.position(0);
    }

    @Override
    public BaseShaderHandler createHandler() {
        LineShaderProgramHandler handler = new LineShaderProgramHandler();

        int program = ShaderUtil.createProgram(
                "shaders/commonLine.vert",
                "shaders/commonLine.frag");
        handler.bindProgram(program);
        LineShaderProgramHandler.setColorLocation(handler, GLES20.glGetUniformLocation(program, "uColor"));
        LineShaderProgramHandler.setScaleLocation(handler, GLES20.glGetUniformLocation(program, "scale"));
        LineShaderProgramHandler.setBlackThemeLocation(handler, GLES20.glGetUniformLocation(program, "isBlackTheme"));
        return handler;
    }

    // 两组各 201 行线段（每行 400 个顶点，x 从 100 到 -100），第二组交换 x/y 方向
    public final float[] createVertices() {
        // A row is 400 vertices of 3 floats, or 1200 floats. The offset i * 100 * 2 * 2 * 3 used
        // below is the same 1200, so it marks the start of row i.
        int length1 = (200 + 1) * 400 * 3;
        int length2 = (200 + 1) * 400 * 3;
        int length3 = length1 + length2;
        float[] vertices1 = new float[length1];
        float[] vertices2 = new float[length2];
        for (int i = 0; i < 200 + 1; i++) {
            for (int j = 0; j < 400; j++) {
                // Vertices pair up for GL_LINES. Odd j sets x to 100 - (j/2 + 1) and the next even
                // j copies it, so j=0,1 give 100→99, j=2,3 give 99→98 and j=398,399 give -99→-100.
                // That makes 200 unit segments on the line y = 100 - i.
                if (j == 0) {
                    vertices1[i * 100 * 2 * 2 * 3] = 100;
                    vertices1[i * 100 * 2 * 2 * 3 + 1] = 100 - i;
                    vertices1[i * 100 * 2 * 2 * 3 + 2] = 0;
                } else if (j % 2 == 1) {
                    vertices1[i * 100 * 2 * 2 * 3 + j * 3] = 100 - (j / 2 + 1);
                    vertices1[i * 100 * 2 * 2 * 3 + j * 3 + 1] = 100 - i;
                    vertices1[i * 100 * 2 * 2 * 3 + j * 3 + 2] = 0;
                } else if (j % 2 == 0) {
                    vertices1[i * 100 * 2 * 2 * 3 + j * 3] = vertices1[i * 100 * 2 * 2 * 3 + (j - 1) * 3];
                    vertices1[i * 100 * 2 * 2 * 3 + j * 3 + 1] = 100 - i;
                    vertices1[i * 100 * 2 * 2 * 3 + j * 3 + 2] = 0;
                }
            }
        }

        // Same layout with x and y swapped: row i is the vertical line x = 100 - i, and its
        // segments step y from 100 down to -100.
        for (int i = 0; i < 200 + 1; i++) {
            for (int j = 0; j < 400; j++) {
                if (j == 0) {
                    vertices2[i * 100 * 2 * 2 * 3] = 100 - i;
                    vertices2[i * 100 * 2 * 2 * 3 + 1] = 100;
                    vertices2[i * 100 * 2 * 2 * 3 + 2] = 0;
                } else if (j % 2 == 1) {
                    vertices2[i * 100 * 2 * 2 * 3 + j * 3] = 100 - i;
                    vertices2[i * 100 * 2 * 2 * 3 + j * 3 + 1] = 100 - (j / 2 + 1);
                    vertices2[i * 100 * 2 * 2 * 3 + j * 3 + 2] = 0;
                } else if (j % 2 == 0) {
                    vertices2[i * 100 * 2 * 2 * 3 + j * 3] = 100 - i;
                    vertices2[i * 100 * 2 * 2 * 3 + j * 3 + 1] = vertices2[i * 100 * 2 * 2 * 3 + (j - 1) * 3 + 1];
                    vertices2[i * 100 * 2 * 2 * 3 + j * 3 + 2] = 0;
                }
            }
        }

        // Horizontal lines fill the first 241200 floats and vertical lines the remaining 241200.
        float[] vertices3 = new float[length3];
        System.arraycopy(vertices1, 0, vertices3, 0, length1);
        System.arraycopy(vertices2, 0, vertices3, length1, length2);
        return vertices3;
    }

    /**
     * Holds the uniform locations that createHandler looks up; each static setter returns the
     * value it stores.
     */
    public static class LineShaderProgramHandler extends BaseShaderHandler {
        public int colorLocation;
        public int scaleLocation;
        public int blackThemeLocation;

        public static int getColorLocation(LineShaderProgramHandler handle) {
            return handle.colorLocation;
        }

        public static int setColorLocation(LineShaderProgramHandler handle, int colorLocation) {
            handle.colorLocation = colorLocation;
            return colorLocation;
        }

        public static int getScaleLocation(LineShaderProgramHandler handle) {
            return handle.scaleLocation;
        }

        public static int setScaleLocation(LineShaderProgramHandler handle, int scaleLocation) {
            handle.scaleLocation = scaleLocation;
            return scaleLocation;
        }

        public static int getBlackThemeLocation(LineShaderProgramHandler handle) {
            return handle.blackThemeLocation;
        }

        public static int setBlackThemeLocation(LineShaderProgramHandler handle, int blackThemeLocation) {
            handle.blackThemeLocation = blackThemeLocation;
            return blackThemeLocation;
        }
    }

    /**
     * Null until the first draw, which must run with a current GL context because it fetches or
     * compiles the program.
     */
    public LineShaderProgramHandler programHandler = null;

    /**
     * The parameter order differs from setMatrices, which receives view, projection, then
     * animatorMatrix.
     */
    public void draw(GL10 gl, float[] animatorMatrix, float[] viewMatrix,
                     float[] projectionMatrix, float scale) {

        if (programHandler == null) {
            programHandler = (LineShaderProgramHandler) ShaderCompiler.getOrCompile(gl, this);
        }

        GLES20.glUseProgram(programHandler.program);

        programHandler.setMatrices(viewMatrix, projectionMatrix, animatorMatrix);

        GLES20.glEnableVertexAttribArray(programHandler.aPositionLocation);
        GLES20.glVertexAttribPointer(programHandler.aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        // When enabled, the grid is white at 15% alpha with isBlackTheme set to 1; otherwise it is
        // a fixed opaque colour with the flag at 0.
        if (RenderSetting.INSTANCE.isEnabled()) {
            GLES20.glUniform4f(LineShaderProgramHandler.getColorLocation(programHandler), 1, 1, 1, 1 * 0.15f);
            GLES20.glUniform1i(LineShaderProgramHandler.getBlackThemeLocation(programHandler), 1);
        } else {
            GLES20.glUniform4f(LineShaderProgramHandler.getColorLocation(programHandler), 0.79607844f, 0.827451f, 0.9137255f, 1);
            GLES20.glUniform1i(LineShaderProgramHandler.getBlackThemeLocation(programHandler), 0);
        }
        GLES20.glUniform1f(LineShaderProgramHandler.getScaleLocation(programHandler), scale);
        // 160800 = 482400 floats / 3, which is every vertex in the buffer and gives 80400
        // segments.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 160800);
    }
}
