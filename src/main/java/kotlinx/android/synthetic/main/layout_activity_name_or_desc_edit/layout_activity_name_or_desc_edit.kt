// View accessors that the kotlin-android-extensions plugin generated for layout layout_activity_name_or_desc_edit.
package kotlinx.android.synthetic.main.layout_activity_name_or_desc_edit

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

/**
 * Typed ViewGroup, so the root can be any layout container; the cast fails only if the view under
 * csRoot is not a ViewGroup.
 */
val Activity.csRoot: ViewGroup get() = findViewById(R.id.csRoot)
val Fragment.csRoot: ViewGroup get() = requireView().findViewById(R.id.csRoot)
val Dialog.csRoot: ViewGroup get() = findViewById(R.id.csRoot)
/**
 * etName is found again on each access; a TextWatcher or text read goes to whatever view carries
 * this id in the receiver's current content.
 */
val Activity.etName: EditText get() = findViewById(R.id.etName)
val Fragment.etName: EditText get() = requireView().findViewById(R.id.etName)
val Dialog.etName: EditText get() = findViewById(R.id.etName)
val Activity.ivClear: ImageView get() = findViewById(R.id.ivClear)
val Fragment.ivClear: ImageView get() = requireView().findViewById(R.id.ivClear)
val Dialog.ivClear: ImageView get() = findViewById(R.id.ivClear)
/**
 * tvCancel also exists in layout_activity_search_project with the same id and type; importing both
 * packages in one file makes the name ambiguous and fails to compile.
 */
val Activity.tvCancel: TextView get() = findViewById(R.id.tvCancel)
val Fragment.tvCancel: TextView get() = requireView().findViewById(R.id.tvCancel)
val Dialog.tvCancel: TextView get() = findViewById(R.id.tvCancel)
val Activity.tvFinish: TextView get() = findViewById(R.id.tvFinish)
val Fragment.tvFinish: TextView get() = requireView().findViewById(R.id.tvFinish)
val Dialog.tvFinish: TextView get() = findViewById(R.id.tvFinish)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Fragment.tvTitle: TextView get() = requireView().findViewById(R.id.tvTitle)
val Dialog.tvTitle: TextView get() = findViewById(R.id.tvTitle)
/**
 * tvWarn throws on a missing id instead of returning null, so a layout without it makes every read
 * fail.
 */
val Activity.tvWarn: TextView get() = findViewById(R.id.tvWarn)
val Fragment.tvWarn: TextView get() = requireView().findViewById(R.id.tvWarn)
val Dialog.tvWarn: TextView get() = findViewById(R.id.tvWarn)
