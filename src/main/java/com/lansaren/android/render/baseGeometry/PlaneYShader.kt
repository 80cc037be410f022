/*
 * Draws a large flat square on the y = 0 plane with alpha blending, as a filled quad plus its
 * outline, without writing depth. The four corners sit in a client-side float buffer built once at
 * construction. draw feeds them straight to the position attribute each frame.
 */
package com.lansaren.android.render.baseGeometry

import android.opengl.GLES30
import com.lansaren.android.render.framework.BaseShader
import com.lansaren.android.render.framework.BaseShaderHandler
import com.lansaren.android.render.framework.ShaderCompiler
import com.lansaren.android.render.glutils.ShaderUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.opengles.GL10

class PlaneYShader : BaseShader() {
    var programHandler: PlaneYShaderProgramHandler? = null
    private var quadBuffer: FloatBuffer? = null
    init {
        // 40 * 8 / 5 is 64 bytes, room for 16 floats: four vertices of x, y, z, w. The corners sit
        // at x and z of ±1000 with w = 1, and in strip order they form a 2000 by 2000 square.
        quadBuffer = ByteBuffer.allocateDirect(40 * 8 / 5).order(ByteOrder.nativeOrder()).asFloatBuffer()
        val fs = floatArrayOf(-1000f, 0f, 1000f, 1f, -1000f, 0f, -1000f, 1f, 1000f, 0f,  1000f,  1f, 1000f, 0f,  -1000f,  1f)
        quadBuffer?.put(fs)
        quadBuffer?.position(0)
    }


    override fun createHandler(): BaseShaderHandler {
        val programHandler = PlaneYShaderProgramHandler()
        val pointProgram = ShaderUtil.createProgram("shaders/PlaneY.vert", "shaders/PlaneY.frag")
        programHandler.bindProgram(pointProgram)
        return programHandler;
    }

    fun draw(gl: GL10, projectionModel: FloatArray, viewMatrix: FloatArray, worldTransform: FloatArray) {
        // 获取或编译着色器
        if (programHandler == null) {
            val handler = ShaderCompiler.getOrCompile(gl, this)
            programHandler = handler as PlaneYShaderProgramHandler
        }
        programHandler?:return

        GLES30.glUseProgram(programHandler!!.program)
        programHandler!!.setMatrices(projectionModel, viewMatrix, worldTransform)
        GLES30.glEnableVertexAttribArray(programHandler!!.aPositionLocation)
        // Passing the FloatBuffer makes this a client-side array, which GL reads only while no
        // array buffer is bound.
        GLES30.glVertexAttribPointer(programHandler!!.aPositionLocation, 4,
            GLES30.GL_FLOAT, false,0, quadBuffer)
        // With depth writes off, geometry drawn after the translucent plane is not depth-rejected
        // by it; blending mixes by source alpha.
        GLES30.glDepthMask(false)

        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        // The same four vertices as a line strip draw three segments: the edge at x = -1000, a
        // diagonal, and the edge at x = 1000.
        GLES30.glDrawArrays(GLES30.GL_LINE_STRIP, 0, 4)
        GLES30.glDisable(GLES30.GL_BLEND)
        GLES30.glDepthMask(true)
        GLES30.glDisableVertexAttribArray(programHandler!!.aPositionLocation)
    }

    companion object {
        /**
         * Adds no members; draw uses only the program, position location and setMatrices from
         * BaseShaderHandler.
         */
        class PlaneYShaderProgramHandler : BaseShaderHandler() {

        }
    }
}
