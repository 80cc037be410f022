/*
 * Consumes the fragment's pending mix result on resume, passing its server and local ids to the
 * fragment and then clearing it.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectStatus

internal class ApplyMixResultOnResume(
    private val fragment: ProjectListFragment,
) : Function0<Unit> {
    override fun invoke() {
        val pair = fragment.mixResult ?: return
        // A missing local project gives -1, which matches none of the checked statuses, so the
        // result is applied.
        val status = pair.localProject?.status ?: -1
        // 状态为 1030、1031、7 时保留待处理结果，不刷新
        if (status == ProjectStatus.UPLOADING || status == ProjectStatus.UPLOADING_FAIL || status == ProjectStatus.UPLOADING_FAIL_SERVER) {
            return
        }
        pair.serverId?.let {
            fragment.tryNotifyServer(it)
        }
        pair.localId?.let {
            fragment.tryNotifyLocal(it)
        }
        fragment.mixResult = null
    }
}
