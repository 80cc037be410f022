/*
 * Handles one Galois P4 callback on a GaloisDeviceModel, given an optional shoot result, an
 * optional connect result and an error. A shoot result is either held back while
 * accessShootResultPaused is true or passed straight to handleShootResultP4. InsertData, CanFetch
 * and NoticeInitAndPipeline work is queued on singleThreadExecutor, so those tasks run one at a
 * time in the order they are submitted. The two dig cases build a JSON report and call
 * digVModel.dig on the calling thread.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.GaloisConnectResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleException
import com.lansaren.android.postWrapped
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ExecutorService

fun GaloisDeviceModel.shootP4Step(
    shootResult: ShootResult?,
    connectResult: GaloisConnectResult?,
    e: ModuleException?,
    singleThreadExecutor: ExecutorService,
    projectId: String,
    floorIndex: String,
    serverProjectId: String,
) {
    // 伽罗华P4特殊修改
    val accessShootResultPaused = this.accessShootResultPaused
    // The flag is read once into a local, so the two checks below always agree and at most one of
    // them acts on shootResult in a single call.
    if (accessShootResultPaused) {
        if (shootResult != null) {
            RsLog.logDefault("伽罗化P4, 暂时挂起拍摄状态通知 $shootResult")
            // The result and its error are passed together as one Pair, so the error stays
            // attached to the result it came with.
            this.accessHoldShootResultMutable.q(Pair(shootResult, e))
        }
    }

    // A null shootResult is ignored in both branches; only connectResult is processed then.
    if (!accessShootResultPaused) {
        if (shootResult != null) {
            handleShootResultP4(shootResult = shootResult, e = e)
        }
    }

    if (connectResult != null) {
        when (connectResult) {
            is GaloisConnectResult.InsertData -> {
                // Queued rather than run inline, so it runs after any earlier task submitted to
                // the same executor.
                singleThreadExecutor.submit {
                    handleInsertData(connectResult)
                }
            }
            is GaloisConnectResult.CanFetch -> {
                singleThreadExecutor.submit {
                    // finalStage takes the value of the try block's last expression, or FAILED
                    // from the catch; either way it is reported at the end.
                    val finalStage = try {
                    RsLog.logAlgorithm("initAndPipeline CanFetch start ")
                    // A null or empty path skips the whole generation block below; the report and
                    // sync calls after it still run, and the stage becomes FAILED.
                    val plyPath = fetchOptionalString()
                    RsLog.logAlgorithm("initAndPipeline CanFetch end Path=$plyPath")
                    if (!plyPath.isNullOrEmpty()) {
                        val pcdFile = File(plyPath)
                        // The fetched file is renamed within its own parent directory to the fixed
                        // name preview_point_cloud.ply.
                        pcdFile.renameTo(File(pcdFile.parentFile, "preview_point_cloud.ply"))
                        val plyDeviceType = DeviceType.GALOIS
                        val plyDeviceName = CaptureGlobal.getDeviceName(plyDeviceType)
                        // If no version is recorded for the Galois device, the literal "0.05" is
                        // passed to ply generation.
                        val plyDeviceVersion =
                            CaptureGlobal.getDeviceVersion(plyDeviceType)
                                ?: "0.05"

                        // 0. 通知 ply 生成开始
                        accessAlgorithmModel.postGeneratePlyResult(
                            GeneratePlyResult(
                                AlgorithmState.Started,
                                projectId,
                                this@shootP4Step.scanId
                            )
                        )
                        // 1. 执行 ply 生成操作
                        val generatePlyResult = this@shootP4Step.accessAlgorithmModel.generatePlySync(
                            plyDeviceType,
                            offline_id = projectId,
                            connectResult.scanId,
                            plyDeviceName,
                            plyDeviceVersion
                        )
                        // 2. universal sdk状态置为 done
                        postWrapped {
                            // This SHOOTING_DONE report is posted midway, before the ply result is
                            // published and alignment runs; the final DONE or FAILED report comes
                            // from the second postWrapped. The Started event above carries the
                            // model's own scanId, while generation, this report and alignment use
                            // connectResult.scanId.
                            handleShootResultP4(
                                ShootResult(
                                    ShootResult.Stage.SHOOTING_DONE,
                                    scanId = connectResult.scanId,
                                    isGaloisP4 = true
                                ), e = null
                            )
                        }
                        // 3. 发布 ply 生成结果
                        accessAlgorithmModel.postGeneratePlyResult(generatePlyResult)
                        // 4. 执行拼接操作
                        accessAlgorithmModel.handleIncrementAlignResult(
                            this@shootP4Step.projectDataModel.projectId,
                            connectResult.scanId,
                            floorIndex,
                            pcdPath = this@shootP4Step.projectDataModel.pcdPath(
                                this@shootP4Step.projectDataModel.projectDir,
                                connectResult.scanId
                            )
                        )
                    }
                    // These run after the if whether or not a path was fetched; an exception from
                    // either one turns the stage into FAILED.
                    this@shootP4Step.reportAlignFinish()
                    this@shootP4Step.runSyncRequest()
                    // For example, an empty path yields FAILED, while a non-empty path whose steps
                    // all return normally yields DONE.
                    if (plyPath.isNullOrEmpty()) ShootResult.Stage.FAILED else ShootResult.Stage.DONE
                    } catch (ex: Exception) {
                        // Any exception from fetching, generation, alignment, reporting or syncing
                        // lands here, so the remaining steps are skipped.
                        RsLog.logAlgorithm("initAndPipeline CanFetch failed $ex")
                        ShootResult.Stage.FAILED
                    }
                    // The final stage is DONE only when a non-empty path was fetched and every step
                    // completed, otherwise FAILED. No error is passed in either case.
                    postWrapped {
                        // (伽罗华P4流程)无论是否成功 5. universal sdk状态置为 done/failed
                        handleShootResultP4(
                            ShootResult(
                                finalStage,
                                scanId = connectResult.scanId,
                                isGaloisP4 = true
                            ), null
                        )
                    }
                }
            }
            is GaloisConnectResult.NoticeInitAndPipeline -> {
                // The three connect fields go positionally to initAndPipeline together with
                // floorIndex. Its result is then forwarded through moduleServer.invokeAsync, and
                // both steps run on the executor thread.
                singleThreadExecutor.submit {
                    val json_part = connectResult.jsonPath
                    val model_part = connectResult.maskPath
                    val donut_scan_model_path = connectResult.maxIndex
                    val connectWithJson = initAndPipeline(
                        json_part,
                        model_part,
                        donut_scan_model_path,
                        floorIndex,
                    )
                    // Resolved by its fully qualified package-level name; the reply callback has
                    // an empty body, so nothing is done with the reply.
                    val galoisDeviceNoticeStatusP4 = com.ellario.android.viewmodel.galoisDeviceNoticeStatusP4
                    this@shootP4Step.moduleServer.invokeAsync(
                        galoisDeviceNoticeStatusP4.param.call(connectWithJson),
                        galoisDeviceNoticeStatusP4.reply.toCallback {
                        }
                    )
                }
            }

            is GaloisConnectResult.DigStartDownload -> {
                // Both dig cases run on the calling thread, not the executor. Here scanID comes
                // from the model's own scanId property, not from connectResult.
                val dig = JSONObject()
                dig.put("project_id", serverProjectId)
                dig.put("offline_id", projectId)
                dig.put("scanID", scanId)
                this@shootP4Step.digVModel.dig(
                    DigRequest(
                        type = "digStartDownload",
                        info = dig.toString(),
                        scene = "digStartDownload",
                    )
                )
            }

            is GaloisConnectResult.DigEachFileDownloadStatus -> {
                // Adds the per-file fields from connectResult to the same three base keys;
                // org.json leaves out any key whose value is null.
                val dig = JSONObject()
                dig.put("project_id", serverProjectId)
                dig.put("offline_id", projectId)
                dig.put("scanID", scanId)
                dig.put("extra_data", connectResult.rawJson)
                dig.put("status", connectResult.status)
                dig.put("duration", connectResult.duration)
                dig.put("error_detail", connectResult.error)

                this@shootP4Step.digVModel.dig(
                    DigRequest(
                        type = "digEachFileDownloadStatus",
                        info = dig.toString(),
                        scene = "digEachFileDownloadStatus",
                    )
                )
            }
        }
    }
}
