package com.lansaren.dimensionplus.base

import android.content.Intent
import com.calroto.android.permission.RsPermission

open class RsPermissionActivity : RsScaffoldActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        RsPermission.instance.onActivityResult(this, requestCode, resultCode, intent)
    }

    override fun onDestroy() {
        // Unregisters this activity from RsPermission before it is destroyed.
        RsPermission.instance.removeRuntime(this)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // super runs first, so AppCompatActivity still dispatches results to its fragments before
        // RsPermission sees them.
        RsPermission.instance.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }
}
