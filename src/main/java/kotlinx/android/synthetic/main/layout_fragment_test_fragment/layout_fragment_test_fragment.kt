// View accessors that the kotlin-android-extensions plugin generated for layout layout_fragment_test_fragment.
package kotlinx.android.synthetic.main.layout_fragment_test_fragment

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

/**
 * Finds the Button for id openAFragmentPage afresh on each read, so a click listener set through
 * it attaches to the first view that carries that id at that moment.
 */
val Activity.openAFragmentPage: Button get() = findViewById(R.id.openAFragmentPage)
val Fragment.openAFragmentPage: Button get() = requireView().findViewById(R.id.openAFragmentPage)
val Dialog.openAFragmentPage: Button get() = findViewById(R.id.openAFragmentPage)
/**
 * The second button, openManualAlignPage, follows the same pattern; in a Fragment it reads through
 * requireView, so it throws before the view is created or after it is destroyed.
 */
val Activity.openManualAlignPage: Button get() = findViewById(R.id.openManualAlignPage)
val Fragment.openManualAlignPage: Button get() = requireView().findViewById(R.id.openManualAlignPage)
val Dialog.openManualAlignPage: Button get() = findViewById(R.id.openManualAlignPage)
