package com.lansaren.dimensionplus.base

import android.content.Intent
import com.calroto.android.permission.RsPermission

open class RsPermissionActivity : RsScaffoldActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // RsScaffoldActivity already forwards the result to RsPermission.
        super.onActivityResult(requestCode, resultCode, intent)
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
        // super (RsScaffoldActivity) dispatches the results to the fragments, then forwards them
        // to RsPermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
