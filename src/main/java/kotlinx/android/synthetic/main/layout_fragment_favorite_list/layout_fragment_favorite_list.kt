// View accessors that the kotlin-android-extensions plugin generated for layout layout_fragment_favorite_list.
package kotlinx.android.synthetic.main.layout_fragment_favorite_list

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

/**
 * Typed as plain View, so only View members such as visibility are reachable; emptyViewLayout and
 * emptyViewLayoutNoNetwork are separate ids, each looked up on its own.
 */
val Activity.emptyViewLayout: View get() = findViewById(R.id.emptyViewLayout)
val Fragment.emptyViewLayout: View get() = requireView().findViewById(R.id.emptyViewLayout)
val Dialog.emptyViewLayout: View get() = findViewById(R.id.emptyViewLayout)
/**
 * Each read repeats the search, and the Fragment variant throws through requireView outside the
 * fragment's view lifetime.
 */
val Activity.emptyViewLayoutNoNetwork: View get() = findViewById(R.id.emptyViewLayoutNoNetwork)
val Fragment.emptyViewLayoutNoNetwork: View get() = requireView().findViewById(R.id.emptyViewLayoutNoNetwork)
val Dialog.emptyViewLayoutNoNetwork: View get() = findViewById(R.id.emptyViewLayoutNoNetwork)
