/*
 * Renders a textured sphere of radius 2, built from latitude/longitude cells, by mapping a 2D
 * texture over it. createHandler compiles the image shaders, records the texture, alpha and
 * coordinate locations, and then calls initBuffers. The sphere geometry is therefore stored in the
 * handler and built when the handler is created. drawWithAlpha gets that handler lazily through
 * ShaderCompiler.getOrCompile, binds the given texture to unit 0 and draws every triangle with the
 * given alpha. draw does the same with alpha fixed at 1.
 */
package com.lansaren.android.render.baseGeometry;

import android.opengl.GLES20;

import com.lansaren.android.render.framework.BaseShader;
import com.lansaren.android.render.framework.BaseShaderHandler;
import com.lansaren.android.render.framework.ShaderCompiler;
import com.lansaren.android.render.glutils.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 全景图渲染
 */
public class PanoramaShader extends BaseShader {
    @Override
    public BaseShaderHandler createHandler() {

        PanoramaShaderProgramHandler handler = new PanoramaShaderProgramHandler();
        int program = ShaderUtil.createProgram(
                "shaders/imageview.vert",
                "shaders/imageview.frag");
        handler.bindProgram(program);
        PanoramaShaderProgramHandler.setTextureLocation(handler, GLES20.glGetUniformLocation(program, "uTexture"));
        PanoramaShaderProgramHandler.setAlphaLocation(handler, GLES20.glGetUniformLocation(program, "uAlpha"));
        PanoramaShaderProgramHandler.setCoordinateLocation(handler, GLES20.glGetAttribLocation(program, "aCoordinate"));

        // 初始化缓冲区
        initBuffers(handler);
        return handler;
    }

    /**
     * Walks the polar angle vAngle over [0, π) and the azimuth hAngle over [0, 2π) in angleSpan
     * steps. Each cell has corners 1 (v, h), 2 (v, h+span), 3 (v+span, h+span) and 4 (v+span, h).
     * It is emitted as triangles 2-1-4 and 2-4-3: six vertices, with texture coordinates stored in
     * the same order.
     */
    public final void initBuffers(PanoramaShaderProgramHandler handler) {
        ArrayList<Float> alVertix = new ArrayList<>();
        ArrayList<Float> texCoord = new ArrayList<>();
        final double angleSpan = 0.03490658503988659;// 将球进行单位切分的角度（2°，弧度）
        final float r = 2;// 球体半径
        for (double vAngle = 0; vAngle < Math.PI; vAngle = vAngle + angleSpan)
            for (double hAngle = 0; hAngle < 2 * Math.PI; hAngle = hAngle + angleSpan) {
                // Spherical to Cartesian with z = r cos(vAngle), so vAngle 0 is the pole at z = 2
                // and vAngle π the pole at z = -2.
                float x1 = (float) (r * Math.sin(vAngle) * Math.cos(hAngle));
                float y1 = (float) (r * Math.sin(vAngle) * Math.sin(hAngle));
                float z1 = (float) (r * Math.cos(vAngle));
                float x2 = (float) (r * Math.sin(vAngle) * Math.cos(hAngle + angleSpan));
                float y2 = (float) (r * Math.sin(vAngle) * Math.sin(hAngle + angleSpan));
                float z2 = (float) (r * Math.cos(vAngle));
                float x3 = (float) (r * Math.sin(vAngle + angleSpan) * Math.cos(hAngle + angleSpan));
                float y3 = (float) (r * Math.sin(vAngle + angleSpan) * Math.sin(hAngle + angleSpan));
                float z3 = (float) (r * Math.cos(vAngle + angleSpan));
                float x4 = (float) (r * Math.sin(vAngle + angleSpan) * Math.cos(hAngle));
                float y4 = (float) (r * Math.sin(vAngle + angleSpan) * Math.sin(hAngle));
                float z4 = (float) (r * Math.cos(vAngle + angleSpan));
                alVertix.add(x2);
                // Every stored vertex has y negated, which mirrors the sphere across the xz plane.
                alVertix.add(-y2);
                alVertix.add(z2);
                alVertix.add(x1);
                alVertix.add(-y1);
                alVertix.add(z1);
                alVertix.add(x4);
                alVertix.add(-y4);
                alVertix.add(z4);
                // s maps azimuth and t maps polar angle into 0..1. For example, hAngle = π gives s
                // = 0.5 and vAngle = π/2 gives t = 0.5, so the texture wraps once around the
                // sphere from pole to pole.
                float s1 = (float) ((hAngle) / (Math.PI) / 2);
                float s2 = (float) ((hAngle + angleSpan) / (Math.PI) / 2);
                float t1 = (float) (vAngle / (Math.PI));
                float t2 = (float) ((vAngle + angleSpan) / (Math.PI));
                // Pairs follow the vertex order above: (s2, t1) for corner 2, (s1, t1) for corner
                // 1 and (s1, t2) for corner 4.
                texCoord.add(s2);
                texCoord.add(t1);
                texCoord.add(s1);
                texCoord.add(t1);
                texCoord.add(s1);
                texCoord.add(t2);
                alVertix.add(x2);
                alVertix.add(-y2);
                alVertix.add(z2);
                alVertix.add(x4);
                alVertix.add(-y4);
                alVertix.add(z4);
                alVertix.add(x3);
                alVertix.add(-y3);
                alVertix.add(z3);
                texCoord.add(s2);
                texCoord.add(t1);
                texCoord.add(s1);
                texCoord.add(t2);
                texCoord.add(s2);
                texCoord.add(t2);
            }
        PanoramaShaderProgramHandler.setVertexBuffer(handler, toFloatBuffer(alVertix));
        PanoramaShaderProgramHandler.setTextureCoordBuffer(handler, toFloatBuffer(texCoord));
        // Positions take three floats per vertex, so this gives six vertices per cell, matching
        // the two floats per vertex in texCoord.
        PanoramaShaderProgramHandler.setVertexCount(handler, alVertix.size() / 3);
    }

    /**
     * Unboxes the list into a direct, native-order buffer rewound to position 0 so GL reads from
     * the start; an empty list gives a zero-capacity buffer.
     */
    public final FloatBuffer toFloatBuffer(ArrayList<Float> alf) {
        float[] aarray = new float[alf.size()];
        for (int i = 0; i < aarray.length; i++) {
            aarray[i] = alf.get(i);
        }
        ByteBuffer mByteBuffer = ByteBuffer.allocateDirect(alf.size() * 4);// 一个float四个字节
        mByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer fb = mByteBuffer.asFloatBuffer();
        fb.put(aarray);
        fb.position(0);
        return fb;
    }

    public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, float[] animatorMatrix, int textureId) {
        drawWithAlpha(gl, viewMatrix, projectionMatrix, animatorMatrix, textureId, 1);
    }

    /**
     * The handler is fetched before the textureId check, so a call with -1 still compiles the
     * program and builds the sphere but draws nothing.
     */
    public void drawWithAlpha(GL10 gl, float[] viewMatrix, float[] projectionMatrix, float[] modelMatrix, int textureId, float alpha) {
        // 编译/获取 程序
        if (programHandler == null) {
            programHandler = (PanoramaShaderProgramHandler) ShaderCompiler.getOrCompile(gl, this);
        }
        if (textureId == -1) {
            return;
        }
        GLES20.glUseProgram(programHandler.program);

        // 设置变换矩阵
        programHandler.setMatrices(viewMatrix, projectionMatrix, modelMatrix);

        // 设置外参
        GLES20.glUniform1f(PanoramaShaderProgramHandler.getAlphaLocation(programHandler), alpha);
        // The sampler uniform is set to 0 to match the GL_TEXTURE0 unit activated here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(PanoramaShaderProgramHandler.getTextureLocation(programHandler), 0);

        // 设置顶点属性
        GLES20.glEnableVertexAttribArray(programHandler.aPositionLocation);
        GLES20.glVertexAttribPointer(
                programHandler.aPositionLocation, 3, GLES20.GL_FLOAT, false,
                0, PanoramaShaderProgramHandler.getVertexBuffer(programHandler));
        GLES20.glEnableVertexAttribArray(PanoramaShaderProgramHandler.getCoordinateLocation(programHandler));
        GLES20.glVertexAttribPointer(PanoramaShaderProgramHandler.getCoordinateLocation(programHandler), 2, GLES20.GL_FLOAT, false,
                0, PanoramaShaderProgramHandler.getTextureCoordBuffer(programHandler));

        // Draws every vertex initBuffers produced; afterwards only the texture coordinate array is
        // disabled.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, PanoramaShaderProgramHandler.getVertexCount(programHandler));
        GLES20.glDisableVertexAttribArray(PanoramaShaderProgramHandler.getCoordinateLocation(programHandler));
    }

    /**
     * Null until the first drawWithAlpha; the cast requires getOrCompile to hand back the
     * PanoramaShaderProgramHandler that createHandler builds.
     */
    public PanoramaShaderProgramHandler programHandler = null;

    /**
     * Besides the uniform and attribute locations, holds the sphere's position and texture
     * coordinate buffers and its vertex count; each static setter returns the value it stores.
     */
    public static class PanoramaShaderProgramHandler extends BaseShaderHandler {
        public FloatBuffer vertexBuffer;
        public FloatBuffer textureCoordBuffer;
        public int vertexCount;
        public int textureLocation;
        public int alphaLocation;
        public int coordinateLocation;

        public static FloatBuffer getVertexBuffer(PanoramaShaderProgramHandler handle) {
            return handle.vertexBuffer;
        }

        public static FloatBuffer setVertexBuffer(PanoramaShaderProgramHandler handle, FloatBuffer vertexBuffer) {
            handle.vertexBuffer = vertexBuffer;
            return vertexBuffer;
        }

        public static FloatBuffer getTextureCoordBuffer(PanoramaShaderProgramHandler handle) {
            return handle.textureCoordBuffer;
        }

        public static FloatBuffer setTextureCoordBuffer(PanoramaShaderProgramHandler handle, FloatBuffer textureCoordBuffer) {
            handle.textureCoordBuffer = textureCoordBuffer;
            return textureCoordBuffer;
        }

        public static int getVertexCount(PanoramaShaderProgramHandler handle) {
            return handle.vertexCount;
        }

        public static int setVertexCount(PanoramaShaderProgramHandler handle, int vertexCount) {
            handle.vertexCount = vertexCount;
            return vertexCount;
        }

        public static int getTextureLocation(PanoramaShaderProgramHandler handle) {
            return handle.textureLocation;
        }

        public static int setTextureLocation(PanoramaShaderProgramHandler handle, int textureLocation) {
            handle.textureLocation = textureLocation;
            return textureLocation;
        }

        public static int getAlphaLocation(PanoramaShaderProgramHandler handle) {
            return handle.alphaLocation;
        }

        public static int setAlphaLocation(PanoramaShaderProgramHandler handle, int alphaLocation) {
            handle.alphaLocation = alphaLocation;
            return alphaLocation;
        }

        public static int getCoordinateLocation(PanoramaShaderProgramHandler handle) {
            return handle.coordinateLocation;
        }

        public static int setCoordinateLocation(PanoramaShaderProgramHandler handle, int coordinateLocation) {
            handle.coordinateLocation = coordinateLocation;
            return coordinateLocation;
        }
    }
}
