/*
 * Bottom-anchored settings dialog that shows two sliders, seeded from the constructor values, and
 * reports every slider change through two replaceable callbacks. The content view comes from the
 * layout resource, and onContentViewCreated then seeds the sliders, wires the close icon and
 * attaches the listeners. Because seeding happens before the listeners are attached, the initial
 * values do not reach the callbacks.
 */
package com.lansaren.android.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialogComponent

class PlySettingDialog(context: Context, val density: Int, val pointScale: Int) :
    RsDialogComponent(context) {

    /**
     * The default is a no-op, so assign it before the density slider moves or those changes are
     * dropped.
     */
    var onDensityChange: (density: Int) -> Unit = {}
    var onPointScaleChange: (scale: Int) -> Unit = {}

    override fun getContentLayoutRes(): Int {
        return R.layout.rs_layout_dialog_ply_setting
    }

    override fun onContentViewCreated(view: View) {
        view.findViewById<SeekBar>(R.id.density_seekbar).progress = density
        view.findViewById<SeekBar>(R.id.point_size_seekbar).progress = pointScale
        view.findViewById<ImageView>(R.id.ic_close).setOnClickListener {
            dismiss3()
        }
        view.findViewById<SeekBar>(R.id.density_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // fromUser is ignored, so programmatic changes such as the reset below also
                    // reach the callback.
                    onDensityChange(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        view.findViewById<SeekBar>(R.id.point_size_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    onPointScaleChange(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        // Reset writes fixed values, and each slider whose progress actually changes (e.g. density
        // 80 to 100) fires its listener, so callers receive 100 and 50.
        view.findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            view.findViewById<SeekBar>(R.id.density_seekbar).progress = 100
            view.findViewById<SeekBar>(R.id.point_size_seekbar).progress = 50
        }
    }

    override fun getDimAmount(): Float {
        // Zero leaves the screen behind the dialog undimmed.
        return 0f
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }


}
