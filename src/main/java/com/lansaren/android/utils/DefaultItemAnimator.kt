package com.lansaren.android.utils

/**
 * androidx's DefaultItemAnimator, open for item animators in this app.
 */
open class DefaultItemAnimator : androidx.recyclerview.widget.DefaultItemAnimator()
