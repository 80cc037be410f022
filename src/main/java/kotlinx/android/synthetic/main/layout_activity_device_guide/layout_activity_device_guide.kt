// View accessors that the kotlin-android-extensions plugin generated for layout layout_activity_device_guide.
package kotlinx.android.synthetic.main.layout_activity_device_guide

import android.app.Activity
import android.app.Dialog
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.lansaren.android.view.vedio.VideoView
import com.lansaren.dimensionplus.R

/**
 * These accessors are named for layout_activity_device_guide but resolve against any layout the
 * receiver shows that contains the same ids, and they fail on one that lacks them.
 */
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Fragment.ivClose: ImageView get() = requireView().findViewById(R.id.ivClose)
val Dialog.ivClose: ImageView get() = findViewById(R.id.ivClose)
/**
 * The three pager containers are typed FrameLayout; the getters only look them up, so filling them
 * with content is left to the caller.
 */
val Activity.pagerDeviceContent: FrameLayout get() = findViewById(R.id.pagerDeviceContent)
val Fragment.pagerDeviceContent: FrameLayout get() = requireView().findViewById(R.id.pagerDeviceContent)
val Dialog.pagerDeviceContent: FrameLayout get() = findViewById(R.id.pagerDeviceContent)
val Activity.pagerGuideContent: FrameLayout get() = findViewById(R.id.pagerGuideContent)
val Fragment.pagerGuideContent: FrameLayout get() = requireView().findViewById(R.id.pagerGuideContent)
val Dialog.pagerGuideContent: FrameLayout get() = findViewById(R.id.pagerGuideContent)
val Activity.pagerTextContent: FrameLayout get() = findViewById(R.id.pagerTextContent)
val Fragment.pagerTextContent: FrameLayout get() = requireView().findViewById(R.id.pagerTextContent)
val Dialog.pagerTextContent: FrameLayout get() = findViewById(R.id.pagerTextContent)
/**
 * VideoView here is com.lansaren.android.view.vedio.VideoView, not android.widget.VideoView as in
 * activity_image_pikcer, so the layout must declare that class under vvDeviceConnect.
 */
val Activity.vvDeviceConnect: VideoView get() = findViewById(R.id.vvDeviceConnect)
val Fragment.vvDeviceConnect: VideoView get() = requireView().findViewById(R.id.vvDeviceConnect)
val Dialog.vvDeviceConnect: VideoView get() = findViewById(R.id.vvDeviceConnect)
