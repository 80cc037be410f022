/*
 * Draws a set of 3D marker points as textured GL points that animate with time, shown over the
 * scene with depth testing off. Points are added or removed on any thread under a lock on the
 * points list, and each such change sets the volatile dirty flag. On the GL thread, draw uploads
 * the points into a VBO on first use and rebuilds it through updateBuffer while dirty is set. The
 * marker texture is loaded once, from bitmap or from a drawable resource via loadDefaultBitmap,
 * and reused afterwards.
 */
package com.lansaren.android.render.baseGeometry

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLES30
import com.lansaren.android.base.Float3
import com.lansaren.android.base.RsBase
import com.lansaren.android.render.R
import com.lansaren.android.render.framework.BaseShader
import com.lansaren.android.render.framework.BaseShaderHandler
import com.lansaren.android.render.framework.ShaderCompiler
import com.lansaren.android.render.glutils.GLUtil
import com.lansaren.android.render.glutils.ShaderUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import javax.microedition.khronos.opengles.GL10

open class PanoLocationShader : BaseShader() {
    var bitmap: Bitmap? = null
    private var pointCount = 0

    /**
     * Every write and copy locks on this list. pointCount, not this list's size, sets how many
     * vertices are drawn.
     */
    var points = ArrayList<Float3>()
        private set
    /**
     * Set by each add or remove and cleared by updateBuffer; volatile so the GL thread sees writes
     * made on other threads.
     */
    @Volatile private var dirty = false
    override fun createHandler(): BaseShaderHandler {
        val programHandler = ctrolPointShaderProgramHandler()
        val pointProgram = ShaderUtil.createProgram("shaders/pointimageview.vert", "shaders/pointimageview.frag")
        programHandler.bindProgram(pointProgram)
        programHandler.utimeLocation = GLES30.glGetUniformLocation(pointProgram, "utime")
        programHandler.textureLocation = GLES30.glGetUniformLocation(pointProgram, "uTexture")
        return programHandler
    }

    //上传到GPU顶点数组buffer
    private var vertexBuffer = -1
    /**
     * -1 means not yet created, for both this texture id and the VBO id above.
     */
    private var textureId = -1
    fun addPoint(pt: Float3) {
        synchronized(points) { points.add(pt) }
        dirty = true
    }

    /**
     * Leaves dirty unchanged; with an empty list, draw returns before touching the GPU buffer.
     */
    fun clearPoints() {
        synchronized(points) { points.clear() }
    }

    private var programHandler: ctrolPointShaderProgramHandler? = null
    /**
     * Generates a new VBO and fills it with 12 bytes per point, as three native-order floats; 5
     * points give 60 bytes. pointCount takes the size of the copy, so it matches what was
     * uploaded.
     */
    fun uploadPoints():Boolean{
        //创建顶点VBO
        val intBuffer = IntBuffer.allocate(1)
        GLES30.glGenBuffers(1,intBuffer)
        vertexBuffer = intBuffer[0]

        //将顶点数据copy到VBO
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,vertexBuffer)
        // A copy taken under the writes' lock, so a point added or removed on another thread can't
        // change the list between the size and the copy into the buffer.
        val points = synchronized(this.points) { ArrayList(this.points) }
        val vertexBb = ByteBuffer.allocateDirect(points.size * 3  * 4)
        vertexBb.order(ByteOrder.nativeOrder())
        for (p in points) {
            vertexBb.putFloat(p.x)
            vertexBb.putFloat(p.y)
            vertexBb.putFloat(p.z)
        }
        vertexBb.position(0)
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER,points.size * 3 * 4,vertexBb,GLES30.GL_DYNAMIC_DRAW)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)

        pointCount = points.size
        return true
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list, and then dirty is not set.
     */
    fun removePoint(index: Int) {
        synchronized(points) { points.removeAt(index) }
        dirty = true
    }

    /**
     * Loads the texture on the first call and returns if loading yields -1. The depth test is
     * turned off for the draw and back on at the end, so markers show through scene geometry.
     */
    fun draw(gl: GL10?, projectionMatrix: FloatArray?, viewMatrix: FloatArray?, modelMatrix: FloatArray?) {
        if (points.size <= 0) return
        if (textureId == -1) {
            textureId = GLUtil.loadTexture(bitmap ?: loadDefaultBitmap())
            if (textureId == -1) return
        }
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)

        if (programHandler == null) {
            val handler = ShaderCompiler.getOrCompile(gl, this)
            programHandler = handler as ctrolPointShaderProgramHandler
        }

        if (points.size > 0) {
            if(vertexBuffer == -1){
                // The first draw creates and fills the VBO; later changes go through updateBuffer.
                uploadPoints()
            }
            if (dirty) {
                updateBuffer()
            }

            // Set program and uniforms
            GLES30.glUseProgram(programHandler!!.program)
            programHandler!!.setMatrices(projectionMatrix, viewMatrix, modelMatrix)

            // Vertex attribute
            GLES30.glEnableVertexAttribArray(programHandler!!.aPositionLocation)
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer)
            // The attribute keeps a reference to the buffer bound here, so unbinding the array
            // buffer next does not detach it.
            GLES30.glVertexAttribPointer(programHandler!!.aPositionLocation, 3, GLES30.GL_FLOAT, false, 3 * 4, 0)
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)

            // Texture
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId)
            GLES30.glUniform1i(programHandler!!.textureLocation, 0)
            // Time cycles every 3141 ms: the remainder times 2 gives 0..6280, and dividing by 200
            // gives 0..31.4. A remainder of 1000 sends 10.
            val time = ((System.currentTimeMillis() % 3141) * 2).toFloat()
            GLES30.glUniform1f(programHandler!!.utimeLocation, time / 200f)
            // Draw points
            GLES30.glDrawArrays(GLES30.GL_POINTS, 0, pointCount)

            GLES30.glDisableVertexAttribArray(programHandler!!.aPositionLocation)
            GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        }
    }

    /**
     * Loads the resource drawable once and keeps it in bitmap, so later calls return the same
     * Bitmap; open so subclasses can supply another marker image.
     */
    open fun loadDefaultBitmap(): Bitmap? {
        if (bitmap == null) {
            bitmap = (RsBase.instance.application.resources.getDrawable(R.drawable.render_ic_loc) as BitmapDrawable).bitmap
        }
        return bitmap
    }

    /**
     * dirty is cleared before the copy, so a point added during the copy sets it again and the
     * next draw uploads once more. Acts only once a VBO exists, generating a new one each time;
     * returns false otherwise.
     */
    fun updateBuffer(): Boolean {
        dirty = false
        if (vertexBuffer != -1){
            //创建顶点VBO
            val intBuffer = IntBuffer.allocate(1)
            GLES30.glGenBuffers(1,intBuffer)
            vertexBuffer = intBuffer[0]

            //将顶点数据copy到VBO
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,vertexBuffer)
            // The same copy under the writes' lock as uploadPoints takes.
            val points = synchronized(this.points) { ArrayList(this.points) }
            val vertexBb = ByteBuffer.allocateDirect(points.size * 3  * 4)
            vertexBb.order(ByteOrder.nativeOrder())
            for (p in points) {
                vertexBb.putFloat(p.x)
                vertexBb.putFloat(p.y)
                vertexBb.putFloat(p.z)
            }
            vertexBb.position(0)
            GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER,points.size * 3 * 4,vertexBb,GLES30.GL_DYNAMIC_DRAW)
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)

            pointCount = points.size

            vertexBb.limit(0)
            return true
        }

        return false
    }

    /**
     * Holds the time and texture uniform locations that createHandler looks up.
     */
    class ctrolPointShaderProgramHandler() : BaseShaderHandler() {
        var utimeLocation = 0 // 时间UNIFORM位置,时间主要用来做animation
        var textureLocation = 0 // 贴图UNIFORM位置
    }
}
