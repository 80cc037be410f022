/*
 * Streams point-cloud vertices into a growing list of large GPU vertex buffers and draws them as
 * GL points, with uniforms for height range, blending, floor clipping and point size.
 * appendVertices writes each batch right after the previous one in the newest VBO, and opens a new
 * VBO when the batch would pass maxVertexCount. bufferFillCounts keeps one fill level per VBO,
 * matched to vertexBuffers by index, and vertexCount keeps the total. draw compiles or fetches the
 * program once, sets uniforms from its arguments, the floor-clip fields and AABBManager, then
 * draws each VBO up to its fill level. Each method that issues GL calls needs the GL context
 * current on the calling thread.
 */
package com.lansaren.android.render.baseGeometry

import android.opengl.GLES30
import com.lansaren.android.base.Float3
import com.lansaren.android.render.framework.BaseShader
import com.lansaren.android.render.framework.BaseShaderHandler
import com.lansaren.android.render.framework.ShaderCompiler
import com.lansaren.android.render.glutils.ShaderUtil
import com.lansaren.android.render.utils.AABBManager
import java.nio.FloatBuffer
import java.nio.IntBuffer
import javax.microedition.khronos.opengles.GL10
import kotlin.math.sqrt

class DynmicCloudPointShader : BaseShader() {
    /**
     * Total vertices appended across all VBOs; the new total is pushed to AABBManager after each
     * append.
     */
    var vertexCount = 0
    var programHandler: DynmicPointShaderProgramHandler? = null
    private val bufferFillCounts: MutableList<Int> = ArrayList()
    /**
     * Fill level, in vertices, of the VBO now being appended to; 0 before any VBO exists.
     */
    val currentBufferCount: Int get() = bufferFillCounts.lastOrNull() ?: 0
    /**
     * Capacity of each VBO in vertices; at 16 bytes per vertex, every VBO reserves 160,000,000
     * bytes.
     */
    private val maxVertexCount = 10000000
    /**
     * GL buffer ids in creation order; index i matches bufferFillCounts[i].
     */
    private var vertexBuffers: MutableList<Int> = ArrayList()

    private var offset = Float3(0F, 0F, 0F)

    /**
     * Builds the program and looks up each uniform by name; a name the shader does not use yields
     * -1, and GL ignores uniform calls at location -1.
     */
    override fun createHandler(): BaseShaderHandler {
        val programHandler = DynmicPointShaderProgramHandler()
        val pointProgram = ShaderUtil.createProgram("shaders/dynamicPC.vert", "shaders/dynamicPC.frag")
        programHandler.bindProgram(pointProgram)
        programHandler.pointSizeLocation = GLES30.glGetUniformLocation(pointProgram, "uPointSize")
        programHandler.renderYminLocation = GLES30.glGetUniformLocation(pointProgram, "renderYmin")
        programHandler.renderYmaxLocation = GLES30.glGetUniformLocation(pointProgram, "renderYmax")
        programHandler.blendFactorLocation = GLES30.glGetUniformLocation(pointProgram, "blendFactor")
        programHandler.centXLocation = GLES30.glGetUniformLocation(pointProgram, "centX")
        programHandler.centYLocation = GLES30.glGetUniformLocation(pointProgram, "centY")
        programHandler.vertexScaleLocation = GLES30.glGetUniformLocation(pointProgram, "vertexScale")
        programHandler.pointScaleLocation = GLES30.glGetUniformLocation(pointProgram, "uPointScale")
        
        // 地板裁剪
        programHandler.floorClipEnabledLocation = GLES30.glGetUniformLocation(pointProgram, "uFloorClipEnabled")
        programHandler.floorClipBottomYLocation = GLES30.glGetUniformLocation(pointProgram, "uFloorClipBottomY")
        programHandler.floorClipTopYLocation = GLES30.glGetUniformLocation(pointProgram, "uFloorClipTopY")
        return programHandler;
    }

    val farPoint = floatArrayOf(-1000f, -1000f, -1000f, 1f)

    /**
     * The buffer holds 4 floats per vertex: x, y, z and a fourth slot whose 4 bytes draw reads as
     * RGBA. Example: a limit of 400 floats gives 100 vertices, written as 1600 bytes at byte
     * offset currentBufferCount * 16.
     */
    fun appendVertices(buffer: FloatBuffer) {
        val addCount = buffer.limit() / 4
        val targetBufferCount = currentBufferCount + addCount

        // A new VBO is opened on the first call, or when this batch would push the current VBO
        // past maxVertexCount; its fill level starts at 0, so the write lands at offset 0.
        if (vertexBuffers.isEmpty() || targetBufferCount > maxVertexCount) {
            createBuffer()
        }

        // Nothing is written when no VBO could be created.
        if (vertexBuffers.lastOrNull() == null) return
        // 使用glBufferSubData更新VBO, 避免重新分配
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffers.last())
        GLES30.glBufferSubData(GLES30.GL_ARRAY_BUFFER, currentBufferCount * 4 * 4, buffer.limit() * 4, buffer)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)

        // Advanced only after the upload, so the next batch starts right after this one.
        bufferFillCounts[bufferFillCounts.lastIndex] += addCount

        vertexCount += addCount
        AABBManager.instance.setPointCount(vertexCount)
    }


    /**
     * Generates one VBO and reserves maxVertexCount * 16 bytes with no data, so appends only fill
     * it in with glBufferSubData. Returns false, adding nothing to either list, when GL hands back
     * no id.
     */
    private fun createBuffer() : Boolean {
        //创建顶点VBO
        val intBuffer = IntBuffer.allocate(1)
        GLES30.glGenBuffers(1, intBuffer)
        val vertexBuffer = intBuffer[0]
        if (vertexBuffer <= 0){
            return false
        }

        vertexBuffers.add(vertexBuffer)
        // The new VBO becomes the append target, so its fill level starts at zero.
        bufferFillCounts.add(0)

        //为VBO分配空间
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,vertexBuffer)
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER,maxVertexCount * 4 * 4, null,GLES30.GL_DYNAMIC_DRAW)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        return true
    }

    /**
     * Returns after the program is fetched but before any other GL state changes if no VBO exists
     * yet. ymin, ymax and transaction go straight to the height-range and blend uniforms.
     */
    fun draw(gl: GL10?, projectionMatrix: FloatArray?, viewMatrix: FloatArray?, modelMatrix: FloatArray?,
             ymin:Float, ymax:Float, Tmode_L_C:Int, scale:Float, transaction:Float, pointSizeFactor:Float,
             pointBase:Float3? = null) {
        // 获取或编译着色器
        if (programHandler == null) {
            // Compiled or fetched once and cached; the cast requires the handler type that
            // createHandler builds.
            val handler = ShaderCompiler.getOrCompile(gl, this)
            programHandler = handler as DynmicPointShaderProgramHandler
        }
        
        if (vertexBuffers.lastOrNull() == null) return

        GLES30.glUseProgram(programHandler!!.program)

        programHandler!!.setMatrices(projectionMatrix, viewMatrix, modelMatrix)

        val count = vertexCount / 1000000

        val scaleOrder = scale.compareTo(96f)

        GLES30.glUniform1f(programHandler!!.renderYmaxLocation, ymax)
        GLES30.glUniform1f(programHandler!!.renderYminLocation, ymin)
        GLES30.glUniform1f(programHandler!!.blendFactorLocation, transaction)
        
        // 设置地板裁剪
        GLES30.glUniform1i(programHandler!!.floorClipEnabledLocation, floorClipEnabled)
        // The floor-clip values come from setFloorClip and are uploaded on every draw.
        GLES30.glUniform1f(programHandler!!.floorClipBottomYLocation, floorClipBottomY)
        GLES30.glUniform1f(programHandler!!.floorClipTopYLocation, floorClipTopY)

        // sample is the step between drawn vertices: the stride becomes sample * 16 bytes, so only
        // every sample-th vertex is read. Example: a VBO holding 1,000,000 vertices with sample 4
        // uses a 64-byte stride and draws 250,000 points.
        val sample = AABBManager.instance.computePointCloudInSample()
        val scaleRate = AABBManager.instance.computePointScaleRate() // 这一句改大小

        // Point size shrinks as scale grows: scale 55 gives exactly pointSizeFactor, and scale 220
        // gives half of it.
        GLES30.glUniform1f(programHandler!!.pointSizeLocation, sqrt(55 / scale) * pointSizeFactor  * 1)
        GLES30.glUniform1f(programHandler!!.centXLocation, 0f)
        GLES30.glUniform1f(programHandler!!.centYLocation, 0f)
        GLES30.glUniform1f(programHandler!!.vertexScaleLocation, 1f) // 改顶点的位置
        // scaleRate from AABBManager feeds uPointScale, separate from the uPointSize value above.
        GLES30.glUniform1f(programHandler!!.pointScaleLocation, scaleRate) // 点本身的大小

        GLES30.glEnableVertexAttribArray(programHandler!!.aPositionLocation)
        GLES30.glEnableVertexAttribArray(programHandler!!.aColorLocation)

        var i = 0
        for (buffer in vertexBuffers) {
            // Each VBO is drawn up to its own recorded fill level.
            val count = bufferFillCounts[i]
            
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, buffer)
            val stride = sample * 4 * 4
            
            // Position is the first 12 bytes of each 16-byte vertex. Color is the last 4 bytes,
            // read as normalized unsigned bytes, so each channel maps 0..255 to 0..1.
            GLES30.glVertexAttribPointer(programHandler!!.aPositionLocation, 3, GLES30.GL_FLOAT, false, stride, 0)
            GLES30.glVertexAttribPointer(programHandler!!.aColorLocation, 4, GLES30.GL_UNSIGNED_BYTE, true, stride, 12)
            
            GLES30.glDrawArrays(GLES30.GL_POINTS, 0, count / sample)
            
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
            i += 1
        }

        GLES30.glDisableVertexAttribArray(programHandler!!.aPositionLocation)
        GLES30.glDisableVertexAttribArray(programHandler!!.aColorLocation)
    }
    
    // 地板裁剪控制
    private var floorClipEnabled: Int = 0
    private var floorClipBottomY: Float = 0f
    private var floorClipTopY: Float = 0f
    
    /**
     * Stores the floor-clip settings; they reach the shader on the next draw. enabled is sent to
     * an int uniform as given.
     */
    fun setFloorClip(enabled: Int, bottomY: Float, topY: Float) {
        floorClipEnabled = enabled
        floorClipBottomY = bottomY
        floorClipTopY = topY
    }

    /**
     * createHandler overwrites each of these initial values with the location it looks up.
     */
    class DynmicPointShaderProgramHandler : BaseShaderHandler() {
        var  pointSizeLocation: Int = 0
        var  renderYmaxLocation: Int = 1
        var  renderYminLocation: Int = 2
        var  blendFactorLocation: Int = 3
        var   centXLocation: Int = 4
        var  centYLocation: Int = 5
        var  vertexScaleLocation: Int = 6
        var  pointScaleLocation: Int = 1
        
        // 地板裁剪
        var  floorClipEnabledLocation: Int = 0
        var  floorClipBottomYLocation: Int = 0
        var  floorClipTopYLocation: Int = 0
    }
}
