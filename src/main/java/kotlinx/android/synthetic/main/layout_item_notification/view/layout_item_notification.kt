// View accessors that the kotlin-android-extensions plugin generated for layout layout_item_notification.
package kotlinx.android.synthetic.main.layout_item_notification.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.dimensionplus.view.SwipeMenuLayout
import com.lansaren.dimensionplus.R

/**
 * Each accessor takes any View receiver, such as a row's root, and searches only that view's
 * subtree, so two rows each return their own children.
 */
val View.divide_line: View get() = findViewById(R.id.divide_line)
val View.iv_logo: ImageView get() = findViewById(R.id.iv_logo)
/**
 * iv_red_dot is typed as plain View, while iv_red_number is a TextView, so only the number can
 * carry text.
 */
val View.iv_red_dot: View get() = findViewById(R.id.iv_red_dot)
val View.iv_red_number: TextView get() = findViewById(R.id.iv_red_number)
val View.layout_item: ConstraintLayout get() = findViewById(R.id.layout_item)
/**
 * swipe_menu_layout is the app's SwipeMenuLayout; tv_delete is a separate lookup under the same
 * receiver.
 */
val View.swipe_menu_layout: SwipeMenuLayout get() = findViewById(R.id.swipe_menu_layout)
val View.tv_delete: TextView get() = findViewById(R.id.tv_delete)
val View.tv_subtitle: TextView get() = findViewById(R.id.tv_subtitle)
val View.tv_time: TextView get() = findViewById(R.id.tv_time)
/**
 * Every getter repeats findViewById on each read, and nothing is cached.
 */
val View.tv_title: TextView get() = findViewById(R.id.tv_title)
