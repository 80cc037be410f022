/*
 * Draws a texture onto a four-vertex quad with OpenGL ES 2.0. The constructor picks the quad: by
 * default it lies in the XZ plane at y = 0, and when flipped it lies in the XY plane at z = 0.
 * createHandler compiles the program, looks up its locations and copies the coordinates once into
 * direct buffers kept on the handler. draw then binds the texture to unit 0, sets alpha and the
 * premultiplied flag, and issues a triangle strip from those client-side buffers.
 */
package com.lansaren.android.render.baseGeometry;

import android.opengl.GLES20;

import com.lansaren.android.render.framework.BaseShader;
import com.lansaren.android.render.framework.BaseShaderHandler;
import com.lansaren.android.render.framework.ShaderCompiler;
import com.lansaren.android.render.glutils.ShaderUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ImageViewShader extends BaseShader {


    /**
     * Read once by uploadBuffers when the handler is built, so changing it afterwards does not
     * change the uploaded quad.
     */
    public boolean flipped = false;
    public boolean isFlipped() {
        return flipped;
    }

    public ImageViewShader(boolean flipped) {
        this.flipped = flipped;
    }


    /**
     * Corners in strip order (-1,1), (-1,-1), (1,1), (1,-1) on X and Z, so the strip's two
     * triangles share the diagonal from the second corner to the third.
     */
    public float[] vertexCoords = {
            -1.0f, 0, 1.0f,
            -1.0f, 0, -1.0f,
            1.0f, 0, 1.0f,

            1.0f, 0, -1.0f,
    };

    /**
     * The same corners on X and Y, with z = 0.
     */
    public float[] flippedVertexCoords = {
            -1.0f, 1.0f, 0,
            -1.0f, -1.0f, 0,
            1.0f, 1.0f, 0,

            1.0f,-1.0f,0
    };

    /**
     * Pairs with the vertices in order: u goes from 0 at x = -1 to 1 at x = +1, and v is 0 on the
     * +1 row and 1 on the -1 row.
     */
    public float[] textureCoords = {
            0, 0,
            0,1,
            1,0,
            1,1
    };

    /**
     * Stores the locations of uTexture, uAlpha, uIsPremultiplied and the aCoordinate attribute,
     * plus the two coordinate buffers that draw passes to GL.
     */
    public static class ImageViewShaderProgramHandler extends BaseShaderHandler {
        public int texture;
        public int alpha;
        public int isPremultiplied;
        public int coordinate;
        public FloatBuffer vertexBuffer;
        public FloatBuffer texCoordBuffer;

        public static int getTexture(ImageViewShaderProgramHandler handler) { return handler.texture; }
        public static int setTexture(ImageViewShaderProgramHandler handler, int v) { handler.texture = v; return v; }
        public static int getAlpha(ImageViewShaderProgramHandler handler) { return handler.alpha; }
        public static int setAlpha(ImageViewShaderProgramHandler handler, int v) { handler.alpha = v; return v; }
        public static int getIsPremultiplied(ImageViewShaderProgramHandler handler) { return handler.isPremultiplied; }
        public static int setIsPremultiplied(ImageViewShaderProgramHandler handler, int v) { handler.isPremultiplied = v; return v; }
        public static int getCoordinate(ImageViewShaderProgramHandler handler) { return handler.coordinate; }
        public static int setCoordinate(ImageViewShaderProgramHandler handler, int v) { handler.coordinate = v; return v; }
        public static java.nio.FloatBuffer getVertexBuffer(ImageViewShaderProgramHandler handler) { return handler.vertexBuffer; }
        public static java.nio.FloatBuffer setVertexBuffer(ImageViewShaderProgramHandler handler, java.nio.FloatBuffer v) { handler.vertexBuffer = v; return v; }
        public static java.nio.FloatBuffer getTexCoordBuffer(ImageViewShaderProgramHandler handler) { return handler.texCoordBuffer; }
        public static java.nio.FloatBuffer setTexCoordBuffer(ImageViewShaderProgramHandler handler, java.nio.FloatBuffer v) { handler.texCoordBuffer = v; return v; }
    }

    @Override public BaseShaderHandler createHandler() {
        ImageViewShaderProgramHandler h = new ImageViewShaderProgramHandler();
        int prog = ShaderUtil.createProgram("shaders/imageview.vert","shaders/imageview.frag");
        h.bindProgram(prog);
        ImageViewShaderProgramHandler.setTexture(h, GLES20.glGetUniformLocation(prog, "uTexture"));
        ImageViewShaderProgramHandler.setAlpha(h, GLES20.glGetUniformLocation(prog, "uAlpha"));
        ImageViewShaderProgramHandler.setIsPremultiplied(h, GLES20.glGetUniformLocation(prog, "uIsPremultiplied"));
        ImageViewShaderProgramHandler.setCoordinate(h, GLES20.glGetAttribLocation(prog, "aCoordinate"));
        uploadBuffers(h);
        return h;
    }

    /**
     * Copies the chosen vertex array and the texture coordinates into direct native-order buffers,
     * as GL needs for client-side attribute data. Because put advances each buffer's position,
     * each is rewound to 0, since glVertexAttribPointer reads from the current position.
     * vertexCoords and textureCoords become null at the end, so this can run only once per
     * instance.
     */
    public final void uploadBuffers(ImageViewShaderProgramHandler h) {
        if (flipped) {
            ByteBuffer bb = ByteBuffer.allocateDirect(flippedVertexCoords.length * 4);
            bb.order(ByteOrder.nativeOrder());
            FloatBuffer fb = bb.asFloatBuffer();
            fb.put(flippedVertexCoords);
            ImageViewShaderProgramHandler.setVertexBuffer(h, fb);
        } else {
            ByteBuffer bb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
            bb.order(ByteOrder.nativeOrder());
            FloatBuffer fb = bb.asFloatBuffer();
            fb.put(vertexCoords);
            ImageViewShaderProgramHandler.setVertexBuffer(h, fb);
        }
        ((Buffer) ImageViewShaderProgramHandler.getVertexBuffer(h)).position(0);

        ByteBuffer tb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        tb.order(ByteOrder.nativeOrder());
        FloatBuffer tfb = tb.asFloatBuffer();
        tfb.put(textureCoords);
        ImageViewShaderProgramHandler.setTexCoordBuffer(h, tfb);
        ((Buffer) ImageViewShaderProgramHandler.getTexCoordBuffer(h)).position(0);

        vertexCoords = null;
        textureCoords = null;
    }

    /**
     * Set on the first draw and reused afterwards.
     */
    public ImageViewShaderProgramHandler programHandler = null;
    /**
     * The program is compiled even when textureID is -1; that value only skips the drawing.
     */
    public void draw(GL10 gl, float[] projectionMatrix, float[] viewMatrix, float[] modelMatrix,
                     int textureID, float alpha, int isPremultiplied){

        if(programHandler == null) {
            programHandler = (ImageViewShaderProgramHandler)ShaderCompiler.getOrCompile(gl, this);
        }
        if (textureID == -1) {
            return;
        }
        GLES20.glUseProgram(programHandler.program);
        programHandler.setMatrices(projectionMatrix, viewMatrix, modelMatrix);
        GLES20.glUniform1f(ImageViewShaderProgramHandler.getAlpha(programHandler), alpha); // 传递透明度
        GLES20.glUniform1i(ImageViewShaderProgramHandler.getIsPremultiplied(programHandler), isPremultiplied); // 传递预乘标记

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0); // 激活纹理单元
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        // Sampler value 0 refers to texture unit 0, activated above.
        GLES20.glUniform1i(ImageViewShaderProgramHandler.getTexture(programHandler), 0); // 传递纹理
        // 启用顶点属性数组
        GLES20.glEnableVertexAttribArray(programHandler.aPositionLocation);
        // 将顶点数据关联到aPosition属性
        GLES20.glVertexAttribPointer(programHandler.aPositionLocation, 3,
                GLES20.GL_FLOAT, false, 0, ImageViewShaderProgramHandler.getVertexBuffer(programHandler));
        // Texture coordinates are two floats per vertex from the client buffer; stride 0 means
        // tightly packed.
        GLES20.glEnableVertexAttribArray(ImageViewShaderProgramHandler.getCoordinate(programHandler));
        GLES20.glVertexAttribPointer(ImageViewShaderProgramHandler.getCoordinate(programHandler), 2, GLES20.GL_FLOAT, false, 0,
                ImageViewShaderProgramHandler.getTexCoordBuffer(programHandler));

        // Four vertices as a strip form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // 禁用顶点属性数组
        GLES20.glDisableVertexAttribArray(ImageViewShaderProgramHandler.getCoordinate(programHandler));
    }


}
