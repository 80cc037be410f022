/*
 * Wraps a list of PoincareProgressModel entries; @Keep stops code shrinking from removing or
 * renaming the class.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class PoincareProgressListModel(
    var list: List<PoincareProgressModel>
)
