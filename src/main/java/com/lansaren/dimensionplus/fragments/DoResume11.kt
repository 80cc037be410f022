package com.lansaren.dimensionplus.fragments

internal class DoResume11(
    private val fragment: ProjectListFragment,
) : Function0<Unit> {
    override fun invoke() {
        val pair = fragment.mixResult ?: return
        // A missing local project maps to -1, which is never held, so that result is applied.
        val status = pair.localProject?.status ?: -1
        // 状态为 1030、1031、7 时保留待处理结果，不刷新
        if (status == 1030 || status == 1031 || status == 7) {
            return
        }
        pair.serverId?.let {
            fragment.tryNotifyServer(it)
        }
        pair.localId?.let {
            fragment.tryNotifyLocal(it)
        }
        // Cleared only after applying, so each result is applied at most once.
        fragment.mixResult = null
    }
}
