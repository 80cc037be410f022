/*
 * Draws a single point with OpenGL ES 2.0. createHandler builds the program, looks up the uColor
 * uniform and copies position into a direct float buffer. draw gets that handler from
 * ShaderCompiler on its first call and caches it. Every call then binds the program, sets the
 * matrices, points the position attribute at the buffer and draws one GL_POINTS vertex.
 */
package com.lansaren.android.render.baseGeometry

import android.opengl.GLES20
import com.lansaren.android.render.framework.BaseShader
import com.lansaren.android.render.framework.BaseShaderHandler
import com.lansaren.android.render.framework.ShaderCompiler
import com.lansaren.android.render.glutils.ShaderUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.opengles.GL10

/**
 * 绘制单个点的 Shader
 */
class PointShader : BaseShader() {
    /**
     * Holds x, y and z. It is read only by uploadVertices, so set it before the handler is
     * created.
     */
    var position : FloatArray = floatArrayOf(0f,0f,0f)

    private var handler : PointShaderProgramHandler? = null

    override fun createHandler(): BaseShaderHandler {
        val shaderProgramHandler = PointShaderProgramHandler()
        val program = ShaderUtil.createProgram("shaders/point.vert", "shaders/point.frag")
        shaderProgramHandler.bindProgram(program)
        shaderProgramHandler.colorLocation = GLES20.glGetUniformLocation(program, "uColor")
        uploadVertices(shaderProgramHandler)
        return shaderProgramHandler
    }

    private fun uploadVertices(handler: PointShaderProgramHandler) {
        // Each float takes four bytes, so three floats give a 12-byte buffer, kept in native byte
        // order for GL.
        handler.vertexBuffer = ByteBuffer.allocateDirect(position.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(position)
        // put leaves the buffer position after the last float, so it is rewound for GL to read
        // from the start.
        handler.vertexBuffer!!.position(0)
    }

    /**
     * The GLES20 calls below need a current GL context on the calling thread.
     */
    fun draw(gl: GL10?, projectMatrix: FloatArray?, viewMatrix: FloatArray?, modelMatrix: FloatArray?) {
        if (handler == null) {
            handler = ShaderCompiler.getOrCompile(gl, this) as PointShaderProgramHandler
        }

        // 绑定着色器并设置矩阵
        GLES20.glUseProgram(handler!!.program)
        handler!!.setMatrices(projectMatrix, viewMatrix, modelMatrix)

        // 启用顶点属性数组并设置顶点位置
        GLES20.glEnableVertexAttribArray(handler!!.aPositionLocation)
        // Three floats per vertex with stride 0 read the buffer tightly packed, which matches the
        // count of 1 in glDrawArrays.
        GLES20.glVertexAttribPointer(
            handler!!.aPositionLocation, 3, GLES20.GL_FLOAT,
            false, 0, handler!!.vertexBuffer
        )

        // 设置颜色
        GLES20.glUniform4f(handler!!.colorLocation, 1f, 0f, 0f, 0f)

        //绘制图形
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1)
    }

    /**
     * Adds the uColor location and the vertex buffer to what BaseShaderHandler holds for the
     * program.
     */
    class PointShaderProgramHandler : BaseShaderHandler() {
        var colorLocation = 0
        var vertexBuffer: FloatBuffer? = null
    }
}
