/*
 * Ties RTK position capture to the shoot lifecycle. Shoot results from both the device model and
 * the shoot view model go to one handler. When RTK is enabled it starts collection on a start or
 * shooting stage, and stops it on a finishing, failed or canceled stage. Start stores the scan id,
 * shoot mode and device id in fields that the stop path and both file writers read later, so start
 * must run before any write. On a successful finish the best record is saved on the scan and every
 * record is written as JSON in the background, while generatePartitionFile writes the same summary
 * for one partition on request.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.runInBackground
import com.lansaren.android.runOnUiThread
import com.lansaren.android.base.Float3
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.ToastUtil

import java.io.File

/**
 * Holds per-shoot RTK state between a start and a stop event, and reaches its collaborator models
 * through lazy handles resolved in the module scope.
 */
class GaloisRtkShootVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    private val logTag = "GaloisRtkShootVModel"

    private val projectDataModelLazy = rsViewModels<ProjectDataModel>()
    private val deviceModelLazy = rsViewModels<GaloisDeviceModel>()
    private val rtkDataManageModelLazy = rsViewModels<RtkDataManageModel>()
    private val shootVModelLazy = rsViewModels<GaloisShootVModel>()
    private val shootSettingModelLazy = rsViewModels<GaloisShootSettingModel>()

    /** Currently executing scanId. */
    private var currentScanId: String? = null

    /** Shoot mode value, -1 until monitoring starts. */
    private var shootMode: Int = -1

    /** Device ID. */
    private var deviceId: String = ""

    /**
     * Guards both transitions: start runs only while this is false and stop only while it is true.
     * The same stage delivered by both observers, or repeated SHOOTING updates, therefore start or
     * stop collection just once.
     */
    private var isCurrentlyShooting: Boolean = false

    private val deviceModel get() = deviceModelLazy.value

    private val shootSettingModel get() = shootSettingModelLazy.value

    private val shootVModel get() = shootVModelLazy.value

    private val projectDataModel get() = projectDataModelLazy.value

    private val rtkDataManageModel get() = rtkDataManageModelLazy.value

    fun logInit() {
        RsLog.info("$logTag init")
    }

    /**
     * Both sources are observed with observeForever, which binds to no lifecycle owner, so every
     * result from either source reaches the shared handler.
     */
    override fun onViewModelAvailable() {
        super.onViewModelAvailable()

        // Observe shoot stage changes directly from device model.
        deviceModel.shootResult().observeForever { shootResult ->
            handleShootResultChange(shootResult)
        }

        // Observe shoot stage changes from shoot view model.
        shootVModel.shootResult().observeForever { shootResult ->
            handleShootResultChange(shootResult)
        }
    }

    /**
     * Handle shoot result change and trigger RTK monitoring.
     */
    private fun handleShootResultChange(shootResult: ShootResult?) {
        // A null result, such as a live data value not yet set, is ignored.
        shootResult ?: return

        // RTK enablement is read from the current project config on every event; when it is off,
        // the handler returns before either transition.
        val isRtkEnable = shootSettingModel.isRtkEnabled(projectDataModel.projectConfig())
        RsLog.info("$logTag handleShootResultChange: stage=${shootResult.stage}, scanId=${shootResult.scanId}, isCurrentlyShooting=$isCurrentlyShooting ,isRtkEnable = $isRtkEnable")

        if (!isRtkEnable) return

        when (shootResult.stage) {
            // Start RTK monitoring when shooting starts.
            ShootResult.Stage.STARTED,
            ShootResult.Stage.SHOOTING -> {
                if (!isCurrentlyShooting) {
                    startRtkMonitoring(shootResult.scanId)
                }
            }

            // Stop RTK monitoring when shooting stops.
            ShootResult.Stage.DONE,
            ShootResult.Stage.SHOOTING_DONE,
            ShootResult.Stage.SHOOTING_FINISH,
            ShootResult.Stage.FAILED,
            ShootResult.Stage.CANCELED -> {
                if (isCurrentlyShooting) {
                    stopRtkMonitoring(shootResult.stage.name)
                }
            }

            else -> RsLog.info("$logTag Shoot stage ${shootResult.stage} - no RTK action needed")
        }
    }

    /**
     * Start RTK data monitoring.
     *
     * @param scanId Scan ID.
     */
    private fun startRtkMonitoring(scanId: String) {
        // Without a project id nothing is started and isCurrentlyShooting stays false, so the next
        // STARTED or SHOOTING event tries again.
        val projectId = projectDataModel.projectLiveData().value?.projectId

        if (projectId.isNullOrEmpty()) {
            RsLog.info("$logTag Cannot start RTK monitoring: projectId is null or empty")
            return
        }

        isCurrentlyShooting = true
        currentScanId = scanId

        // shootMode and deviceId are captured here and reused by both file writers, so files
        // written later still carry the values from the start of the shoot.
        shootMode = projectDataModel.shootModeType().value

        deviceId = deviceModel.connectStatus().value?.shootDeviceInfo?.deviceId ?: ""

        RsLog.info("$logTag Starting RTK data monitoring for projectId=$projectId, scanId=$scanId")

        rtkDataManageModel.startCollecting(
            projectId,
            scanId,
            shootMode,
            deviceId
        )
    }

    /**
     * Stop RTK data monitoring.
     *
     * @param reason Stop reason.
     */
    private fun stopRtkMonitoring(reason: String) {
        // A second guard, so a direct call while nothing is running only logs and returns.
        if (!isCurrentlyShooting) {
            RsLog.info("$logTag RTK monitoring already stopped")
            return
        }

        isCurrentlyShooting = false
        val scanId = currentScanId

        RsLog.info("$logTag Stopping RTK data monitoring for scanId=$scanId, reason=$reason")

        // Collection is stopped first, so the count, the best record and the file written later
        // all read the same finished set of records.
        rtkDataManageModel.stopCollecting()

        val recordCount = rtkDataManageModel.recordCount()
        val bestRecord = rtkDataManageModel.bestRecord()
        // When there is no best record, the fix type is logged and checked as 0.
        val fixType = bestRecord?.rtk_data?.fix_type ?: 0

        RsLog.info("$logTag RTK data collection completed: scanId=$scanId, recordCount=$recordCount, bestFixType=$fixType")

        // Only DONE, SHOOTING_DONE and SHOOTING_FINISH save data; FAILED and CANCELED go to the
        // else branch, and a null scanId also skips saving. The reason is compared by enum name,
        // so it must be the stage name passed in by handleShootResultChange.
        if ((reason == ShootResult.Stage.DONE.name || reason == ShootResult.Stage.SHOOTING_DONE.name ||
                    reason == ShootResult.Stage.SHOOTING_FINISH.name) &&
            scanId != null
        ) {

            // Store the best record's fix type and position for this scan.
            if (bestRecord != null) {
                projectDataModel.projectLiveData()
                // The Float3 holds longitude, latitude and altitude in that order, each converted
                // to Float from the record's RTK data.
                projectDataModel.updateScanRtkInfo(scanId,
                    bestRecord.rtk_data.fix_type,
                    Float3(
                        bestRecord.rtk_data.longitude.toFloat(),
                        bestRecord.rtk_data.latitude.toFloat(),
                        bestRecord.rtk_data.altitude.toFloat()
                    ))
            }
            if (isFixTypeAcceptable(fixType)) {
                // The toast is posted through runOnUiThread, so it is shown on the main thread
                // whichever thread delivered the stage.
                runOnUiThread {
                    ToastUtil.show(RsBase.context.getString(R.string.rs_text_title_rtk_error))
                }
            }
            // The file write is started after the best record has been stored and runs
            // asynchronously, so this method returns before the file exists.
            writeRtkDataToFile(scanId)

        } else {
            RsLog.info("$logTag RTK data not saved due to shoot result: $reason")
        }
    }

    /**
     * Returns true only for fix type 0 or 3, so a missing best record, counted as 0 above, also
     * returns true.
     */
    private fun isFixTypeAcceptable(fixType: Int): Boolean {
        return fixType == 0 ||
                fixType == 3
    }

    /**
     * Writes a summary for one partition from the records the RTK data model holds at the time of
     * the call. Returns false when there is no project id, no records, or the write fails. Unlike
     * the stop path, it runs on the caller's thread.
     */
    fun generatePartitionFile(scanId: String, partition: Int): Boolean {

        val projectId = projectDataModel.projectLiveData().value?.projectId
        if (projectId.isNullOrEmpty()) {
            RsLog.info("$logTag Cannot generate partition RTK file: projectId is null or empty")
            return false
        }
        val allRecords = rtkDataManageModel.allRecords()
        if (allRecords.isEmpty()) {
            RsLog.info("$logTag No RTK data collected for partition $partition, scanId=$scanId")
            return false
        }
        RsLog.info("$logTag Generating RTK partition file - scanId=$scanId, partition=$partition, records=${allRecords.size}")
        return writeRtkPartitionFile(projectId, scanId, partition, allRecords)
    }

    /**
     * Write RTK partition file to disk (Rtk_{partition}.json).
     * Uses full RtkDataSummary format (same as all-session summary).
     */
    private fun writeRtkPartitionFile(
        projectId: String,
        scanId: String,
        partition: Int,
        records: List<RtkDataManageModel.RtkDataRecord>
    ): Boolean {
        // Any exception from creating the directory, serializing or writing is caught and turned
        // into false; the early return inside the try leaves the function directly with false.
        return try {
            val scanDir = ProjectFileManager.createScanDir(
                projectId,
                scanId
            )
            if (scanDir == null) {
                RsLog.info("$logTag Cannot create scan dir for scanId=$scanId")
                return false
            }
            // For partition 2 the file is Rtk_2.json inside the scan directory, so each partition
            // gets its own file next to the others.
            val file = File(scanDir, "Rtk_${partition}.json")
            // Arguments are given in the same order and with the same fixed list and zero literal
            // as the full-session summary, so both files share one shape; only each record's
            // rtk_data is kept.
            val partitionSummary = RtkDataManageModel.RtkDataSummary(
                projectId,
                scanId,
                shootMode,
                deviceId,
                listOf(0.0, -0.2055, 0.0),
                0,
                records.map { it.rtk_data }
            )
            FileUtils.writeFile(com.lansaren.android.utils.JsonUtil.toJson(partitionSummary), file.absolutePath)
            RsLog.info("$logTag RTK partition file written: ${file.absolutePath}, partition=$partition, records=${records.size}")
            true
        } catch (e: Exception) {
            RsLog.info("$logTag Failed to write RTK partition file: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * Write RTK data to file.
     * @param scanId Scan ID
     */
    private fun writeRtkDataToFile(scanId: String) {
        // All file work runs off the calling thread, and the project id is read again inside the
        // task, so it reflects the project at the time the task runs.
        runInBackground {
            try {
                val projectId = projectDataModel.projectLiveData().value?.projectId
                if (projectId.isNullOrEmpty()) {
                    RsLog.info("$logTag Cannot write RTK data: projectId is null or empty")
                    return@runInBackground
                }

                // Create RTK data file
                val rtkDataFile = ProjectFileManager.createRtkDataFile(
                    projectId,
                    scanId
                )

                if (rtkDataFile == null) {
                    RsLog.info("$logTag Cannot create RTK data file for scanId=$scanId")
                    return@runInBackground
                }

                // Write RTK data with summary information
                val records = rtkDataManageModel.allRecords()
                // The scan id inside the summary comes from currentScanId when the task runs, with
                // an empty string if it is null, while the file location comes from the scanId
                // argument.
                val summary = RtkDataManageModel.RtkDataSummary(
                    projectId,
                    currentScanId ?: "",
                    shootMode,
                    deviceId,
                    listOf(0.0, -0.2055, 0.0),
                    0,
                    records.map { it.rtk_data }
                )

                FileUtils.writeFile(JsonUtil.toJson(summary), rtkDataFile.absolutePath)
                RsLog.info("$logTag RTK data successfully written to ${rtkDataFile.absolutePath}, records count: ${records.size}")
            } catch (e: Exception) {
                // Failures are only logged; nothing reports the result back to the stop path.
                RsLog.info("$logTag Failed to write RTK data to file: ${e.message}")
            }
        }
    }

}
