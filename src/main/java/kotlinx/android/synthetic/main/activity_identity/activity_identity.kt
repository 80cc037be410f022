// View accessors that the kotlin-android-extensions plugin generated for layout activity_identity.
package kotlinx.android.synthetic.main.activity_identity

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.R

/**
 * The Dialog form searches the dialog's own window, so it finds this view only once the dialog's
 * content holds it.
 */
val Activity.confirmBt: TextView get() = findViewById(R.id.confirmBt)
val Fragment.confirmBt: TextView get() = requireView().findViewById(R.id.confirmBt)
val Dialog.confirmBt: TextView get() = findViewById(R.id.confirmBt)
/**
 * recyclerView is also declared in fragment_project_list with the same id and type, so either
 * import resolves the same view.
 */
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Dialog.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
