// View accessors that the kotlin-android-extensions plugin generated for layout activity_device_storage_scan_list.
package kotlinx.android.synthetic.main.activity_device_storage_scan_list

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.R

/**
 * Each getter repeats findViewById on every read and caches nothing, so code that touches the same
 * view many times, for example inside a loop or a bind call, should keep it in a local. Declared
 * as plain View, so any widget type under this id passes the cast.
 */
val Activity.cl_empty: View get() = findViewById(R.id.cl_empty)
/**
 * The Fragment form goes through requireView, which throws IllegalStateException when read before
 * the fragment's view exists or after it is destroyed, for example from a callback that fires
 * after onDestroyView.
 */
val Fragment.cl_empty: View get() = requireView().findViewById(R.id.cl_empty)
val Dialog.cl_empty: View get() = findViewById(R.id.cl_empty)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Fragment.iv_back: ImageView get() = requireView().findViewById(R.id.iv_back)
val Dialog.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.lv_project_list: RecyclerView get() = findViewById(R.id.lv_project_list)
val Fragment.lv_project_list: RecyclerView get() = requireView().findViewById(R.id.lv_project_list)
val Dialog.lv_project_list: RecyclerView get() = findViewById(R.id.lv_project_list)
val Activity.tv_remove_selected: TextView get() = findViewById(R.id.tv_remove_selected)
val Fragment.tv_remove_selected: TextView get() = requireView().findViewById(R.id.tv_remove_selected)
val Dialog.tv_remove_selected: TextView get() = findViewById(R.id.tv_remove_selected)
val Activity.tv_select_all: TextView get() = findViewById(R.id.tv_select_all)
val Fragment.tv_select_all: TextView get() = requireView().findViewById(R.id.tv_select_all)
val Dialog.tv_select_all: TextView get() = findViewById(R.id.tv_select_all)
val Activity.tv_selected_item_size: TextView get() = findViewById(R.id.tv_selected_item_size)
val Fragment.tv_selected_item_size: TextView get() = requireView().findViewById(R.id.tv_selected_item_size)
val Dialog.tv_selected_item_size: TextView get() = findViewById(R.id.tv_selected_item_size)
/**
 * Other synthetic packages also declare tv_title on the same R.id, so only one of them may be
 * imported per file.
 */
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Fragment.tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
val Dialog.tv_title: TextView get() = findViewById(R.id.tv_title)
