// View accessors that the kotlin-android-extensions plugin generated for layout layout_fragment_webview.
package kotlinx.android.synthetic.main.layout_fragment_webview

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.dimensionplus.webview.view.CircleLoadingGroup
import androidx.fragment.app.Fragment
import com.lansaren.dimensionplus.R

/**
 * Each getter calls findViewById on every read, so a caller that touches webView several times in
 * a row searches the tree each time.
 */
val Activity.webView: WebView get() = findViewById(R.id.webView)
val Fragment.webView: WebView get() = requireView().findViewById(R.id.webView)
val Dialog.webView: WebView get() = findViewById(R.id.webView)
val Activity.ivCover: ImageView get() = findViewById(R.id.ivCover)
val Fragment.ivCover: ImageView get() = requireView().findViewById(R.id.ivCover)
val Dialog.ivCover: ImageView get() = findViewById(R.id.ivCover)
/**
 * This tv_title takes an Activity, Fragment or Dialog receiver, while the notification item's
 * tv_title takes a View receiver, so the receiver decides which one applies when both packages are
 * imported.
 */
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Fragment.tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
val Dialog.tv_title: TextView get() = findViewById(R.id.tv_title)
/**
 * container_layout is typed FrameLayout, so FrameLayout members can be used without a cast.
 */
val Activity.container_layout: FrameLayout get() = findViewById(R.id.container_layout)
val Fragment.container_layout: FrameLayout get() = requireView().findViewById(R.id.container_layout)
val Dialog.container_layout: FrameLayout get() = findViewById(R.id.container_layout)
/**
 * circleProgressGroup is the app's CircleLoadingGroup view type; its Fragment form throws through
 * requireView when no view exists.
 */
val Activity.circleProgressGroup: CircleLoadingGroup get() = findViewById(R.id.circleProgressGroup)
val Fragment.circleProgressGroup: CircleLoadingGroup get() = requireView().findViewById(R.id.circleProgressGroup)
val Dialog.circleProgressGroup: CircleLoadingGroup get() = findViewById(R.id.circleProgressGroup)
