// View accessors that the kotlin-android-extensions plugin generated for layout layout_frag_vrdevice.
package kotlinx.android.synthetic.main.layout_frag_vrdevice

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.R

/**
 * Every read runs a fresh findViewById for device_recyc, so a caller that uses it repeatedly pays
 * for the search each time.
 */
val Activity.device_recyc: RecyclerView get() = findViewById(R.id.device_recyc)
/**
 * Searches below requireView, so it is only usable between the fragment's view creation and its
 * destruction.
 */
val Fragment.device_recyc: RecyclerView get() = requireView().findViewById(R.id.device_recyc)
val Dialog.device_recyc: RecyclerView get() = findViewById(R.id.device_recyc)
