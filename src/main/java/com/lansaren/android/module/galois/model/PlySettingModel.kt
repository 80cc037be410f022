/*
 * Holds a visibility, initially GONE, and two integer settings defaulting to -1.
 */
package com.lansaren.android.module.galois.model

import android.view.View

data class PlySettingModel(
	val visibility: Int = View.GONE,
	val initDensity: Int = -1,
	val initPointSize: Int = -1
)
