// View accessors that the kotlin-android-extensions plugin generated for layout layout_activity_search_project.
package kotlinx.android.synthetic.main.layout_activity_search_project

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

/**
 * The three receiver forms differ only in where the search starts: the activity window, the
 * fragment's root view through requireView, or the dialog window.
 */
val Activity.etSearch: EditText get() = findViewById(R.id.etSearch)
val Fragment.etSearch: EditText get() = requireView().findViewById(R.id.etSearch)
val Dialog.etSearch: EditText get() = findViewById(R.id.etSearch)
val Activity.iv_clear: ImageView get() = findViewById(R.id.iv_clear)
val Fragment.iv_clear: ImageView get() = requireView().findViewById(R.id.iv_clear)
val Dialog.iv_clear: ImageView get() = findViewById(R.id.iv_clear)
/**
 * rvSearchHint is returned bare; its adapter and layout manager are whatever the caller set
 * earlier, as the getter does not touch them.
 */
val Activity.rvSearchHint: RecyclerView get() = findViewById(R.id.rvSearchHint)
val Fragment.rvSearchHint: RecyclerView get() = requireView().findViewById(R.id.rvSearchHint)
val Dialog.rvSearchHint: RecyclerView get() = findViewById(R.id.rvSearchHint)
/**
 * vBlank is typed View, so the layout may use any view class for it.
 */
val Activity.vBlank: View get() = findViewById(R.id.vBlank)
val Fragment.vBlank: View get() = requireView().findViewById(R.id.vBlank)
val Dialog.vBlank: View get() = findViewById(R.id.vBlank)
val Activity.tvCancel: TextView get() = findViewById(R.id.tvCancel)
val Fragment.tvCancel: TextView get() = requireView().findViewById(R.id.tvCancel)
val Dialog.tvCancel: TextView get() = findViewById(R.id.tvCancel)
/**
 * LinearLayout here, whereas the bar of layout_activity_search_project_result is a RelativeLayout
 * under a separate id, rl_search_bar.
 */
val Activity.llSearch: LinearLayout get() = findViewById(R.id.llSearch)
val Fragment.llSearch: LinearLayout get() = requireView().findViewById(R.id.llSearch)
val Dialog.llSearch: LinearLayout get() = findViewById(R.id.llSearch)
