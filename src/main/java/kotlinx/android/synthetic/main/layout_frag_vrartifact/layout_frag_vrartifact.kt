// View accessors that the kotlin-android-extensions plugin generated for layout layout_frag_vrartifact.
package kotlinx.android.synthetic.main.layout_frag_vrartifact

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.R

/**
 * Looks up the RecyclerView with id artifact_recyc again on every read by searching the activity's
 * window, so nothing is cached between reads.
 */
val Activity.artifact_recyc: RecyclerView get() = findViewById(R.id.artifact_recyc)
/**
 * Goes through requireView, so it throws IllegalStateException before the fragment's view exists
 * or after it is destroyed.
 */
val Fragment.artifact_recyc: RecyclerView get() = requireView().findViewById(R.id.artifact_recyc)
val Dialog.artifact_recyc: RecyclerView get() = findViewById(R.id.artifact_recyc)
