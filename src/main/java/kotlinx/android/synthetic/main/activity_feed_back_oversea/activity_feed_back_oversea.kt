// View accessors that the kotlin-android-extensions plugin generated for layout activity_feed_back_oversea.
package kotlinx.android.synthetic.main.activity_feed_back_oversea

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.R

/**
 * Declared EditText: findViewById's generic result is cast to this type at the call site, so if
 * the layout holds another class under et_contact the read throws ClassCastException rather than
 * returning a wrong view.
 */
val Activity.et_contact: EditText get() = findViewById(R.id.et_contact)
val Fragment.et_contact: EditText get() = requireView().findViewById(R.id.et_contact)
val Dialog.et_contact: EditText get() = findViewById(R.id.et_contact)
val Activity.et_feedback: EditText get() = findViewById(R.id.et_feedback)
val Fragment.et_feedback: EditText get() = requireView().findViewById(R.id.et_feedback)
val Dialog.et_feedback: EditText get() = findViewById(R.id.et_feedback)
/**
 * Same name and id as the iv_back of activity_device_storage_scan_list; the imported package
 * decides which is used, and both resolve against whatever layout the receiver currently shows.
 */
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Fragment.iv_back: ImageView get() = requireView().findViewById(R.id.iv_back)
val Dialog.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.rv_question_type: RecyclerView get() = findViewById(R.id.rv_question_type)
val Fragment.rv_question_type: RecyclerView get() = requireView().findViewById(R.id.rv_question_type)
val Dialog.rv_question_type: RecyclerView get() = findViewById(R.id.rv_question_type)
/**
 * Typed TextView, which any TextView subclass such as Button also satisfies.
 */
val Activity.tv_submit_feedback: TextView get() = findViewById(R.id.tv_submit_feedback)
val Fragment.tv_submit_feedback: TextView get() = requireView().findViewById(R.id.tv_submit_feedback)
val Dialog.tv_submit_feedback: TextView get() = findViewById(R.id.tv_submit_feedback)
