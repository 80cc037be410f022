/*
 * Shows a bottom sheet with camera, fine location and storage permission rows, each with a switch
 * that requests that permission from the host Activity. Callers set the hide flags before showing.
 * show2 skips the dialog when no row would be visible. onContentViewCreated hides rows and wires
 * the switches. Each switch tap goes through RsPermission, and the request callback calls
 * updatePermissionViews, which re-reads all three grants and checks or unchecks every row. The
 * context must be an Activity, since it is cast to Activity for every check and request.
 */
package com.lansaren.dimensionplus.widget

import android.Manifest
import android.content.Context
import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.view.PermissionItemView
import com.calroto.android.commonutils.SafeClickListener
import com.calroto.android.permission.RsPermission

/**
 * Bottom-anchored dialog that reports itself as not cancelable; the entry button dismisses it, and
 * its teardown fires onDestroyedCallback.
 */
class EnterAppPermissionDialog(context: Context) : RsDialog(context) {

    /**
     * Invoked after RsDialog's own onDestroyed work, so the caller can continue once the dialog is
     * gone; when null, nothing extra runs.
     */
    var onDestroyedCallback: (() -> Unit)? = null

    /**
     * The hide flags are read only in show2 and onContentViewCreated, so set them before the
     * dialog is shown. A hidden row keeps its switch listener, but a GONE view cannot be tapped.
     */
    var hideCamera: Boolean = false
    var hideLocation: Boolean = false
    var hideStorage: Boolean = false

    /**
     * Storage counts as hidden above API 32 because onContentViewCreated always hides that row
     * there. For example, on API 33 with hideCamera and hideLocation set, the dialog is not shown
     * even when hideStorage is false.
     */
    override fun show2() {
        // The dialog is skipped only when all three rows are hidden.
        if (hideCamera && hideLocation && (hideStorage || Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2)) {
            // Nothing to ask for, so the dialog is not shown.
        } else {
            super.show2()
        }
    }

    /**
     * Syncs each row's switch with the live grant state, hidden rows included. The contentView?
     * calls make it a no-op when the view does not exist; each switch's request callback calls it
     * after the user answers.
     */
    private fun updatePermissionViews() {
        // Throws ClassCastException if the dialog was built with a non-Activity context.
        val hostActivity = context as Activity

        if (RsPermission.instance.getRuntime(hostActivity)
                        .hasPermissions(Manifest.permission.CAMERA)
        ) {
            contentView?.findViewById<PermissionItemView>(R.id.layout_camera)?.check()
        } else {
            contentView?.findViewById<PermissionItemView>(R.id.layout_camera)?.uncheck()
        }

        if (RsPermission.instance.getRuntime(hostActivity)
                        .hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            contentView?.findViewById<PermissionItemView>(R.id.layout_location)?.check()
        } else {
            contentView?.findViewById<PermissionItemView>(R.id.layout_location)?.uncheck()
        }

        if (RsPermission.instance.getRuntime(hostActivity)
                        .hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            contentView?.findViewById<PermissionItemView>(R.id.layout_storage)?.check()
        } else {
            contentView?.findViewById<PermissionItemView>(R.id.layout_storage)?.uncheck()
        }
    }

    override fun onContentViewCreated(view: View) {

        // These lookups are not null-checked, so a layout without one of the three row ids throws
        // here.
        if (hideCamera) {
            view.findViewById<PermissionItemView>(R.id.layout_camera).visibility = View.GONE
        }
        if (hideLocation) {
            view.findViewById<PermissionItemView>(R.id.layout_location).visibility = View.GONE
        }
        if (hideStorage) {
            view.findViewById<PermissionItemView>(R.id.layout_storage).visibility = View.GONE
        }

        // dismiss2 is the close path shown here, since isCancelable returns false.
        view.findViewById<TextView>(R.id.btn_entry).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })

        // Only the iv_switch image inside the row reacts to taps, not the whole row.
        view.findViewById<PermissionItemView>(R.id.layout_camera)
                .findViewById<ImageView>(R.id.iv_switch)
                .setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        with(view.findViewById<PermissionItemView>(R.id.layout_camera)) {
                            // A tap on an already checked switch does nothing, so the switch only
                            // asks for a permission and never turns a grant off.
                            if (!checked) {
                                // Read before the request, because the user's answer can change
                                // what shouldShowRequestPermissionRationale returns. Example: if
                                // this is false and the callback then reports a denial, the row is
                                // unchecked again explicitly.
                                var needDisplayDialog =
                                        (this@EnterAppPermissionDialog.context as Activity)
                                                .shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                                RsPermission.instance.getRuntime(this@EnterAppPermissionDialog.context as Activity)
                                        .setPermissions(Manifest.permission.CAMERA)
                                        .setCallback { activity, runtime, results ->
                                            updatePermissionViews()
                                            // This runs after updatePermissionViews has refreshed
                                            // every row. It then looks up only the camera result
                                            // and unchecks this row when camera was denied and no
                                            // rationale was due before asking.
                                            results.find { it.permission == Manifest.permission.CAMERA }
                                                    ?.let {
                                                        if (!it.isGranted()) {
                                                            if (!needDisplayDialog) {
                                                                this@with.uncheck()
                                                            }
                                                        }
                                                    }
                                        }
                                        .requestPermissions()
                            }
                        }
                    }
                })

        // This uses the same flow as the camera switch, for ACCESS_FINE_LOCATION only; coarse
        // location is neither requested nor shown.
        view.findViewById<PermissionItemView>(R.id.layout_location)
                .findViewById<ImageView>(R.id.iv_switch)
                .setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        with(view.findViewById<PermissionItemView>(R.id.layout_location)) {
                            if (!checked) {
                                var needDisplayDialog =
                                        (this@EnterAppPermissionDialog.context as Activity)
                                                .shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                                RsPermission.instance.getRuntime(this@EnterAppPermissionDialog.context as Activity)
                                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                                        .setCallback { activity, runtime, results ->
                                            updatePermissionViews()
                                            results.find { it.permission == Manifest.permission.ACCESS_FINE_LOCATION }
                                                    ?.let {
                                                        if (!it.isGranted()) {
                                                            if (!needDisplayDialog) {
                                                                this@with.uncheck()
                                                            }
                                                        }
                                                    }
                                        }
                                        .requestPermissions()
                            }
                        }
                    }
                })

        // This uses the same flow again, for WRITE_EXTERNAL_STORAGE. Above API 32 the block below
        // sets this row to GONE, so the listener cannot be reached by a tap there.
        view.findViewById<PermissionItemView>(R.id.layout_storage)
                .findViewById<ImageView>(R.id.iv_switch)
                .setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        with(view.findViewById<PermissionItemView>(R.id.layout_storage)) {
                            if (!checked) {
                                var needDisplayDialog =
                                        (this@EnterAppPermissionDialog.context as Activity)
                                                .shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                RsPermission.instance.getRuntime(this@EnterAppPermissionDialog.context as Activity)
                                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .setCallback { activity, runtime, results ->
                                            updatePermissionViews()
                                            results.find { it.permission == Manifest.permission.WRITE_EXTERNAL_STORAGE }
                                                    ?.let {
                                                        if (!it.isGranted()) {
                                                            if (!needDisplayDialog) {
                                                                this@with.uncheck()
                                                            }
                                                        }
                                                    }
                                        }
                                        .requestPermissions()
                            }
                        }
                    }
                })

        // This runs after the hide flags are applied, so it has the final say on the storage row.
        // Above API 32 the row is always hidden, and at 32 or below it is shown unless
        // hideStorage is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            view.findViewById<PermissionItemView>(R.id.layout_storage).visibility = View.GONE
        } else if (!hideStorage) {
            view.findViewById<PermissionItemView>(R.id.layout_storage).visibility = View.VISIBLE
        }
    }

    /**
     * super runs first, so RsDialog finishes its teardown before the caller's callback fires.
     */
    override fun onDestroyed() {
        super.onDestroyed()
        onDestroyedCallback?.invoke()
    }

    /**
     * Returns false so RsDialog treats the dialog as not cancelable; the user leaves through
     * btn_entry.
     */
    override fun isCancelable(): Boolean = false

    /**
     * Anchors the sheet to the bottom of the window.
     */
    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getLayoutId(): Int = R.layout.layout_dialog_enter_app_permission
}
