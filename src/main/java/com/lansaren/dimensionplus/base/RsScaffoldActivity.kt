/*
 * Root of this Activity hierarchy. It reports callbacks to two shared singletons: activity results
 * and permission results go to RsPermission after the default handling, and pause and resume go to
 * RsFloatView after the framework callbacks.
 */
package com.lansaren.dimensionplus.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calroto.android.floatview.RsFloatView
import com.calroto.android.permission.RsPermission

open class RsScaffoldActivity : AppCompatActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        RsPermission.instance.onActivityResult(this, requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        RsFloatView.instance.onActivityPause(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The default handling runs before RsPermission receives the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RsPermission.instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        RsFloatView.instance.onActivityResume(this)
    }

}
