package com.lansaren.dimensionplus.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.dimensionplus.R
import java.io.File

/**
 * Debug test: takes the "num" photos asked for on the debug screen one after another with the
 * phone camera and shows how many succeeded, to check the camera keeps up with back-to-back shots.
 */
class ContinuousShootActivity : AppCompatActivity() {

    private val camera = RsCamera()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continuous_shoot)
        val num = intent.getIntExtra("num", 0)
        val status = findViewById<TextView>(R.id.tv_status)
        status.text = "0/$num"
        val preview = findViewById<PreviewView>(R.id.preview)
        // type 1 binds preview and capture, so takePhotoFuture has a camera to shoot with.
        camera.startCamera(applicationContext, this, preview.surfaceProvider, 1, null)
        findViewById<Button>(R.id.btn_start).setOnClickListener {
            runLoggedSafely {
                val dir = File(cacheDir, "continuous_shoot").apply { mkdirs() }
                var ok = 0
                for (i in 1..num) {
                    try {
                        camera.takePhotoFuture(File(dir, "$i.jpg"), this).get()
                        ok++
                    } catch (e: Exception) {
                        RsLog.logCamera("continuous shoot $i failed: $e")
                    }
                    postWrapped { status.text = "$ok/$num" }
                }
            }
        }
    }

    override fun onDestroy() {
        camera.stopCamera()
        super.onDestroy()
    }
}
