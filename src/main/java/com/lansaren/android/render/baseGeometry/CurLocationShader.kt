/*
 * Draws a single animated point for the current location, sampling two icon textures whose mix the
 * shader drives with a time uniform. On the first draw both bitmaps are decoded from drawables and
 * uploaded, and their texture ids are cached. The compiled handler is cached the same way. Each
 * later call only sets uniforms, binds the two textures to units 0 and 1, and draws one point.
 */
package com.lansaren.android.render.baseGeometry

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLES20.glActiveTexture
import android.opengl.GLES20.glBindTexture
import android.opengl.GLES20.glDrawArrays
import android.opengl.GLES20.glGetUniformLocation
import android.opengl.GLES20.glUniform1f
import android.opengl.GLES20.glUniform1i
import android.opengl.GLES20.glUseProgram
import android.opengl.GLES30
import com.lansaren.android.base.RsBase
import com.lansaren.android.render.R
import com.lansaren.android.render.framework.BaseShader
import com.lansaren.android.render.framework.BaseShaderHandler
import com.lansaren.android.render.framework.ShaderCompiler
import com.lansaren.android.render.glutils.GLUtil
import com.lansaren.android.render.glutils.ShaderUtil
import javax.microedition.khronos.opengles.GL10

class CurLocationShader : BaseShader() {
    private var programHandler: CurLocationShaderProgramHandler? = null
    private var currLocationBitmap: Bitmap? = null
    private var currLocationBitmap2: Bitmap? = null
    /**
     * -1 means not uploaded yet; while it stays -1, draw retries the upload on every call.
     */
    private var texture1Id = -1
    private var texture2Id = -1

    /**
     * Caches the uniform locations looked up once in createHandler, so draw avoids per-frame name
     * lookups.
     */
    private class CurLocationShaderProgramHandler : BaseShaderHandler() {
        var time: Int = 0
        var texture1Location: Int = 0
        var texture2Location: Int = 0
    }

    override fun createHandler(): BaseShaderHandler {
        val handler = CurLocationShaderProgramHandler()
        val program = ShaderUtil.createProgram(
            "shaders/curLocationImage.vert",
            "shaders/curLocationImage.frag"
        )
        handler.bindProgram(program)
        handler.time = glGetUniformLocation(program, "utime")
        handler.texture1Location = glGetUniformLocation(program, "uTexture1")
        handler.texture2Location = glGetUniformLocation(program, "uTexture2")

        return handler
    }

    fun draw(
        gl: GL10?,
        projectMatrix: FloatArray?,
        viewMatrix: FloatArray?,
        modelMatrix: FloatArray?
    ) {

        // If either upload returns -1, draw leaves before using the program, so nothing is drawn
        // until both textures exist.
        if (texture1Id == -1) {
            texture1Id = GLUtil.loadTexture(currLocationBitmap ?: getCurLocationBitmap())
            if (texture1Id == -1) return
        }
        if (texture2Id == -1) {
            texture2Id = GLUtil.loadTexture(currLocationBitmap2 ?: getCurLocationBitmap2())
            if (texture2Id == -1) return
        }
        val handler = programHandler
            ?: (ShaderCompiler.getOrCompile(gl, this) as CurLocationShaderProgramHandler)
                .also { programHandler = it }

        glUseProgram(handler.program)
        handler.setMatrices(projectMatrix, viewMatrix, modelMatrix)
        // The time wraps every 10 s and scales to 0 up to just under 125; for example, 5000 ms
        // gives 62.5.
        val time = System.currentTimeMillis() % 10000
        glUniform1f(handler.time, time / 80f)

        // Each sampler uniform is given a texture unit index, 0 or 1, that matches the unit
        // activated just before it.
        glActiveTexture(GLES30.GL_TEXTURE0)
        glBindTexture(GLES30.GL_TEXTURE_2D, texture1Id)
        glUniform1i(handler.texture1Location, 0)

        glActiveTexture(GLES30.GL_TEXTURE1)
        glBindTexture(GLES30.GL_TEXTURE_2D, texture2Id)
        glUniform1i(handler.texture2Location, 1)

        // Draws exactly one point with no vertex array set up here.
        glDrawArrays(GLES30.GL_POINTS, 0, 1)

    }

    /**
     * Decodes the first icon once and caches it; the cast assumes the resource is a
     * BitmapDrawable.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun getCurLocationBitmap(): Bitmap? {
        if (currLocationBitmap == null) {
            val drawable =
                RsBase.instance.getApplication().resources.getDrawable(R.drawable.render_ic_currloc)
            currLocationBitmap = (drawable as BitmapDrawable).bitmap
        }

        return currLocationBitmap
    }

    /**
     * Same lazy decode and cache as the first icon, for the second texture.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun getCurLocationBitmap2(): Bitmap? {
        if (currLocationBitmap2 == null) {
            val drawable =
                RsBase.instance.getApplication().resources.getDrawable(R.drawable.render_ic_currloc2)
            currLocationBitmap2 = (drawable as BitmapDrawable).bitmap
        }

        return currLocationBitmap2
    }
}
