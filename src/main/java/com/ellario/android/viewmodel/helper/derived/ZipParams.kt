/*
 * Describes a zip job: the overwrite flag and each source file's target archive.
 */
package com.ellario.android.viewmodel.helper.derived

import androidx.annotation.Keep
import java.io.File

@Keep
data class ZipParams(
    val isOverwrite: Boolean,
    /**
     * <源头位置, 目标位置>
     */
    val zipMap: Map<File, File>,
)
