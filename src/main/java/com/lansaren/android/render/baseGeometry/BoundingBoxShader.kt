/*
 * Draws a wireframe as separate line segments from an indexed vertex buffer, using a program built
 * from the two boundingbox shader files. createHandler builds that program and binds it to a new
 * handler. draw obtains the handler through ShaderCompiler.getOrCompile on first use and then
 * reuses it. It then sets the three matrices, feeds xyz positions and issues one indexed GL_LINES
 * call. draw does nothing while vertexBuffer is null.
 */
package com.lansaren.android.render.baseGeometry

import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.GL_LINES
import android.opengl.GLES20.GL_UNSIGNED_SHORT
import android.opengl.GLES20.glDrawElements
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glLineWidth
import android.opengl.GLES20.glUseProgram
import android.opengl.GLES20.glVertexAttribPointer
import com.lansaren.android.render.framework.BaseShader
import com.lansaren.android.render.framework.BaseShaderHandler
import com.lansaren.android.render.framework.ShaderCompiler
import com.lansaren.android.render.glutils.ShaderUtil
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import javax.microedition.khronos.opengles.GL10

class BoundingBoxShader : BaseShader() {
    private var vertexBuffer: FloatBuffer? = null
    private var indexBuffer: ShortBuffer? = null
    private var shaderHandler: ShaderHandler? = null

    /**
     * Adds nothing to BaseShaderHandler; it is a distinct type so draw can cast the compiled
     * handler back to it.
     */
    private class ShaderHandler : BaseShaderHandler()

    override fun createHandler(): BaseShaderHandler {
        val handler = ShaderHandler()
        val program = ShaderUtil.createProgram(
            "shaders/boundingbox.vert",
            "shaders/boundingbox.frag"
        )
        handler.bindProgram(program)
        return handler
    }



    fun draw(
        gl: GL10?,
        projectMatrix: FloatArray?,
        viewMatrix: FloatArray?,
        modelMatrix: FloatArray?
    ) {
        // indexBuffer is read with !! further down, so it has to be non-null whenever vertexBuffer
        // is.
        if (vertexBuffer == null) return
        if (shaderHandler == null) {
            val handler = ShaderCompiler.getOrCompile(gl, this)
            shaderHandler = handler as ShaderHandler
        }
        glUseProgram(shaderHandler!!.program)
        shaderHandler!!.setMatrices(projectMatrix, viewMatrix, modelMatrix)
        glEnableVertexAttribArray(shaderHandler!!.aPositionLocation)
        // A stride of 0 means tightly packed positions, so each vertex takes exactly three
        // consecutive floats.
        glVertexAttribPointer(
            shaderHandler!!.aPositionLocation,
            3,  // 3 components (x, y, z)
            GL_FLOAT,
            false,
            0,
            vertexBuffer
        )
        glLineWidth(2f) // 设置线宽为 2 像素
        // Every pair of indices becomes one segment, so a box's 12 edges need 24 indices; the
        // count is the buffer's limit, which assumes its position is 0.
        glDrawElements(
            GL_LINES,  // Using GL_LINES to draw lines between vertices
            indexBuffer!!.limit(),  // Total number of indices
            GL_UNSIGNED_SHORT,
            indexBuffer
        )


    }
}
