// View accessors that the kotlin-android-extensions plugin generated for layout poincare_layout_fragment_shoot.
package kotlinx.android.synthetic.main.poincare_layout_fragment_shoot

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansaren.android.module.poincare.R
import com.lansaren.android.module.poincare.view.BatteryView
import com.lansaren.android.module.poincare.view.ShootView
import com.lansaren.android.ui.view.RsUiSnackbar

/**
 * Only Fragment receivers are declared. Every accessor except ll_poincare_guide_tip goes through
 * requireView, which throws IllegalStateException when the fragment's view does not exist.
 */
val Fragment.btn_generateVR: TextView get() = requireView().findViewById(R.id.btn_generateVR)
val Fragment.iv_battery_progress: ImageView get() = requireView().findViewById(R.id.iv_battery_progress)
val Fragment.iv_connect_error: ImageView get() = requireView().findViewById(R.id.iv_connect_error)
/**
 * Marked internal, so only code in the same module can read iv_power, which returns the module's
 * BatteryView.
 */
internal val Fragment.iv_power: BatteryView get() = requireView().findViewById(R.id.iv_power)
val Fragment.iv_shoot_setting: ImageView get() = requireView().findViewById(R.id.iv_shoot_setting)
/**
 * iv_shoot_setting_bg and iv_tools_bg are typed as plain View, unlike the ImageView ids beside
 * them.
 */
val Fragment.iv_shoot_setting_bg: View get() = requireView().findViewById(R.id.iv_shoot_setting_bg)
val Fragment.iv_tools: ImageView get() = requireView().findViewById(R.id.iv_tools)
val Fragment.iv_tools_bg: View get() = requireView().findViewById(R.id.iv_tools_bg)
/**
 * Uses a safe call on the nullable view instead of requireView. It returns null rather than
 * throwing when the fragment has no view, and also when no child has that id, so callers must
 * handle null.
 */
val Fragment.ll_poincare_guide_tip: View? get() = view?.findViewById(R.id.ll_poincare_guide_tip)
val Fragment.tv_connect_status: TextView get() = requireView().findViewById(R.id.tv_connect_status)
val Fragment.view_shoot: ShootView get() = requireView().findViewById(R.id.view_shoot)
/**
 * Two RsUiSnackbar views with different ids, each looked up separately on every read.
 */
val Fragment.view_snackbar: RsUiSnackbar get() = requireView().findViewById(R.id.view_snackbar)
val Fragment.view_snackbar_sync: RsUiSnackbar get() = requireView().findViewById(R.id.view_snackbar_sync)
