// View accessors that the kotlin-android-extensions plugin generated for layout activity_image_pikcer.
package kotlinx.android.synthetic.main.activity_image_pikcer

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import android.widget.VideoView
import androidx.viewpager.widget.ViewPager
import com.lansaren.dimensionplus.imagepicker.ClipZoomImageView
import com.lansaren.dimensionplus.imagepicker.NineGridView
import com.lansaren.dimensionplus.imagepicker.RatioFrameLayout
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

/**
 * RatioFrameLayout, ClipZoomImageView and NineGridView are app classes, so the layout must declare
 * these exact classes or subclasses under the ids, or the cast in the getter fails.
 */
val Activity.image_preview: RatioFrameLayout get() = findViewById(R.id.image_preview)
val Fragment.image_preview: RatioFrameLayout get() = requireView().findViewById(R.id.image_preview)
val Dialog.image_preview: RatioFrameLayout get() = findViewById(R.id.image_preview)
val Activity.zoom_iv_select: ClipZoomImageView get() = findViewById(R.id.zoom_iv_select)
val Fragment.zoom_iv_select: ClipZoomImageView get() = requireView().findViewById(R.id.zoom_iv_select)
val Dialog.zoom_iv_select: ClipZoomImageView get() = findViewById(R.id.zoom_iv_select)
val Activity.nine_grid_view: NineGridView get() = findViewById(R.id.nine_grid_view)
val Fragment.nine_grid_view: NineGridView get() = requireView().findViewById(R.id.nine_grid_view)
val Dialog.nine_grid_view: NineGridView get() = findViewById(R.id.nine_grid_view)
/**
 * This is android.widget.VideoView, unlike the vvDeviceConnect accessor of
 * layout_activity_device_guide, which is typed with a different VideoView class; the two are not
 * interchangeable.
 */
val Activity.video_preview: VideoView get() = findViewById(R.id.video_preview)
val Fragment.video_preview: VideoView get() = requireView().findViewById(R.id.video_preview)
val Dialog.video_preview: VideoView get() = findViewById(R.id.video_preview)
/**
 * R.id.viewpager is a different id from the R.id.viewPager used in activity_vrproject_info, and
 * this one is typed as the older ViewPager rather than ViewPager2.
 */
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Fragment.viewpager: ViewPager get() = requireView().findViewById(R.id.viewpager)
val Dialog.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.tv_photo: TextView get() = findViewById(R.id.tv_photo)
val Fragment.tv_photo: TextView get() = requireView().findViewById(R.id.tv_photo)
val Dialog.tv_photo: TextView get() = findViewById(R.id.tv_photo)
/**
 * The Activity form searches the activity's window content, so it works only after setContentView
 * has placed a view with this id there; before that the lookup finds nothing and the getter fails
 * on its non-null type.
 */
val Activity.tv_camera: TextView get() = findViewById(R.id.tv_camera)
val Fragment.tv_camera: TextView get() = requireView().findViewById(R.id.tv_camera)
val Dialog.tv_camera: TextView get() = findViewById(R.id.tv_camera)
val Activity.tv_video: TextView get() = findViewById(R.id.tv_video)
val Fragment.tv_video: TextView get() = requireView().findViewById(R.id.tv_video)
val Dialog.tv_video: TextView get() = findViewById(R.id.tv_video)
/**
 * Typed TextView here, while activity_vrproject_info declares tv_title as TagTextView.
 */
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Fragment.tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
val Dialog.tv_title: TextView get() = findViewById(R.id.tv_title)
