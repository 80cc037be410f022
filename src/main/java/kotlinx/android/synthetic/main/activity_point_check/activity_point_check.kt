// View accessors that the kotlin-android-extensions plugin generated for layout activity_point_check.
package kotlinx.android.synthetic.main.activity_point_check

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

/**
 * Each read calls findViewById again; setting a listener once in onCreate is enough, since the
 * getter returns the same view object as long as the content is not replaced.
 */
val Activity.tv_iniput: TextView get() = findViewById(R.id.tv_iniput)
val Fragment.tv_iniput: TextView get() = requireView().findViewById(R.id.tv_iniput)
val Dialog.tv_iniput: TextView get() = findViewById(R.id.tv_iniput)
val Activity.et_json: EditText get() = findViewById(R.id.et_json)
val Fragment.et_json: EditText get() = requireView().findViewById(R.id.et_json)
val Dialog.et_json: EditText get() = findViewById(R.id.et_json)
val Activity.bt_cancel: TextView get() = findViewById(R.id.bt_cancel)
val Fragment.bt_cancel: TextView get() = requireView().findViewById(R.id.bt_cancel)
val Dialog.bt_cancel: TextView get() = findViewById(R.id.bt_cancel)
/**
 * bt_cancel and bt_recover are typed TextView, so the layout views may be Buttons or plain
 * TextViews; either passes the cast.
 */
val Activity.bt_recover: TextView get() = findViewById(R.id.bt_recover)
val Fragment.bt_recover: TextView get() = requireView().findViewById(R.id.bt_recover)
val Dialog.bt_recover: TextView get() = findViewById(R.id.bt_recover)
