/*
 * Runs one incremental panorama alignment for a scan and reports the outcome through the module
 * callback. It first hands a Started reply to postWrapped. It then checks the project ID and
 * ensures the module holds an IncrementalAlign for the request's floor, and resolves the input
 * files for the device type. Phone and pan captures use a low-resolution pano and mask. OSC camera
 * captures first get resized and clipped copies and are aligned from the original image. The
 * aligner's result decides whether a Success reply, carrying the transform matrix and the scans
 * whose point clouds were regenerated, or a Failed reply with code 400007 is posted.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignRequest
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.algorithm.base.processfunction.IncrementalAlign
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.basicability.PointcloudUtil.PointCloudUtil
import com.lansaren.infrastructure.cppinterface.AlignResultWrapper
import java.io.File

/**
 * AlignPanorama
 *
 * @description 全景图拼接对齐
 */
internal class AlignPanoramaAction(
    private val request: PanoramaAlignRequest,
    private val module: AlgorithmBaseModule,
    private val moduleCallback: ModuleCallback?
) : Function0<Unit> {

    /**
     * Every early return below happens after the Started reply has already been handed to
     * postWrapped, so the callback sees Started before any error that alignPanoramaError reports.
     */
    override fun invoke(): Unit {
        // 返回算法开始事件
        postWrapped {
            moduleCallback?.onReply(null,
                PanoramaAlignResult(
                    algorithmState = AlgorithmState.Started,
                    projectId = request.projectId,
                    scanId = request.scanId,
                    floorLevel = request.floor
                )
            )
        }

        // An empty project ID stops the run with code 400004 before any aligner is created or
        // replaced.
        if (request.projectId.isEmpty()) {
            module.alignPanoramaError(
                request = request,
                callback = moduleCallback,
                code = 400004,
                message = "项目ID为空"
            )
            return
        } else {
            // The aligner on the module is shared across calls and reused while its sessionId
            // equals the request's floor. A request for a different floor releases the old aligner
            // before building a new one, so earlier incremental state for that floor is dropped.
            if (module.incrementalAlign == null) {
                // 全景拼接
                module.incrementalAlign = IncrementalAlign(request.projectId, request.floor)
            } else if (module.incrementalAlign?.sessionId != request.floor) {
                module.incrementalAlign?.releaseAligner()
                module.incrementalAlign = IncrementalAlign(request.projectId, request.floor)
            }
        }
        // This image is required for every device type, even phone and pan, which align from a
        // different file. A null or missing image fails with code 400006.
        val panoImage = ProjectFileManager.getPanoImage(
            projectId = request.projectId,
            scanId = request.scanId,
            deviceType = request.deviceType
        )
        if (panoImage == null || !panoImage.exists()) {
            module.alignPanoramaError(
                request = request,
                callback = moduleCallback,
                code = 400006,
                message = "pano 文件为空或者不存在"
            )
            return
        }

        // 上一步预测的深度和置信度图
        val dir = ProjectFileManager.getPredict10MDir(
            projectId = request.projectId,
            scanId = request.scanId
        )
        // Depth and confidence maps are optional inputs. Below, each is passed as its absolute
        // path only if the file exists, and otherwise as an empty string.
        val depth = File(dir, "depth.png")
        val confidence = File(dir, "confidence.png")

        // The default result is unsuccessful, so when incrementalAlign returns null (the ?: keeps
        // this value) the run ends in the Failed reply.
        var alignResult: AlignResultWrapper = AlignResultWrapper().also {
            it.isSuccess = false
        }
        if (request.deviceType == DeviceType.PHONE || request.deviceType == DeviceType.PAN) {
            // The low-resolution pano is preferred. The full pano is used only when the
            // low-resolution lookup returns a file that does not exist. A null from that lookup
            // skips the fallback and leads to the error below.
            var panoFile = ProjectFileManager.getLowCyclopsPanoFile(
                projectId = request.projectId,
                scanId = request.scanId
            )
            if (panoFile != null && !panoFile.exists()) {
                panoFile =
                    ProjectFileManager.getCyclopsPanoFile(request.projectId, request.scanId)
            }
            if (panoFile == null) {
                module.alignPanoramaError(
                    request = request,
                    callback = moduleCallback,
                    code = 400006,
                    message = "panorama 文件为空"
                )
                return
            }

            // The mask follows the same rule as the pano: fall back to the full mask only when the
            // low-resolution one is non-null but absent, and fail with 400006 when it is null.
            var maskFile = ProjectFileManager.getLowCyclopsPanoMaskFile(
                projectId = request.projectId,
                scanId = request.scanId
            )
            if (maskFile != null && !maskFile.exists()) {
                maskFile = ProjectFileManager.getCyclopsPanoMaskFile(
                    projectId = request.projectId,
                    scanId = request.scanId
                )
            }
            if (maskFile == null) {
                module.alignPanoramaError(
                    request = request,
                    callback = moduleCallback,
                    code = 400006,
                    message = "mask 文件为空"
                )
                return
            }
            // Start and end times are logged around the alignment call so its duration appears in
            // the default log.
            val start = System.currentTimeMillis()
            RsLog.logDefault("alignPanorama 项目${request.projectId}开始每次全景拼接$start")
            alignResult = module.incrementalAlign?.incrementalAlign(
                request.scanId,
                panoFile.absolutePath,
                maskFile.absolutePath,
                if (depth.exists()) depth.absolutePath else "",
                if (confidence.exists()) confidence.absolutePath else "",
                request.projectId,
                request.floor.toInt()
            ) ?: alignResult
            val end = System.currentTimeMillis()
            RsLog.logDefault("alignPanorama 项目${request.projectId}每次全景拼接时长${end - start}")
        } else if (request.deviceType == DeviceType.OSCCAMERA) {
            // The scan directory must exist here: !! throws if the lookup returns null, and that
            // call is outside the try below.
            val scanDir = ProjectFileManager.getScanDir(request.projectId, request.scanId)!!
            val hdp = File(scanDir, "pano.jpg")
            // 裁剪后的pano
            val clp = File(scanDir, "pano_clip.jpg")
            // 预览的pano
            val pre = File(scanDir, "pano_preview.jpg")
            if (panoImage.exists()) {
                try {
                    // The order matters. pano.jpg is written at 640x320 first because clip reads
                    // that file to produce pano_clip.jpg. The 1280x640 preview is resized
                    // separately from the source image.
                    hdp.createNewFile()
                    PointCloudUtil.resize(panoImage.absolutePath, hdp.absolutePath, 640, 320)
                    PointCloudUtil.resize(panoImage.absolutePath, pre.absolutePath, 1280, 640)
                    PointCloudUtil.clip(hdp.absolutePath, clp.absolutePath)
                } catch (e: Exception) {
                    // Any exception from the resize or clip steps ends the run with code -10000
                    // and the exception's message, and no alignment is attempted.
                    module.alignPanoramaError(
                        request = request,
                        callback = moduleCallback,
                        code = -10000,
                        message = e.message.toString()
                    )
                    return
                }
            }
            // OSC camera input is aligned from the original pano image with an empty mask path,
            // not from the resized copies made above.
            alignResult = module.incrementalAlign?.incrementalAlign(
                request.scanId,
                panoImage.absolutePath,
                "",
                if (depth.exists()) depth.absolutePath else "",
                if (confidence.exists()) confidence.absolutePath else "",
                request.projectId,
                request.floor.toInt()
            ) ?: alignResult

        } else {
            // Device types other than PHONE, PAN and OSCCAMERA fail with code 400001 and no
            // alignment is attempted.
            module.alignPanoramaError(
                request = request,
                callback = moduleCallback,
                code = 400001,
                message = "对齐算法不支持的拍摄类型"
            )
            return
        }
        RsLog.logAlgorithm("对齐结果 ${alignResult.isSuccess}")
        if (alignResult.isSuccess) {
            // The point clouds are regenerated for the scans the aligner reports under
            // depthFusionOutputScans before the reply is posted. Its return value becomes
            // needRefreshPlyScans so the receiver knows which scans changed.
            val needRefreshPlyScans = module.regeneratePlyForDepthFusion(
                alignResult.depthFusionOutputScans,
                request.projectId,
                request.deviceType
            )
            // These values are read from the aligner that produced this result, because another
            // request for a different floor replaces module.incrementalAlign. Missing values
            // become null for the matrix and empty strings for the flag and paired scan.
            val matrix = module.incrementalAlign?.getTransformMatrix(request.scanId)
            val workerFlag = module.incrementalAlign?.workflag ?: ""
            val referredScanId = module.incrementalAlign?.bestPairScanId ?: ""
            // matrix, workflag and bestPairScanId are all captured above, before the block is
            // posted.
            postWrapped {
                moduleCallback?.onReply(null,
                    PanoramaAlignResult(
                        algorithmState = AlgorithmState.Success,
                        projectId = request.projectId,
                        scanId = request.scanId,
                        floorLevel = request.floor,
                        matrix = matrix,
                        workerFlag = workerFlag,
                        referredScanId = referredScanId,
                        needRefreshPlyScans = needRefreshPlyScans
                    )
                )
            }
        } else {
            // An unsuccessful alignment, including the case of no aligner, reports Failed with the
            // fixed code 400007 and no matrix.
            postWrapped {
                moduleCallback?.onReply(null,
                    PanoramaAlignResult(
                        algorithmState = AlgorithmState.Failed,
                        projectId = request.projectId,
                        scanId = request.scanId,
                        floorLevel = request.floor,
                        rsException = RsException(
                            code = 400007,
                            msg = "全景图对齐失败"
                        )
                    )
                )
            }
        }
    }
}
