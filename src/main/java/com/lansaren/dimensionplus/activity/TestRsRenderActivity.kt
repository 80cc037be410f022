/*
 * Shows a SurfaceView and, once its surface exists, builds an OpenGLRenderer over it with a
 * SampleRenderWorker. The RSRender native library is loaded when the class is initialized.
 */
package com.lansaren.dimensionplus.activity

import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.appcompat.app.AppCompatActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.OpenGLRenderer
import com.lansaren.dimensionplus.utils.SampleRenderWorker

class TestRsRenderActivity : AppCompatActivity() {

    var surfaceView: SurfaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_rsrender)
        surfaceView = findViewById<SurfaceView>(R.id.glview)
        val callback = object: SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                val sampleWorker = SampleRenderWorker()
                // The renderer is not kept in a field. The other two callbacks do nothing on
                // resize or destruction.
                OpenGLRenderer(holder.surface, sampleWorker)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        }
        // surfaceCreated fires later, when the holder's surface becomes ready.
        surfaceView?.holder?.addCallback(
            callback
        )
    }

    companion object {
        /**
         * Class initialization runs before onCreate, so the native library is loaded before any
         * rendering starts.
         */
        init {
            System.loadLibrary("RSRender")
        }
    }
}
