// View accessors that the kotlin-android-extensions plugin generated for layout activity_vrproject_info.
package kotlinx.android.synthetic.main.activity_vrproject_info

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.view.text.view.TagTextView
import com.lansaren.dimensionplus.R

/**
 * Typed as plain View, so callers get only View methods such as visibility and click listeners;
 * anything more specific needs an explicit cast by the caller.
 */
val Activity.cl_custom_service: View get() = findViewById(R.id.cl_custom_service)
val Fragment.cl_custom_service: View get() = requireView().findViewById(R.id.cl_custom_service)
val Dialog.cl_custom_service: View get() = findViewById(R.id.cl_custom_service)
/**
 * TabLayout comes from the Material library and viewPager is ViewPager2; the getters only find the
 * two views and do not link them, so any pairing of tabs with pages is done by the caller.
 */
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Fragment.tabLayout: TabLayout get() = requireView().findViewById(R.id.tabLayout)
val Dialog.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.tv_area_content: TextView get() = findViewById(R.id.tv_area_content)
val Fragment.tv_area_content: TextView get() = requireView().findViewById(R.id.tv_area_content)
val Dialog.tv_area_content: TextView get() = findViewById(R.id.tv_area_content)
val Activity.tv_copy: TextView get() = findViewById(R.id.tv_copy)
val Fragment.tv_copy: TextView get() = requireView().findViewById(R.id.tv_copy)
val Dialog.tv_copy: TextView get() = findViewById(R.id.tv_copy)
val Activity.tv_id_content: TextView get() = findViewById(R.id.tv_id_content)
val Fragment.tv_id_content: TextView get() = requireView().findViewById(R.id.tv_id_content)
val Dialog.tv_id_content: TextView get() = findViewById(R.id.tv_id_content)
val Activity.tv_time_content: TextView get() = findViewById(R.id.tv_time_content)
val Fragment.tv_time_content: TextView get() = requireView().findViewById(R.id.tv_time_content)
val Dialog.tv_time_content: TextView get() = findViewById(R.id.tv_time_content)
/**
 * TagTextView, not plain TextView: importing this package for a layout whose tv_title is an
 * ordinary TextView throws ClassCastException at the first read, and the tv_title accessors of
 * activity_device_storage_scan_list or activity_image_pikcer cannot stand in for this one.
 */
val Activity.tv_title: TagTextView get() = findViewById(R.id.tv_title)
/**
 * requireView runs on each access, so a Fragment kept past its view's life throws here rather than
 * handing back a stale view.
 */
val Fragment.tv_title: TagTextView get() = requireView().findViewById(R.id.tv_title)
val Dialog.tv_title: TagTextView get() = findViewById(R.id.tv_title)
val Activity.tv_user_email: TextView get() = findViewById(R.id.tv_user_email)
val Fragment.tv_user_email: TextView get() = requireView().findViewById(R.id.tv_user_email)
val Dialog.tv_user_email: TextView get() = findViewById(R.id.tv_user_email)
val Activity.tv_user_name: TextView get() = findViewById(R.id.tv_user_name)
val Fragment.tv_user_name: TextView get() = requireView().findViewById(R.id.tv_user_name)
val Dialog.tv_user_name: TextView get() = findViewById(R.id.tv_user_name)
/**
 * R.id.viewPager, distinct from the lowercase R.id.viewpager of activity_image_pikcer.
 */
val Activity.viewPager: ViewPager2 get() = findViewById(R.id.viewPager)
val Fragment.viewPager: ViewPager2 get() = requireView().findViewById(R.id.viewPager)
val Dialog.viewPager: ViewPager2 get() = findViewById(R.id.viewPager)
