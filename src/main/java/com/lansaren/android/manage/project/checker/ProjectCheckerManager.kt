package com.lansaren.android.manage.project.checker

import com.lansaren.android.log.RsLog
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.runOnBackground
import com.lansaren.android.runOnMainThread

/**
 * Project self-check for the project list: checks every scan of a local project with
 * ProjectChecker on a background thread and reports on the main thread. A recovery re-checks the
 * scans that the check found fixable or in need of an algorithm rerun.
 */
class ProjectCheckerManager {

    interface ProjectCheckerManagerCallback {
        fun onCheckResult(checkResultModel: CheckResultModel)

        fun onRecoverResult(recoverResultModel: RecoverResultModel)
    }

    /**
     * @param needDeleteScans scans that cannot be used, by scan id
     * @param selfCheckResults ProjectChecker's result of every scan, by scan id
     * @param pointCloudCheckResults / algorithmCheckResults results of the point cloud and
     * algorithm checks, by scan id (null: not checked)
     */
    data class CheckResultModel(
        val projectCanUse: Boolean,
        val projectNeedRecover: Boolean,
        val needDeleteScans: Map<String, ScanCheckResultModel>,
        val selfCheckResults: Map<String, ScanCheckResultModel>? = null,
        val pointCloudCheckResults: Map<String, ScanCheckResultModel>? = null,
        val algorithmCheckResults: Map<String, ScanCheckResultModel>? = null
    )

    data class RecoverResultModel(val results: Map<String, ScanRecoverResultModel>) {
        fun isAllSuccess(): Boolean = results.values.all { it.success }
    }

    private val checker = ProjectChecker()
    private var callback: ProjectCheckerManagerCallback? = null
    private var onDone: (() -> Unit)? = null
    private var lastCheckResult: CheckResultModel? = null
    private var lastCheckProjectId: String? = null

    fun setCallback(callback: ProjectCheckerManagerCallback?) {
        this.callback = callback
    }

    /**
     * Called on the main thread after each check or recovery has been reported.
     */
    fun setCallback(onDone: () -> Unit) {
        this.onDone = onDone
    }

    fun checkProject(localProjectId: String) {
        runOnBackground {
            val result = check(localProjectId)
            lastCheckResult = result
            lastCheckProjectId = localProjectId
            RsLog.logDefault("ProjectCheckerManager checkProject $localProjectId canUse = ${result.projectCanUse} needRecover = ${result.projectNeedRecover} needDelete = ${result.needDeleteScans.keys}")
            runOnMainThread {
                callback?.onCheckResult(result)
                onDone?.invoke()
            }
        }
    }

    fun recoverProject(localProjectId: String) {
        runOnBackground {
            val cached = lastCheckResult?.takeIf { lastCheckProjectId == localProjectId }
            lastCheckResult = null
            val toRecover = (cached ?: check(localProjectId)).selfCheckResults.orEmpty()
                .filterValues { it.checkResult.needsRecover() }
            val results = toRecover.mapValues { (scanId, _) ->
                val recheck = checker.checkScan(localProjectId, scanId)
                ScanRecoverResultModel(
                    success = recheck.checkResult == ScanCheckResult.NoProblem,
                    checkResult = recheck,
                    errorCode = recheck.errorCode,
                    errorMsg = recheck.errorMsg,
                    extraInfo = recheck.extraInfo
                )
            }
            val result = RecoverResultModel(results)
            RsLog.logDefault("ProjectCheckerManager recoverProject $localProjectId allSuccess = ${result.isAllSuccess()}")
            runOnMainThread {
                callback?.onRecoverResult(result)
                onDone?.invoke()
            }
        }
    }

    private fun check(localProjectId: String): CheckResultModel {
        val project = ProjectDataManager.getProjectModel(localProjectId)
            ?: return CheckResultModel(projectCanUse = false, projectNeedRecover = false, needDeleteScans = emptyMap())
        val selfCheckResults = LinkedHashMap<String, ScanCheckResultModel>()
        project.scanModels.forEach {
            selfCheckResults[it.scanId] = checker.checkScan(localProjectId, it.scanId)
        }
        val projectCanUse = selfCheckResults.values.none { it.checkResult == ScanCheckResult.ProjectNotAvaiable }
        return CheckResultModel(
            projectCanUse = projectCanUse,
            projectNeedRecover = selfCheckResults.values.any { it.checkResult.needsRecover() },
            needDeleteScans = selfCheckResults.filterValues { it.checkResult == ScanCheckResult.NeedDeleteScan },
            selfCheckResults = selfCheckResults
        )
    }

    private fun ScanCheckResult.needsRecover() =
        this == ScanCheckResult.ModuleCanBeFix || this == ScanCheckResult.ModuleNeedRerunAlgorithm
}
