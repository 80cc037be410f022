@file:JvmName("ResExtensionKt")

package com.lansaren.android

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

/**
 * Activity 扩展函数
 * @param resId 资源ID
 * @return 可空 Drawable
 */
fun Activity.getActivityDrawable(@DrawableRes resId: Int): Drawable? {
    // Loads through AppCompatResources instead of the context directly. The result may be null, so
    // callers must handle it.
    return AppCompatResources.getDrawable(this, resId)
}

/**
 * View 扩展函数
 * @param resId 资源ID
 * @return 可空 Drawable
 */
fun View.getViewDrawable(@DrawableRes resId: Int): Drawable? {
    return AppCompatResources.getDrawable(context, resId)
}

/**
 * Fragment 扩展函数
 * @param resId 资源ID
 * @return 可空 Drawable
 */
fun Fragment.getFragmentDrawable(@DrawableRes resId: Int): Drawable? {
    // requireContext() throws IllegalStateException when the fragment is not attached.
    return AppCompatResources.getDrawable(requireContext(), resId)
}
