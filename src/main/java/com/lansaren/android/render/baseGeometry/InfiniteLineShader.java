/*
 * Draws a square grid of lines around the camera center with OpenGL ES 3.0. The vertices are built
 * once per instance as 100 horizontal and 100 vertical lines in the XY plane. A fixed 90-degree
 * rotation about X lays that plane flat into XZ. Each draw combines the rotation with the caller's
 * model matrix and passes the camera center and a power-of-two spacing derived from zoom as
 * uniforms. It then draws the whole buffer as GL_LINES in one of two colors chosen from
 * RenderSetting.
 */
package com.lansaren.android.render.baseGeometry;

import android.opengl.GLES30;
import android.opengl.Matrix;

import com.lansaren.android.render.RenderSetting;
import com.lansaren.android.render.framework.BaseShader;
import com.lansaren.android.render.framework.BaseShaderHandler;
import com.lansaren.android.render.framework.ShaderCompiler;
import com.lansaren.android.render.glutils.CameraValueNew;
import com.lansaren.android.render.glutils.ShaderUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class InfiniteLineShader extends BaseShader{


    /**
     * Rotating 90 degrees about X maps the grid's y coordinates onto z, so the grid built in XY
     * lies in the XZ plane.
     */
    public final float[] modelMatrix = new float[16];
    public InfiniteLineShader() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.rotateM(modelMatrix, 0, 90f, 1.0F, 0.0F, 0.0F);
    }


    /**
     * Client-side buffer holding the 400 grid vertices, filled by the instance initializer below.
     */
    public FloatBuffer lineVertices;



    /**
     * Holds the locations of uColor, centerX, centerY, scale and deltaScale, looked up in
     * createHandler.
     */
    public static class LineShaderProgramHandler extends BaseShaderHandler {
        public int color;
        public int centerX;
        public int centerY;
        public int scale;
        public int deltaScale;

        public static int getColor(LineShaderProgramHandler handler) { return handler.color; }
        public static int setColor(LineShaderProgramHandler handler, int v) { handler.color = v; return v; }
        public static int getCenterX(LineShaderProgramHandler handler) { return handler.centerX; }
        public static int setCenterX(LineShaderProgramHandler handler, int v) { handler.centerX = v; return v; }
        public static int getCenterY(LineShaderProgramHandler handler) { return handler.centerY; }
        public static int setCenterY(LineShaderProgramHandler handler, int v) { handler.centerY = v; return v; }
        public static int getScale(LineShaderProgramHandler handler) { return handler.scale; }
        public static int setScale(LineShaderProgramHandler handler, int v) { handler.scale = v; return v; }
        public static int getDeltaScale(LineShaderProgramHandler handler) { return handler.deltaScale; }
        public static int setDeltaScale(LineShaderProgramHandler handler, int v) { handler.deltaScale = v; return v; }
    }

    @Override public BaseShaderHandler createHandler() {
        LineShaderProgramHandler h = new LineShaderProgramHandler();
        int prog = ShaderUtil.createProgram("shaders/infiniteLine.vert","shaders/infiniteLine.frag");
        h.bindProgram(prog);
        LineShaderProgramHandler.setColor(h, GLES30.glGetUniformLocation(prog, "uColor"));
        LineShaderProgramHandler.setCenterX(h, GLES30.glGetUniformLocation(prog, "centerX"));
        LineShaderProgramHandler.setCenterY(h, GLES30.glGetUniformLocation(prog, "centerY"));
        LineShaderProgramHandler.setScale(h, GLES30.glGetUniformLocation(prog, "scale"));
        LineShaderProgramHandler.setDeltaScale(h, GLES30.glGetUniformLocation(prog, "deltaScale"));
        return h;
    }

    /**
     * size is the grid's half-extent. count must equal 8 × size (400 for 50): the initializer
     * sizes the buffer from count, buildLineVertices produces size × 24 floats, and draw issues
     * count vertices.
     */
    private static float size = 50;
    private static int count = 400;

    public LineShaderProgramHandler programHandler = null;
    { // 预先生成网格线顶点
        // count × 3 floats × 4 bytes gives 4800 bytes for 400 vertices, which exactly fits the
        // 1200 floats returned by buildLineVertices(50); a larger result would overflow the buffer
        // on put.
        lineVertices = ByteBuffer.allocateDirect(count* 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        float[] _v = buildLineVertices((int) size);
        lineVertices.put(_v);
        ((Buffer) lineVertices).position(0);
    }


    /**
     * The parameter shadows the static size. For each i from 0 to size - 1 it writes lines y = i
     * and y = -i spanning x from -size to size, and lines x = i and x = -i spanning y. At i = 0
     * both signs give the same line, so the axes are drawn twice. The horizontal block comes first
     * in the result, then the vertical block, each size × 12 floats long.
     */
    public final float[] buildLineVertices(int size) {
        //水平线顶点
        float[] vertices = new float[size * 12];
        //竖直线顶点
        float[] floatPositions =new float[size * 12];
        int index = 0;

        for (int i = 0; i < size; i++) {
            // 水平线 (X轴方向)
            vertices[index++] = -size;
            vertices[index++] = i;
            vertices[index++] = 0;

            vertices[index++] = size;
            vertices[index++] = i;
            vertices[index++] = 0;

            vertices[index++] = -size;
            vertices[index++] = -i;
            vertices[index++] = 0;

            vertices[index++] = size;
            vertices[index++] = -i;
            vertices[index++] = 0;

             // Resets the write position for the second array to this iteration's slot. The
             // horizontal writes have already moved index to the next slot, and the vertical
             // writes bring it back there for the next iteration.
             index = i*12;
            // 第一个点
            floatPositions[index++] = i;
            floatPositions[index++] = size;
            floatPositions[index++] = 0;

            // 第二个点
            floatPositions[index++] = i;
            floatPositions[index++] = -size;
            floatPositions[index++] = 0;

            // 第三个点
            floatPositions[index++] = -i;
            floatPositions[index++] = size;
            floatPositions[index++] = 0;

            // 第四个点
            floatPositions[index++] = -i;
            floatPositions[index++] = -size;
            floatPositions[index++] = 0;
        }
        float[] all = new float[vertices.length+floatPositions.length];
        System.arraycopy(vertices,0,all,0,vertices.length);
        System.arraycopy(floatPositions,0,all,vertices.length,floatPositions.length);
        return all;
    }

    /**
     * Needs a current GLES 3 context. The result is pickModelMatrix × modelMatrix, so the fixed
     * rotation is applied first; a new matrix array is allocated on every call.
     */
    public void draw(GL10 gl, CameraValueNew cameraValue, float[] projectionMatrix, float[] viewMatrix,
                     float[] pickModelMatrix, float zoom){
        if(programHandler == null) {
            programHandler = (LineShaderProgramHandler)ShaderCompiler.getOrCompile(gl, this);
        }
        GLES30.glUseProgram(programHandler.program);
        float[] res = new float[16];
        Matrix.multiplyMM(res, 0, pickModelMatrix, 0, modelMatrix, 0);
        programHandler.setMatrices(projectionMatrix, viewMatrix, res);

        // 网格中心跟随相机中心
        float sc = -cameraValue.getCenterX();
        // The negated camera center X and Z are passed as uniforms, with Z going to the uniform
        // named centerY.
        GLES30.glUniform1f( LineShaderProgramHandler.getCenterX(programHandler), sc);

        sc = -cameraValue.getCenterZ();
        GLES30.glUniform1f( LineShaderProgramHandler.getCenterY(programHandler), sc);

        // 按缩放取 2 的幂作为网格间距，余下部分作为过渡值
        double deltaScale = zoom / 16.0;
        // zoom / 16 is halved until it is at most 2, counting the halvings n, and scale becomes
        // 2^n. For zoom 100: 6.25 → 3.125 → 1.5625, giving scale 4 and deltaScale 1.5625. A zoom
        // of 32 or less leaves scale at 1 and deltaScale at zoom / 16.
        float scale = 0.0f;
        while (deltaScale > 2.0) {
            deltaScale /= 2.0;
            scale++;
        }
        scale = (float) Math.pow(2.0, scale);

        GLES30.glUniform1f( LineShaderProgramHandler.getScale(programHandler), scale);


        // Sent as deltaScale / 2 × 0.7, so the example above gives about 0.547. After at least one
        // halving the value lies in (0.35, 0.7].
        GLES30.glUniform1f( LineShaderProgramHandler.getDeltaScale(programHandler), (float) deltaScale / 2.0f * 0.7f);

        GLES30.glEnableVertexAttribArray(programHandler.aPositionLocation);
        // Positions are read from the client-side buffer as three tightly packed floats per
        // vertex.
        GLES30.glVertexAttribPointer(programHandler.aPositionLocation, 3, GLES30.GL_FLOAT, false, 0, lineVertices);
        // When enabled the grid is a darker grey-blue (154, 157, 168), otherwise a lighter one
        // (203, 211, 233). Both are scaled to 0..1 and fully opaque.
        if (RenderSetting.INSTANCE.isEnabled()) {
            GLES30.glUniform4f(LineShaderProgramHandler.getColor(programHandler), 154f/255, 157f/255, 168f/255, 1.0f);

        } else {
            GLES30.glUniform4f(LineShaderProgramHandler.getColor(programHandler), 203f/255, 211f/255, 233f/255, 1.0f);
        }
        // 400 vertices as GL_LINES make 200 segments, with all horizontal lines first and then all
        // vertical lines.
        GLES30.glDrawArrays(GLES30.GL_LINES, 0, count);
    }
}
