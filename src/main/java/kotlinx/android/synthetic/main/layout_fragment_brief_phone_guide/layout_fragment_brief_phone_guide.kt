// View accessors that the kotlin-android-extensions plugin generated for layout layout_fragment_brief_phone_guide.
package kotlinx.android.synthetic.main.layout_fragment_brief_phone_guide

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R
import com.youth.banner.Banner

/**
 * Banner's two type arguments are star-projected here, so members that take those types as input
 * cannot be called through this accessor without a cast.
 */
val Activity.banner_brief_guide_phone: Banner<*, *> get() = findViewById(R.id.banner_brief_guide_phone)
val Fragment.banner_brief_guide_phone: Banner<*, *> get() = requireView().findViewById(R.id.banner_brief_guide_phone)
val Dialog.banner_brief_guide_phone: Banner<*, *> get() = findViewById(R.id.banner_brief_guide_phone)
/**
 * The image view iv_phone_guide_banner uses the same lookup on each read, and its Fragment form
 * throws through requireView when the fragment has no view.
 */
val Activity.iv_phone_guide_banner: ImageView get() = findViewById(R.id.iv_phone_guide_banner)
val Fragment.iv_phone_guide_banner: ImageView get() = requireView().findViewById(R.id.iv_phone_guide_banner)
val Dialog.iv_phone_guide_banner: ImageView get() = findViewById(R.id.iv_phone_guide_banner)
