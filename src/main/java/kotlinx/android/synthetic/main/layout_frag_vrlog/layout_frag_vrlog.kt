// View accessors that the kotlin-android-extensions plugin generated for layout layout_frag_vrlog.
package kotlinx.android.synthetic.main.layout_frag_vrlog

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.R

/**
 * Returns the list view with id log_recyc, searched again on each read.
 */
val Activity.log_recyc: RecyclerView get() = findViewById(R.id.log_recyc)
/**
 * Searches below the fragment's root view; before onCreateView returns, or after the view is
 * destroyed, requireView throws.
 */
val Fragment.log_recyc: RecyclerView get() = requireView().findViewById(R.id.log_recyc)
val Dialog.log_recyc: RecyclerView get() = findViewById(R.id.log_recyc)
