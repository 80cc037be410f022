// View accessors that the kotlin-android-extensions plugin generated for layout layout_activity_search_project_result.
package kotlinx.android.synthetic.main.layout_activity_search_project_result

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

/**
 * tv_key is declared EditText despite its prefix, so the view in the layout must be an EditText or
 * a subclass, and a plain TextView under this id makes the read throw ClassCastException.
 */
val Activity.tv_key: EditText get() = findViewById(R.id.tv_key)
val Fragment.tv_key: EditText get() = requireView().findViewById(R.id.tv_key)
val Dialog.tv_key: EditText get() = findViewById(R.id.tv_key)
val Activity.rl_search_bar: RelativeLayout get() = findViewById(R.id.rl_search_bar)
val Fragment.rl_search_bar: RelativeLayout get() = requireView().findViewById(R.id.rl_search_bar)
val Dialog.rl_search_bar: RelativeLayout get() = findViewById(R.id.rl_search_bar)
