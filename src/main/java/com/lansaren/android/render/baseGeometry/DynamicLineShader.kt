/*
 * Draws an animated polyline whose vertices are added over time into one fixed-size GPU buffer.
 * appendVertices writes each batch after the vertices already stored and creates the buffer on
 * first use. draw compiles and caches the handler, then sends the vertex count, time, map scale
 * and floor-clip values. It points the position attribute at the buffer and draws all stored
 * vertices as one GL_LINE_STRIP. floatsPerVertex sets both the byte offsets and the stride, so it
 * should stay fixed once data has been added.
 */
package com.lansaren.android.render.baseGeometry

import android.opengl.GLES20.GL_ARRAY_BUFFER
import android.opengl.GLES20.GL_DYNAMIC_DRAW
import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.glBindBuffer
import android.opengl.GLES20.glBufferData
import android.opengl.GLES20.glBufferSubData
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glDrawArrays
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glGenBuffers
import android.opengl.GLES20.glGetUniformLocation
import android.opengl.GLES20.glLineWidth
import android.opengl.GLES20.glUniform1f
import android.opengl.GLES20.glUniform1i
import android.opengl.GLES20.glUseProgram
import android.opengl.GLES20.glVertexAttribPointer
import android.opengl.GLES30
import com.lansaren.android.render.framework.BaseShader
import com.lansaren.android.render.framework.BaseShaderHandler
import com.lansaren.android.render.framework.ShaderCompiler
import com.lansaren.android.render.glutils.ShaderUtil
import java.nio.Buffer
import java.nio.FloatBuffer
import java.nio.IntBuffer
import javax.microedition.khronos.opengles.GL10

class DynamicLineShader : BaseShader() {
    private var programHandler: DynamicLineShaderProgramHandler? = null
    private var vboId = -1
    /**
     * Fixed capacity in bytes; at 4 floats (16 bytes) per vertex it holds 180000 vertices, and
     * data past that is dropped.
     */
    private val bufferBytes = 2880000
    private var vertexCount = 0
    /**
     * When set, initBuffer uploads it as the buffer's starting content and then empties it.
     */
    private var pendingBuffer: FloatBuffer? = null
    private var drawCount = 0
    /**
     * Sets the byte stride of each vertex; the shader still reads only the first four floats of
     * each one.
     */
    private var floatsPerVertex = 4
    private var floorClipEnabled = 0
    private var floorClipBottomY = 0f
    private var floorClipTopY = 0f

    private class DynamicLineShaderProgramHandler : BaseShaderHandler() {
        var allCountLocation: Int = 0
        var utimeLocation: Int = 0
        var mapScaleLocation: Int = 0
        var floorClipEnabledLocation: Int = 0
        var floorClipBottomYLocation: Int = 0
        var floorClipTopYLocation: Int = 0
    }

    override fun createHandler(): BaseShaderHandler {
        val handler = DynamicLineShaderProgramHandler()
        val program = ShaderUtil.createProgram(
            "shaders/dynamicLine.vert",
            "shaders/dynamicLine.frag"
        )
        handler.bindProgram(program)
        handler.allCountLocation = glGetUniformLocation(program, "allCount")
        handler.utimeLocation = glGetUniformLocation(program, "utime")
        handler.mapScaleLocation = glGetUniformLocation(program, "mapScale")
        handler.floorClipEnabledLocation = glGetUniformLocation(program, "uFloorClipEnabled")
        handler.floorClipBottomYLocation = glGetUniformLocation(program, "uFloorClipBottomY")
        handler.floorClipTopYLocation = glGetUniformLocation(program, "uFloorClipTopY")

        return handler
    }

    /**
     * Writes just after the stored vertices. For example, 100 vertices at 4 floats place the write
     * at byte 1600, and a 40-float batch adds 160 bytes, which is 10 vertices.
     */
    fun appendVertices(buffer: FloatBuffer) {
        if (vboId == -1) {
            initBuffer()
        }
        if (vboId == -1) return
        val offset = vertexCount * 4 * floatsPerVertex
        // The size comes from limit(), so the batch is expected to start at position 0; near
        // capacity the write is cut to the space left.
        val bytes = minOf(buffer.limit() * 4, bufferBytes - offset)
        // When the buffer is full, the batch is silently ignored.
        if (bytes <= 0) return
        glBindBuffer(GL_ARRAY_BUFFER, vboId)
        glBufferSubData(GL_ARRAY_BUFFER, offset, bytes, buffer)
        glBindBuffer(GL_ARRAY_BUFFER, 0)

        // Integer division drops a partial vertex; for example, 100 bytes written near the end add
        // 6 vertices, not 6.25.
        vertexCount += bytes / 4 / floatsPerVertex
    }

    /**
     * Reserves the whole capacity with no data as a dynamic buffer, then uploads any pending
     * vertices from offset 0. In that case vertexCount is replaced rather than added to.
     */
    private fun initBuffer(): Boolean {
        val array = IntBuffer.allocate(1)
        glGenBuffers(1, array)
        vboId = array[0]
        glBindBuffer(GL_ARRAY_BUFFER, vboId)
        // 预分配固定大小（字节）的顶点缓冲区
        glBufferData(GL_ARRAY_BUFFER, bufferBytes, null, GL_DYNAMIC_DRAW)

        if (pendingBuffer != null) {
            vertexCount = pendingBuffer!!.limit() / floatsPerVertex
            glBufferSubData(GL_ARRAY_BUFFER, 0, pendingBuffer!!.limit() * 4, pendingBuffer)
        }

        glBindBuffer(GL_ARRAY_BUFFER, 0)
        (pendingBuffer as Buffer?)?.limit(0)
        pendingBuffer = null


        return true
    }

    /**
     * Order matters: the program must be in use before the uniforms are set, and the buffer must
     * exist before the attribute is pointed at it.
     */
    fun draw(
        gl: GL10?,
        projectMatrix: FloatArray?,
        viewMatrix: FloatArray?,
        modelMatrix: FloatArray?,
        mapScale: Float
    ) {

        val handler = programHandler
            ?: (ShaderCompiler.getOrCompile(gl, this) as DynamicLineShaderProgramHandler)
                .also { programHandler = it }

        glUseProgram(handler.program)
        handler.setMatrices(projectMatrix, viewMatrix, modelMatrix)
        glUniform1f(handler.allCountLocation, vertexCount.toFloat())
        glLineWidth(5f) // 设置线宽为 5 像素

        if (vboId == -1 && !initBuffer()) return

        // The time wraps every 100 s and scales to 0 up to just under 500; for example, 30000 ms
        // gives 150.
        val time = System.currentTimeMillis() % 100000
        glUniform1f(handler.utimeLocation, time / 200f)
        glUniform1f(handler.mapScaleLocation, mapScale)
        glUniform1i(handler.floorClipEnabledLocation, floorClipEnabled)
        glUniform1f(handler.floorClipBottomYLocation, floorClipBottomY)
        glUniform1f(handler.floorClipTopYLocation, floorClipTopY)

        glEnableVertexAttribArray(handler.aPositionLocation)
        glBindBuffer(GL_ARRAY_BUFFER, vboId)
        // Offset 0 refers to the bound buffer, not to client memory, which is why the buffer is
        // bound just before this call.
        glVertexAttribPointer(
            handler.aPositionLocation,
            4,
            GL_FLOAT,
            false,
            4 * floatsPerVertex,
            0
        )

        // Unbinding is fine here, because the attribute pointer has already recorded the buffer.
        glBindBuffer(GL_ARRAY_BUFFER, 0)
        drawCount = vertexCount
        // A strip of N vertices gives N-1 connected segments, so with 0 or 1 vertices nothing is
        // drawn.
        glDrawArrays(GLES30.GL_LINE_STRIP, 0, drawCount)
        glDisableVertexAttribArray(handler.aPositionLocation)

        // Resets the width so that later draws don't inherit the 5-pixel lines.
        glLineWidth(1f) // 恢复线宽为 1 像素
    }

    /**
     * The values are only stored here and are sent to the shader on the next draw, with enabled
     * passed as an integer uniform.
     */
    fun setFloorClip(enabled: Int, bottomY: Float, topY: Float) {
        this.floorClipEnabled = enabled
        this.floorClipBottomY = bottomY
        this.floorClipTopY = topY
    }

    fun setFloatsPerVertex(count: Int) {
        this.floatsPerVertex = count
    }
}
