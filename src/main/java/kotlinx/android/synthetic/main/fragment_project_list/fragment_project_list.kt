// View accessors that the kotlin-android-extensions plugin generated for layout fragment_project_list.
package kotlinx.android.synthetic.main.fragment_project_list

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.R

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
/**
 * Valid only between onCreateView returning a view and onDestroyView, the span in which
 * requireView succeeds; outside it the read throws.
 */
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Dialog.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
