// View accessors that the kotlin-android-extensions plugin generated for layout layout_card_feedback_type.
package kotlinx.android.synthetic.main.layout_card_feedback_type.view

import android.view.View
import android.widget.TextView
import com.lansaren.dimensionplus.R

val View.tv_type: TextView get() = findViewById(R.id.tv_type)
