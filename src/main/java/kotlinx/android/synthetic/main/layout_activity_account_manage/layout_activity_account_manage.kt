// View accessors that the kotlin-android-extensions plugin generated for layout layout_activity_account_manage.
package kotlinx.android.synthetic.main.layout_activity_account_manage

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

val Activity.backView: ImageView get() = findViewById(R.id.backView)
val Fragment.backView: ImageView get() = requireView().findViewById(R.id.backView)
val Dialog.backView: ImageView get() = findViewById(R.id.backView)
/**
 * Has a btn_ prefix but is typed TextView; the cast accepts a Button because Button extends
 * TextView, and a view of any other class under this id makes the read throw.
 */
val Activity.btn_cancel_account: TextView get() = findViewById(R.id.btn_cancel_account)
val Fragment.btn_cancel_account: TextView get() = requireView().findViewById(R.id.btn_cancel_account)
val Dialog.btn_cancel_account: TextView get() = findViewById(R.id.btn_cancel_account)
val Activity.btn_change_phone: TextView get() = findViewById(R.id.btn_change_phone)
val Fragment.btn_change_phone: TextView get() = requireView().findViewById(R.id.btn_change_phone)
val Dialog.btn_change_phone: TextView get() = findViewById(R.id.btn_change_phone)
/**
 * A Dialog receiver searches its window, so a dialog showing this layout can read tv_phone the
 * same way as an activity; on either, a missing id makes the non-null getter throw instead of
 * returning null.
 */
val Activity.tv_phone: TextView get() = findViewById(R.id.tv_phone)
val Fragment.tv_phone: TextView get() = requireView().findViewById(R.id.tv_phone)
val Dialog.tv_phone: TextView get() = findViewById(R.id.tv_phone)
