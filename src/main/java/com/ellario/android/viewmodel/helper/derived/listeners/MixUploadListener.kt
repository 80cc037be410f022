/*
 * Callbacks for when a tagged project upload is added, removed or updated; each receives the
 * result and may return a ProjectUploadResult or null.
 */
package com.ellario.android.viewmodel.helper.derived.listeners

import com.lansaren.android.model.ProjectUploadResult

/**
 * 手机空间上传状态监听回调
 */
interface MixUploadListener {
    fun onUploadAdded(tag: String, projectUploadResult: ProjectUploadResult): ProjectUploadResult?

    fun onUploadRemoved(tag: String, projectUploadResult: ProjectUploadResult): ProjectUploadResult?

    fun onUploadUpdated(tag: String, projectUploadResult: ProjectUploadResult, speed: Long): ProjectUploadResult?
}
