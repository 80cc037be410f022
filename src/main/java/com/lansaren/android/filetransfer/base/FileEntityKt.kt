/*
 * Normalizes paths to canonical form, or to absolute form if that throws, with the trailing slash
 * removed.
 */
@file:JvmName("FileEntityKt")

package com.lansaren.android.filetransfer.base

import java.io.File

/** 统一路径的格式 */
internal fun String.normalizePath() = if (isEmpty()) this else try {
    File(this).canonicalPath.removeSuffix("/")// 移除末尾/
} catch (e: Exception) {
    File(this).absolutePath.removeSuffix("/")
}
