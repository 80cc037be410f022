// View accessors that the kotlin-android-extensions plugin generated for layout layout_fragment_project_list.
package kotlinx.android.synthetic.main.layout_fragment_project_list

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Returns the SmartRefreshLayout with id refreshLayout. The Activity and Dialog variants search
 * their window, and the Fragment variant searches below requireView and throws when no view
 * exists.
 */
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Fragment.refreshLayout: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
val Dialog.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
