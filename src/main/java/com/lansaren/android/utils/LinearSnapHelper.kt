package com.lansaren.android.utils

/**
 * Snaps the item nearest to the centre of the list, as androidx's LinearSnapHelper.
 */
open class LinearSnapHelper : androidx.recyclerview.widget.LinearSnapHelper()
