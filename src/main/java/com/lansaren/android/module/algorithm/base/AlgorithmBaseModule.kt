/*
 * Runs the image algorithms of the scanning pipeline as one module. These are panorama stitching
 * and quality checks, on-device depth estimation, incremental alignment of scans within a floor,
 * manual matrix updates, PLY point-cloud generation, and download of server-side depth results.
 * Many asynchronous methods reply Started first, do their work inside runLoggedSafely and post the
 * final result through postWrapped; the Sync variants return the result to the caller instead. One
 * IncrementalAlign held in incrementalAlign is shared by the alignment, matrix update, pairing and
 * delete calls. It is kept while its sessionId matches the requested floor, and otherwise it is
 * released and rebuilt. Successful alignments and matrix updates pass their fused depth outputs to
 * regeneratePlyForDepthFusion, which rewrites each affected scan's depth filter file and rebuilds
 * its fusion PLY through generateLocal10MPlySync.
 */
package com.lansaren.android.module.algorithm.base

import androidx.annotation.Keep
import com.basicability.nativelib.localdepth.DLocal
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.algorithm.base.processfunction.IncrementalAlign
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.algorithm.DownloadPanoDepthResult
import com.lansaren.android.algorithm.DownloadServerPanoDepthRequest
import com.lansaren.android.algorithm.Fish2PanoRequest
import com.lansaren.android.algorithm.Fish2PanoResult
import com.lansaren.android.algorithm.GenerateGaussianRequest
import com.lansaren.android.algorithm.GenerateGaussianResult
import com.lansaren.android.algorithm.GeneratePanoramaRequest
import com.lansaren.android.algorithm.GeneratePanoramaResult
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.algorithm.GetPairRequest
import com.lansaren.android.algorithm.GetPairResult
import com.lansaren.android.algorithm.GimbalOperationStatus
import com.lansaren.android.algorithm.PanoramaAlignRequest
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.algorithm.PanoramaQualityCheckResult
import com.lansaren.android.algorithm.PlyMode
import com.lansaren.android.algorithm.PollingServerPanoDepthUrlRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixResult
import com.lansaren.android.algorithm.UpdateMatrixRequest
import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.utils.download.Downloader
import com.lansaren.basicability.PointcloudUtil.PointCloudUtil
import com.lansaren.infrastructure.cppinterface.AlignResultWrapper
import com.lansaren.infrastructure.cppinterface.AlignerWrapper
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper
import com.lansaren.infrastructure.cppinterface.StdVectorDepthFusionOutputScan
import com.lansaren.infrastructure.panorama.Panorama
import com.lansaren.infrastructure.panorama.PanoramaCreator
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * The native-backed objects are created on demand and kept in fields, so later calls reuse the
 * stitcher, the aligner session and the downloader instead of building new ones; onDestroy
 * releases only the aligner.
 */
@com.lansaren.android.module.annotation.Module(name = "AlgorithmBaseModule")
@Keep
class AlgorithmBaseModule : BaseModule {

    /**
     * Created on first use by createPanorama, fish2pano or gimbalAnomalyDetectionSync and then
     * reused by all three instead of rebuilt per call.
     */
    var panorama: Panorama? = null

    /**
     * Built together with the module and used only by checkFiles and clearFiles, apart from the
     * aligner held inside incrementalAlign.
     */
    private val mAlignerWrapper: AlignerWrapper = AlignerWrapper()

    /**
     * The aligner session for one project floor. Methods that need it compare sessionId with the
     * requested floor and, on a mismatch, call releaseAligner on the old one before creating a
     * replacement; alignPanorama replaces it even when the floor matches. Methods that only read
     * it, such as getPair, do nothing with it when it is null.
     */
    var incrementalAlign: IncrementalAlign? = null

    /**
     * Used only as the monitor object in generatePly, so calls to that method run one after
     * another; the 10M PLY methods do not take this lock.
     */
    var generatePlyLock = "generatePlyLock"

    companion object {
        /**
         * Loads the native library when the class is initialised, so it is in place before any
         * method of the module runs.
         */
        init {
            System.loadLibrary("basic_galois_ability")
        }
    }

    /**
     * Created on first access through DownloaderFactory and shared by downloadServerPanoDepth and
     * cancelDownloadServerPanoDepth, so cancelAll acts on the same instance that started the
     * preview and per-file downloads.
     */
    private val downloader: Downloader by lazy(DownloaderFactory)

    constructor(moduleScope: ModuleScope) : super(moduleScope) {

    }

    @Method(value = "generatePanorama")
    fun createPanorama(request: GeneratePanoramaRequest, callback: ModuleCallback?) {
        // This Started reply is sent directly on the calling thread, before runLoggedSafely; the
        // later Success or Failed reply is wrapped in postWrapped.
        callback?.onReply(null, GeneratePanoramaResult(AlgorithmState.Started, request.projectId, request.scanId))
        runLoggedSafely {
            // Opens a trace scope that the endScope call below closes once stitching returns, so
            // the traced span covers the native stitch and the two statistics log lines.
            RSTraceWrapper.sharedInstance().beginScope("全景图拼接","算法调用","")
            // Lazily creates the shared stitcher; fish2pano and gimbalAnomalyDetectionSync use the
            // same instance afterwards.
            if (null == panorama) {
                panorama = Panorama()
            }
            RsLog.logAlgorithm("createPanorama with request $request")
            // Returns an int status. Zero leads to the quality check, copy and point-cloud steps
            // below, and any other value is carried in the message of the Failed reply.
            val result = panorama!!.createPanorama(request.inputPath, request.outputPath, request.circleNumber, request.rotate, request.isUltraCamera)
            RsLog.logAlgorithm("全景拼接平均时长：${panorama!!.averageSuccessTime}")
            RsLog.logAlgorithm("全景拼接成功率：${panorama!!.successRate}")
            RSTraceWrapper.sharedInstance().endScope("全景图拼接","算法调用",1,"")
            if (result ==0) {
                // The score is multiplied by 90 for the reply, so a score of 0.5 is reported as
                // 45.0f.
                val pitch = panorama!!.score
                // The stitcher's gimbal status code is used as an index into this module's
                // GimbalOperationStatus values. A null panorama or a code outside that range falls
                // back to RIGHT; code 1, for example, maps to the second declared value.
                val gimbalStatus = panorama?.checkGimbalOperationStatus() ?: Panorama.GimbalOperationStatus.RIGHT
                val feedback: GimbalOperationStatus = GimbalOperationStatus.values().getOrNull(gimbalStatus.code)?: GimbalOperationStatus.RIGHT
                // These defaults stay OK, 0.0 and an empty string when checkPanoramaQuality
                // throws, because the catch below only logs the exception.
                var quality:PanoramaQualityCheckResult = PanoramaQualityCheckResult.OK
                var quality_value = 0.0
                var qualityResult = ""
                try {
                    val p: Triple<PanoramaQualityCheckResult, Double, String> = checkPanoramaQuality(request.inputPath)
                    quality = p.first
                    quality_value = p.second
                    qualityResult = p.third

                }catch (e: Exception){
                    e.printStackTrace()
                    RsLog.logFormatted("全景图质量检测遇到异常：e=${e}")
                }
                // A failed copy to panoImagePath ends the call with a Failed reply and code
                // 400006, so processMobilePhotoNew runs only after the copy has succeeded.
                try {
                    FileUtils.copyFile(File(request.outputPath),File(request.panoImagePath))
                }catch (e: Exception){
                    postWrapped { callback?.onReply(null,  GeneratePanoramaResult(AlgorithmState.Failed,  request.projectId,  request.scanId,
                            0f, exception = RsException(400006,"copy file failed"))) }
                    return@runLoggedSafely
                }
                // The scan directory is asserted non-null. A null throws inside runLoggedSafely
                // before any Success reply is posted.
                val scanDir = ProjectFileManager.getScanDir(request.projectId, request.scanId)!!
                PointCloudUtil.processMobilePhotoNew(
                        request.outputPath,
                        scanDir.absolutePath
                )
                // Carries the scaled pitch, the gimbal feedback and the quality triple;
                // qualityErrorOrientation is the yaw that checkPanoramaQuality derived, and
                // qualityCheckErrorJson is the raw file content.
                postWrapped { callback?.onReply(null,  GeneratePanoramaResult(
                        AlgorithmState.Success,  request.projectId,  request.scanId,
                        (pitch*90.0).toFloat(), exception = null, gimbalOperationState = feedback, qualityCheckResult = quality, qualityCheckErrorJson = qualityResult, qualityErrorOrientation = quality_value)) }
            } else {
                // A non-zero stitch status appears only in the message text of an RsException with
                // code -10000, and the pitch is reported as 0.
                postWrapped { callback?.onReply(null,  GeneratePanoramaResult(AlgorithmState.Failed,  request.projectId,  request.scanId,
                        0f, exception = RsException(-10000,"error code: $result")))}
            }
        }
    }

    /**
     * 根据quality.json检测全景质量
     */
    private fun checkPanoramaQuality(pano_path:String): Triple<PanoramaQualityCheckResult, Double, String> {
        // Looks for quality.json inside the stitch input directory. When the file is absent the
        // result is OK with orientation 0.0.
        val quality_json = File(pano_path, "quality.json")
        val qualityResult = FileUtils.readFileContent(quality_json)
        if (!quality_json.exists()) {
            return Triple(PanoramaQualityCheckResult.OK, 0.0, qualityResult)
        }
        val jo = JSONObject(qualityResult)
        // The three blocks are checked in this order, and the method returns on the first block
        // whose accept is false, so a failing lower block hides a failing upper one. key_err lines
        // up with key_str index by index.
        val key_str = listOf<String>("lower", "upper", "other")
        val key_err = listOf<PanoramaQualityCheckResult>(
                PanoramaQualityCheckResult.HorizentalMotorError,
                PanoramaQualityCheckResult.VerticalMotorError,
                PanoramaQualityCheckResult.OtherError)
        for (idx in key_str.indices) {
            val jMotor = jo.optJSONObject(key_str[idx])
            if (jMotor != null) {
                // getBoolean throws when a block has no accept field; createPanorama catches that
                // and keeps its OK defaults.
                val accept = jMotor.getBoolean("accept")
                if (!accept) {
                    // The yaw comes from the top-level orientation field rather than from the
                    // motor block, scaled by 360. Example: lower accepted, upper rejected and
                    // orientation 0.25 give VerticalMotorError, 90.0 and the raw JSON; a missing
                    // orientation gives 0.0.
                    val yaw = jo.optDouble("orientation", 0.0)*360.0
                    return Triple(key_err[idx], yaw, qualityResult)
                }
            }

        }
        return Triple(PanoramaQualityCheckResult.OK, 0.0, qualityResult)
    }

    // 4x4 矩阵转置，为空时返回单位矩阵
    private fun invertMatrix(matrix: FloatArray?): DoubleArray {
        // Output row r takes input entries r, r+4, r+8 and r+12, so output index 1 is input index
        // 4 and output index 4 is input index 1. A non-empty array needs at least 16 entries.
        if (matrix != null && matrix.isNotEmpty()) {
            return doubleArrayOf(
                    matrix[0].toDouble(), matrix[4].toDouble(), matrix[8].toDouble(), matrix[12].toDouble(),
                    matrix[1].toDouble(), matrix[5].toDouble(), matrix[9].toDouble(), matrix[13].toDouble(),
                    matrix[2].toDouble(), matrix[6].toDouble(), matrix[10].toDouble(), matrix[14].toDouble(),
                    matrix[3].toDouble(), matrix[7].toDouble(), matrix[11].toDouble(), matrix[15].toDouble())
        }
        // Ones at indices 0, 5, 10 and 15, zeros everywhere else.
        return doubleArrayOf(1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0)
    }

    /**
     * Resizes the scan panorama, sets up the local depth model when needed, and writes depth.png
     * and confidence.png into the 10M predict directory. No Started reply is sent, and each
     * outcome is posted as a single reply.
     */
    @Method(value = "depthEstimation")
    fun depthEstimation(request: DepthEstimationRequest, endCallback: ModuleCallback?) {
        runLoggedSafely {
            val panoImage = ProjectFileManager.getPanoImage(request.projectId, request.scanId, request.deviceType)
            // A missing panorama ends the call with 400006 before any file is written.
            if (null == panoImage || !panoImage.exists()) {

                postWrapped { endCallback?.onReply(null, DepthEstimationResult(AlgorithmState.Failed, request.projectId, request.scanId, RsException(400006, "全景图文件为空或者不存在"))) }
                return@runLoggedSafely
            }
            // Asserted non-null; a missing scan directory throws inside runLoggedSafely, and this
            // method posts no reply for it.
            val scanDir = ProjectFileManager.getScanDir(request.projectId, request.scanId)!!
            val resizePano = File(scanDir, "pano.jpg")
            // The resized 640x320 copy is written as scanDir/pano.jpg before the predict directory
            // is checked, so it can exist even when estimation is refused below.
            PanoramaCreator.resizePicture(panoImage.absolutePath, resizePano.absolutePath, 640, 320)
            val predictDir = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
            // File accepts a null parent, so these paths can be built before the predictDir null
            // check without throwing.
            val depthFile = File(predictDir, "depth.png")
            val confidenceFile = File(predictDir, "confidence.png")
            if (null == predictDir || !predictDir.exists()) {
                RsLog.logFormatted("graphicsprocessor产生数据为空")
                postWrapped {
                    endCallback?.onReply(null, DepthEstimationResult(AlgorithmState.Failed,
                            request.projectId, request.scanId, RsException(400006, "deep depth forecast failed")))
                }
                return@runLoggedSafely
            } else {
                // One-time model setup: the depthsmodel assets are copied into the incremental
                // source directory, and setUp runs if the copy reported success or the directory
                // already exists, so a failed copy over an existing model still gets set up.
                if (!DLocal.isSetUp()) {
                    val depthModelDir = File(ProjectFileManager.getIncrementalSourceDir().absolutePath, "depthsmodel")
                    val result = FileUtils.copyAssetsDir("depthsmodel", ProjectFileManager.getIncrementalSourceDir().absolutePath)
                    RsLog.logShoot("dlm source check : ${depthModelDir.exists()}")
                    if (result || depthModelDir.exists()) {

                        DLocal.setUp(ProjectFileManager.getIncrementalSourceDir().absolutePath + "/depthsmodel")
                    }
                }
                // Checked again because setUp above may not have taken effect; if it has not, the
                // reply is Failed with -10000.
                if (DLocal.isSetUp()) {
                    val estimateBegin = System.currentTimeMillis()
                    // Blocking native call on the 640x320 copy. Its boolean picks Success or
                    // Failed, and the elapsed milliseconds are logged either way.
                    val result = DLocal.estimateDepth(resizePano.absolutePath,depthFile.absolutePath,confidenceFile.absolutePath)
                    RsLog.logDefault("alignPanorama每次深度推测时长${System.currentTimeMillis()-estimateBegin}")
                    if (result) {
                        postWrapped {
                            endCallback?.onReply(null, DepthEstimationResult(AlgorithmState.Success, request.projectId, request.scanId))
                        }
                    } else {
                        postWrapped {
                            endCallback?.onReply(null, DepthEstimationResult(AlgorithmState.Failed,
                                    request.projectId, request.scanId,
                                    RsException(-10000, "isSetup=false")))
                        }
                    }
                    return@runLoggedSafely
                } else {
                    postWrapped {
                        endCallback?.onReply(null, DepthEstimationResult(AlgorithmState.Failed,
                                request.projectId, request.scanId,
                                RsException(-10000, "深度推测失败")))
                    }
                    return@runLoggedSafely
                }
            }
        }
    }

    /**
     * Runs the same steps as depthEstimation but returns the result on the calling thread, outside
     * runLoggedSafely, so any exception, including the failed non-null assertion on the scan
     * directory, reaches the caller.
     */
    @Method(value = "depthEstimationSync")
    fun depthEstimationSync(request: DepthEstimationRequest, endCallback: ModuleCallback?):DepthEstimationResult {
            val panoImage = ProjectFileManager.getPanoImage(request.projectId, request.scanId, request.deviceType)
            if (null == panoImage || !panoImage.exists()) {
                return DepthEstimationResult(AlgorithmState.Failed,
                        request.projectId, request.scanId,
                        RsException(400006, "pano 文件为null或者不存在")
                )
            }
            val scanDir = ProjectFileManager.getScanDir(request.projectId, request.scanId)!!
            val resizePano = File(scanDir, "pano.jpg")
            PanoramaCreator.resizePicture(panoImage.absolutePath, resizePano.absolutePath, 640, 320)
            val predictDir = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
            val depthFile = File(predictDir, "depth.png")
            val confidenceFile = File(predictDir, "confidence.png")
            if (null == predictDir || !predictDir.exists()) {
                return DepthEstimationResult(AlgorithmState.Failed,
                        request.projectId, request.scanId,
                        RsException(400006, "深度文件夹为空")
                )

            } else {

                // Uses the same DLocal.isSetUp state as depthEstimation, so whichever of the two
                // runs first performs the asset copy and setup.
                if (!DLocal.isSetUp()) {
                    val depthModelDir = File(ProjectFileManager.getIncrementalSourceDir().absolutePath, "depthsmodel")
                    val result = FileUtils.copyAssetsDir("depthsmodel", ProjectFileManager.getIncrementalSourceDir().absolutePath)
                    RsLog.logShoot("dlm source check : ${depthModelDir.exists()}")
                    if (result || depthModelDir.exists()) {
                        DLocal.setUp(ProjectFileManager.getIncrementalSourceDir().absolutePath + "/depthsmodel")
                    }
                }
                if(DLocal.isSetUp()) {
                    val estimateBegin = System.currentTimeMillis()
                    val result = DLocal.estimateDepth(resizePano.absolutePath,depthFile.absolutePath,confidenceFile.absolutePath)
                    RsLog.logDefault("alignPanorama每次深度推测时长${System.currentTimeMillis()-estimateBegin}")
                    if (result) {
                        return DepthEstimationResult(AlgorithmState.Success, request.projectId, request.scanId)
                    } else {
                        return DepthEstimationResult(AlgorithmState.Failed,
                                request.projectId, request.scanId,
                                RsException(-10000, "isSetup=false"))
                    }
                } else {
                    return DepthEstimationResult(AlgorithmState.Failed,
                            request.projectId, request.scanId,
                            RsException(-10000, "深度推测失败"))
                }
            }

    }


    /**
     * Converts the fisheye input into a panorama with the given config and mode. The boolean
     * result maps to Success or Failed, both replies carry the original request, and the Started
     * reply is sent directly before the work begins.
     */
    @Method(value = "fish2pano")
    fun fish2pano(request: Fish2PanoRequest, callback: ModuleCallback?) {
        callback?.onReply(null, Fish2PanoResult(AlgorithmState.Started, request))
        runLoggedSafely {
            if (null == panorama) {
                panorama = Panorama()
            }
            val result = panorama!!.fish2pano(request.fishFilePath, request.outPanoFilePath, request.configFilePath, request.mode)
            if (result) {
                postWrapped { callback?.onReply(null, Fish2PanoResult(AlgorithmState.Success, request)) }
            } else {
                postWrapped { callback?.onReply(null, Fish2PanoResult(AlgorithmState.Failed, request)) }
            }
        }
    }


    //*********************************************************************************************
    //*****                            增量建模关联                                               *****
    //*********************************************************************************************

    internal fun alignPanoramaError(request: PanoramaAlignRequest, callback: ModuleCallback?, code: Int, message: String) {
        // Keeps the request's project, scan and floor in the Failed reply and wraps the given code
        // and message in an RsException.
        postWrapped { callback?.onReply(null, PanoramaAlignResult(AlgorithmState.Failed, request.projectId, request.scanId, request.floor, rsException = RsException(code, message))) }
    }

    /**
     * Sends successList as it stands, so the caller learns which scans had already been applied
     * when the update stopped.
     */
    private fun updateMatrixError(request: UpdateMatrixRequest, successList: List<String>, callback: ModuleCallback?, code: Int, message: String) {
        postWrapped { callback?.onReply(null, UpdateMatrixResult(AlgorithmState.Failed, request.projectId, request.updateMatrix, successList, request.isFromRemote, request.save, RsException(code, message))) }
    }

    /**
     * Aligns a new scan into the current floor session and reuses the aligner when the floor
     * matches. It prefers the low-resolution panorama and mask and falls back to the full-size
     * ones. On success it rebuilds the fusion PLYs that changed and replies with the scan's
     * transform matrix.
     */
    @Method(value = "alignPanoramaPhone")
    fun alignPanoramaPhone(request: PanoramaAlignRequest, callback: ModuleCallback?) {
        runLoggedSafely {
            // Unlike createPanorama, the Started reply here is also posted, from inside
            // runLoggedSafely.
            postWrapped { callback?.onReply(null,PanoramaAlignResult(AlgorithmState.Started, request.projectId, request.scanId, request.floor)) }
            // Reuse rule: an existing aligner is kept only while its sessionId equals
            // request.floor. A different floor releases it and starts a new session for that
            // floor, so earlier scans of the old floor are no longer in the active aligner.
            if (incrementalAlign == null) {
                incrementalAlign = IncrementalAlign(request.projectId, request.floor)
            } else{
                if (incrementalAlign!!.sessionId != request.floor){
                    //回到其他楼层
                    incrementalAlign!!.releaseAligner()
                    incrementalAlign = IncrementalAlign(request.projectId, request.floor)
                }
            }

            val predictDir = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
            var depthFile = File(predictDir, "depth.png")
            var confidenceFile = File(predictDir, "confidence.png")

            // Starts as a failed result, so a null return from incrementalAlign still takes the
            // Failed path below.
            var alignResult = AlignResultWrapper()
            alignResult.setIsSuccess(false)

            var pano_file:File? = ProjectFileManager.getLowCyclopsPanoFile(request.projectId, request.scanId)
            // Falls back to the full-size file only when the low-resolution path is known but the
            // file is missing; a null low-resolution path is reported as an error without trying
            // the full-size file. The mask below follows the same rule.
            if(pano_file != null && !pano_file.exists()){
                pano_file = ProjectFileManager.getCyclopsPanoFile(request.projectId, request.scanId)
            }
            if (pano_file == null) {
                alignPanoramaError( request,  callback, 400006,"panorama 文件为空")
                return@runLoggedSafely
            }
            var pano_mask_file:File? = ProjectFileManager.getLowCyclopsPanoMaskFile(request.projectId, request.scanId)
            if(pano_mask_file != null && !pano_mask_file.exists()){
                pano_mask_file = ProjectFileManager.getCyclopsPanoMaskFile(request.projectId, request.scanId)
            }
            if(pano_mask_file == null)
            {
                alignPanoramaError( request,  callback, 400006,"mask 文件为空")
                return@runLoggedSafely
            }


            // Missing depth or confidence files are passed as empty strings rather than as paths
            // to absent files, while the floor is passed as an Int.
            val alignResultWrapper: AlignResultWrapper?= incrementalAlign?.incrementalAlign(request.scanId,
                    pano_file.absolutePath,
                    pano_mask_file.absolutePath,
                    if(depthFile.exists()) depthFile.absolutePath else "", if(confidenceFile.exists()) confidenceFile.absolutePath else "",
                    request.projectId, request.floor.toInt())
            if (null != alignResultWrapper) {
                alignResult = alignResultWrapper
            }
            if (!alignResult.getIsSuccess()) {
                postWrapped { callback?.onReply(null,PanoramaAlignResult(AlgorithmState.Failed, request.projectId, request.scanId, request.floor, rsException = RsException(400007,"新点位 align 失败"))) }
                return@runLoggedSafely
            }
            // Each scan whose depth changed through fusion gets its depth filter file replaced and
            // its fusion PLY rebuilt; the IDs that succeeded go back as needRefreshPlyScans.
            val scans = alignResult.getDepthFusionOutputScans()
            val needRefreshPlyScans: List<String> =
                    regeneratePlyForDepthFusion(scans, request.projectId, request.deviceType)
            // Read after the PLY rebuild from the aligner that just accepted the scan; a null
            // matrix is passed through to the reply as it is.
            val matrix: FloatArray? = incrementalAlign?.getTransformMatrix(request.scanId)
            postWrapped { callback?.onReply(null,PanoramaAlignResult(AlgorithmState.Success, request.projectId, request.scanId, request.floor, matrix, needRefreshPlyScans = needRefreshPlyScans)) }
        }
    }

    /**
     * Unlike alignPanoramaPhone, this method releases the current aligner and starts a new session
     * for the floor even when the floor matches. It uses only the full-size panorama and mask, and
     * passes the depth and confidence paths whether or not those files exist.
     */
    @Method(value = "alignPanorama")
    fun alignPanorama(request: PanoramaAlignRequest, callback: ModuleCallback?) {
        runLoggedSafely {
            postWrapped { callback?.onReply(null, PanoramaAlignResult(AlgorithmState.Started, request.projectId, request.scanId, request.floor)) }
            val predictDir = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
            val depthFile = File(predictDir,"depth.png")
            val confidenceFile = File(predictDir,"confidence.png")
            val panoFile = ProjectFileManager.getCyclopsPanoFile(request.projectId, request.scanId)
            if (panoFile == null) {
                alignPanoramaError(request, callback, 400006, "panorama 文件为空")
                return@runLoggedSafely
            }
            val maskFile = ProjectFileManager.getCyclopsPanoMaskFile(request.projectId, request.scanId)
            if (maskFile == null) {
                alignPanoramaError(request, callback, 400006, "mask 文件为空")
                return@runLoggedSafely
            }
            // The trace scope spans the aligner replacement and the alignment call, and it is
            // closed whether alignment returned success or failure.
            RSTraceWrapper.sharedInstance().beginScope("AlginPanorama", "算法调用", "")
            incrementalAlign?.releaseAligner()
            incrementalAlign = IncrementalAlign(request.projectId, request.floor)
            val alignResult: AlignResultWrapper? = incrementalAlign?.incrementalAlign(request.scanId,
                    panoFile.absolutePath, maskFile.absolutePath,
                    depthFile.absolutePath, confidenceFile.absolutePath, request.projectId, request.floor.toInt())
            RSTraceWrapper.sharedInstance().endScope("AlginPanorama", "算法调用", 0, "")
            // A null result and a result with isSuccess false both lead to a Failed reply that has
            // no exception attached.
            if (alignResult != null && alignResult.getIsSuccess()) {
                //重新生成fusion ply
                val needRefreshPlyScans: List<String> = regeneratePlyForDepthFusion(alignResult.getDepthFusionOutputScans(), request.projectId, request.deviceType)
                val matrix: FloatArray? = incrementalAlign?.getTransformMatrix(request.scanId)
                postWrapped { callback?.onReply(null, PanoramaAlignResult(AlgorithmState.Success, request.projectId, request.scanId, request.floor, matrix, needRefreshPlyScans = needRefreshPlyScans)) }
            } else {
                postWrapped { callback?.onReply(null, PanoramaAlignResult(AlgorithmState.Failed, request.projectId, request.scanId, request.floor)) }
            }
        }
    }

    /**
     * Applies caller-supplied transforms to each scan in updateMatrix through manualAlignScan. On
     * success it rebuilds the fusion PLYs that changed and replies with the applied scans and the
     * refreshed ones.
     */
    @Method("updateMatrix")
    fun forceUpdateMatrix(updateMatrixRequest: UpdateMatrixRequest, callback: ModuleCallback?){
        runLoggedSafely {
            // The lock is this module instance, which forceUpdateGroupMatrix and
            // forceUpdateMatrixSync also use, so those three do not change the aligner session at
            // the same time. The align, delete and pairing methods do not take this lock.
            synchronized(this@AlgorithmBaseModule) {
                val successIncrementalScanList = ArrayList<String>()
                postWrapped { callback?.onReply(null, UpdateMatrixResult(AlgorithmState.Started, updateMatrixRequest.projectId, updateMatrixRequest.updateMatrix, successIncrementalScanList, updateMatrixRequest.isFromRemote, updateMatrixRequest.save)) }
                val projectId = updateMatrixRequest.projectId
                // 第一次调用的时候，才初始化 incrementalAlign
                if (incrementalAlign == null) {
                    RsLog.logAlgorithm("第一次拍摄，创建判别器")
                    incrementalAlign = IncrementalAlign(projectId, updateMatrixRequest.floor)
                } else{
                    if (incrementalAlign!!.sessionId != updateMatrixRequest.floor) {
                        // 回到其他楼层
                        incrementalAlign!!.releaseAligner()
                        incrementalAlign = IncrementalAlign(projectId, updateMatrixRequest.floor)
                    }
                }
                val needRefreshPlyScanList = ArrayList<String>()

                // Scans are applied one by one, and the first missing file or failed insert stops
                // the loop. Inserts that already succeeded stay applied. Either failure reports
                // the scans done so far.
                for (scanId in updateMatrixRequest.updateMatrix.keys) {
                    RsLog.logAlgorithm("forceInsert $scanId")
                    val graphicsprocessor = ProjectFileManager.getPanoImage(projectId, scanId, updateMatrixRequest.deviceType)
                    // The mask is optional: a null mask path becomes an empty string in
                    // manualAlignScan, while a missing panorama or depth map stops the loop.
                    val pano_mask_file = ProjectFileManager.getLowCyclopsPanoMaskFile(projectId, scanId)
                    // 如果 全景图 不存在时，也判定为无效的申请
                    if (graphicsprocessor == null || !graphicsprocessor.exists()) {
                        updateMatrixError(updateMatrixRequest, successIncrementalScanList, callback, -10001, "点位全景图不存在")
                        return@runLoggedSafely
                    }
                    val depthDir = ProjectFileManager.getPredict10MDir(projectId, scanId)
                    val predictFile = ProjectFileManager.getPredectDir(projectId, scanId)
                    var depthMap = File(depthDir, "depth.png")
                    // Lookup order for both depth and confidence is the 10M predict directory
                    // first, then getPredectDir. Only the depth map must exist; a missing
                    // confidence file is still passed on as a path.
                    if (!depthMap.exists()) {
                        depthMap = File(predictFile, "depth.png")
                    }
                    var confidenceFile = File(depthDir, "confidence.png")
                    if (!confidenceFile.exists()) {
                        confidenceFile = File(predictFile, "confidence.png")
                    }
                    // 如果 深度图 不存在时，也判定为无效的申请
                    if (!depthMap.exists()) {
                        updateMatrixError(updateMatrixRequest, successIncrementalScanList, callback, -10001, "深度图不存在")
                        return@runLoggedSafely
                    }
                    // Defaults to failed so that a null incrementalAlign, which makes the call
                    // yield null, counts as a failed update. The matrix is first passed through
                    // the three GeneralUtil helpers to get the form manualAlignScan takes.
                    var insertScanResult = AlignResultWrapper()
                    insertScanResult.setIsSuccess(false)
                    // 解析 transformation
                    val matrix = GeneralUtil.stringToMatrix(GeneralUtil.reformatMatrixString(GeneralUtil.matrixToString(updateMatrixRequest.updateMatrix[scanId])))
                    // 应用结果直接替代原预测
                    insertScanResult = incrementalAlign?.manualAlignScan(scanId, graphicsprocessor.absolutePath, pano_mask_file?.absolutePath?:"",
                            depthMap.absolutePath, confidenceFile.absolutePath, matrix,updateMatrixRequest.save, projectId, updateMatrixRequest.floor.toInt()) ?: insertScanResult
                    RsLog.logAlgorithm("forceInsertScan result1 = ${insertScanResult.isSuccess}")
                    // On success, the scans touched by fusion get their PLYs rebuilt and their IDs
                    // are appended to needRefreshPlyScanList, and the updated scan is recorded as
                    // applied.
                    if (insertScanResult.isSuccess) {
                        val scans = insertScanResult.depthFusionOutputScans
                        needRefreshPlyScanList += regeneratePlyForDepthFusion(scans, projectId, updateMatrixRequest.deviceType)
                        successIncrementalScanList.add(scanId)
                    } else {
                        updateMatrixError(updateMatrixRequest, successIncrementalScanList, callback, 400007, "点位 matrix 更新失败")
                        return@runLoggedSafely
                    }
                }
                //回调成功
                postWrapped { callback?.onReply(null, UpdateMatrixResult(AlgorithmState.Success, projectId, updateMatrixRequest.updateMatrix, successIncrementalScanList, updateMatrixRequest.isFromRemote, updateMatrixRequest.save, needRefreshPlyScans = needRefreshPlyScanList)) }
            }
        }
    }
    /**
     * Group form of forceUpdateMatrix that walks floors, switches the aligner session for each one
     * and applies each scan's matrix. A missing panorama, a missing depth map or a failed insert
     * only skips that scan, so the reply is Success whenever the loops finish.
     * successIncrementalScanList, gathered across all floors, is the only record of what was
     * applied.
     */
    @Method("updateGroupMatrix")
    fun forceUpdateGroupMatrix(updateGroupMatrixRequest: UpdateGroupMatrixRequest, callback: ModuleCallback?){
        runLoggedSafely {
            synchronized(this@AlgorithmBaseModule) {
                val successIncrementalScanList = ArrayList<String>()
                postWrapped { callback?.onReply(null,UpdateGroupMatrixResult(AlgorithmState.Started, updateGroupMatrixRequest.projectId, updateGroupMatrixRequest.updateMatrixGroup, successIncrementalScanList)) }

                val projectId = updateGroupMatrixRequest.projectId
                val deviceType = updateGroupMatrixRequest.deviceType
                //失败的组
                val resultFailedList = arrayListOf<String>()
                // Keys are copied to a list before iterating. Each floor may release and recreate
                // the aligner, so after the loop the session belongs to the last floor processed.
                for (floor in updateGroupMatrixRequest.updateMatrixGroup.keys.toList()) {
                    //第一次调用的时候，才初始化 incrementalAlign
                    if (incrementalAlign == null) {
                        RsLog.logAlgorithm("第一次拍摄，创建判别器")
                        incrementalAlign = IncrementalAlign(projectId, floor)
                    } else if (incrementalAlign!!.sessionId != floor) {
                        // 回到其他楼层
                        incrementalAlign!!.releaseAligner()
                        incrementalAlign = IncrementalAlign(projectId, floor)
                    }
                    val updateMatrixGroup = updateGroupMatrixRequest.updateMatrixGroup[floor]
                    // A floor mapped to null is skipped after the session switch above has already
                    // happened for it.
                    if (updateMatrixGroup == null) {
                        continue
                    }
                    val needRefreshPlyScanList = ArrayList<String>()
                    val scanGroup = updateMatrixGroup.keys.toList()
                    for (scanId in scanGroup) {
                        RsLog.logAlgorithm("forceInsert $scanId")
                        val graphicsprocessor = ProjectFileManager.getPanoImage(projectId, scanId, deviceType)
                        val pano_mask_file = ProjectFileManager.getLowCyclopsPanoMaskFile(projectId, scanId)
                        // 如果 全景图 不存在时，也判定为无效的申请
                        if (graphicsprocessor == null || !graphicsprocessor.exists()) {
                            continue
                        }
                        val depthDir = ProjectFileManager.getPredict10MDir(projectId, scanId)
                        val predictFile = ProjectFileManager.getPredectDir(projectId, scanId)
                        var depthMap = File(depthDir, "depth.png")
                        if (!depthMap.exists()) {
                            depthMap = File(predictFile, "depth.png")
                        }
                        var confidenceFile = File(depthDir, "confidence.png")
                        if (!confidenceFile.exists()) {
                            confidenceFile = File(predictFile, "confidence.png")
                        }
                        // 如果 深度图 不存在时，也判定为无效的申请
                        if (!depthMap.exists()) {
                            continue
                        }
                        var insertScanResult = AlignResultWrapper()
                        insertScanResult.setIsSuccess(false)
                        // 解析 transformation
                        val matrix = GeneralUtil.stringToMatrix(GeneralUtil.reformatMatrixString(GeneralUtil.matrixToString(updateMatrixGroup[scanId])))

                        // 应用结果直接替代原预测
                        insertScanResult = incrementalAlign?.manualAlignScan(scanId, graphicsprocessor.absolutePath,pano_mask_file?.absolutePath?:"",
                                depthMap.absolutePath, confidenceFile.absolutePath, matrix, updateGroupMatrixRequest.save, projectId, floor.toInt()) ?: insertScanResult
                        RsLog.logShoot("forceInsertScan result1 = ${insertScanResult.isSuccess}")
                        if (insertScanResult.isSuccess) {
                            val scans = insertScanResult.depthFusionOutputScans
                            // Rebuilds fusion PLYs for the scans this insert touched, as the
                            // single-scan update does.
                            needRefreshPlyScanList += regeneratePlyForDepthFusion(scans, projectId, updateGroupMatrixRequest.deviceType)
                            successIncrementalScanList.add(scanId)
                        }
                    }
                }
                postWrapped { callback?.onReply(null, UpdateGroupMatrixResult(AlgorithmState.Success, projectId, updateGroupMatrixRequest.updateMatrixGroup, successIncrementalScanList)) }
            }
        }
    }

    /**
     * For each fused output, copies fusedDepthPath over the scan's depth filter file and then
     * rebuilds the fusion PLY synchronously. generateLocal10MPlySync prefers an existing depth
     * filter file over depth.png, and this copy is what makes the new PLY use fused depth. Scans
     * without a depth filter path, or whose copy throws, are skipped, and only scans whose PLY
     * build reports Success are returned.
     */
    internal fun regeneratePlyForDepthFusion(scans: StdVectorDepthFusionOutputScan, projectId: String, deviceType: DeviceType):List<String> {
        val result = ArrayList<String>()
        for(scan in scans){
            val localDepthFile_temp = ProjectFileManager.getDepthFilterFile(projectId, scan.scanId)
            if (localDepthFile_temp == null) {
                continue;
            }
            try {
                val depthFusionOutputdepth = scan.fusedDepthPath
                FileUtils.copyFile(File(depthFusionOutputdepth), localDepthFile_temp)
            } catch (e: Exception) {
                e.printStackTrace()
                continue;
            }
            // Runs on the calling thread, so the alignment and matrix-update replies are sent only
            // after every affected PLY has been rebuilt.
            val generatePlyResult = generateLocal10MPlySync(GeneratePlyRequest(deviceType = deviceType, projectId = projectId, scanId = scan.scanId,  plyMode = PlyMode.PLY_10M, isGenerateFusionPly = true))
            if (generatePlyResult.algorithmState == AlgorithmState.Success) {
                result.add(scan.scanId)
            }
        }
        return result
    }
    /**
     * Registers the listener on the aligner held at call time; if incrementalAlign is null nothing
     * is registered. The callback is called directly from the listener, not through postWrapped.
     */
    @Method("listenAlignScanMatUpdate")
    fun listenAlignScanMatUpdate(callback: ModuleCallback?) {
        // 更新匹配关系矩阵
        incrementalAlign?.setMatUpdateListener { alignScanAnswerMat ->
            RsLog.logDefault("listenAlignScanMatUpdate callback ${alignScanAnswerMat.size}")
            callback?.onReply(null, alignScanAnswerMat)
        }
    }

    /**
     * Forwards the prompt matrices to the current aligner and turns any Throwable into an
     * RsException with code -10000. A null return means success, or that there is no aligner.
     */
    @Method("updateAlignPromptMatrix")
    fun updateAlignPromptMatrix(alignScanMats: Map<String, FloatArray>, identifier: String): RsException? {
        try {
            incrementalAlign?.updateAlignPromptMatrix(alignScanMats,identifier)
        } catch (e : Throwable){
            return RsException(-10000, e.message ?: "", e)
        }
        return null
    }

    /**
     * Looks up each scan's paired scan in the current aligner and keeps only scans that have one.
     * If a lookup throws, the pairs found so far are returned with an error; with no aligner the
     * map is empty and no error is reported.
     */
    @Method("getPair")
    fun getPair(getPairRequest: GetPairRequest, callback: ModuleCallback?) {
        val pairResult = mutableMapOf<String, String>()
        try {
            getPairRequest.scanIdList.forEach {
                val pairWith = incrementalAlign?.getPairScanId(it)
                if (pairWith != null) {
                    pairResult[it] = pairWith
                }
            }
        } catch (e: Exception) {
            callback?.onReply(null, GetPairResult(pairResult, RsException(-10000, "获取pair数据失败")))
            return
        }
        callback?.onReply(null, GetPairResult(pairResult))
    }

    //*********************************************************************************************
    //*****                            服务端深度推测                                    *****
    //*********************************************************************************************

    @Method(value = "pollingServerPanoDepthUrl")
    fun pollingServerPanoDepthUrl(request: PollingServerPanoDepthUrlRequest,callback: ModuleCallback?){
        // The start time is passed to the success handler, while the run ID and retry count go to
        // fetchRunResult.
        val begin = System.currentTimeMillis()
        RsLog.logDefault("服务端全景深度轮询tsakId-----" + request.runId)
        RsLog.logDefault("服务端全景深度开始轮询" + System.currentTimeMillis())
        RsLog.logDefault("服务端全景深度轮询总次数" + request.pollingRetryTime)
        // Both success and error are forwarded straight to the callback from fetchRunResult's
        // callbacks, without posting: the run's file list as the polling result, an error as -10026.
        CaptureGlobal.fetchRunResult(
                request.runId,
                request.pollingRetryTime,
                PollingServerPanoDepthUrlSuccess(begin, callback, request),
                PollingServerPanoDepthUrlFailure(callback)
        )

    }

    /**
     * Downloads a preview panorama and, unless onlySavePreview is set, every file named in
     * fileUrlJson into the matching scan subdirectory. Files already on disk count as done without
     * a download. One success reply is sent when the count of finished files reaches the number of
     * JSON keys with none left unmarked. Every failed download sends its own failure reply, and
     * all replies are called straight from the download listeners.
     */
    @Method(value = "downloadServerPanoDepth")
    fun downloadServerPanoDepth(request: DownloadServerPanoDepthRequest,callback: ModuleCallback?){
        //检测是否全部下载
        var fileMapCheck = request.fileUrlJson.keySet().map {
            // Every file key starts as false; an entry turns true when its file is found on disk
            // or finishes downloading, and the success reply requires that no false entry remains.
            var success = false
            it to success
        }.toMap().toMutableMap()
        var currentTimeMillis = System.currentTimeMillis()
        RsLog.logDefault("服务端全景深度进入下载，是否只下载预览全景"+request.onlySavePreview )

        // With no scan directory nothing is downloaded and no reply is sent.
        val scanDir = ProjectFileManager.getScanDir(request.projectId, request.scanId)
        scanDir?.let {
            if (!scanDir.exists()) {
                it.mkdirs()
            }

            val predictDir = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
            val cyclopPanorama10M = ProjectFileManager.getPanoramasLowDir(request.projectId, request.scanId)
            // Created up front because depth_filter.png is routed into this directory below.
            val depthOutputDir = File(scanDir, "predect")
            if (!depthOutputDir.exists()) {
                depthOutputDir.mkdir()
            }
            val depth = File(depthOutputDir, "depth_filter.png")
            // A fixed ID for the preview entity, kept apart from the hashCode-based IDs of the
            // per-file entities.
            val downloadPanoId  = 1825080700
            // Counts files already present plus downloads that have finished; it is atomic because
            // listener callbacks increment it. With 4 keys, 2 already on disk and 2 downloaded,
            // the second onSuccess brings it to 4 and sends the success reply.
            val fileIndex = AtomicInteger(0)
            val jsonSize = request.fileUrlJson.size()

            // The preview comes from the panoImage.jpg URL and is saved as panoImagePreview.jpg in
            // the scan directory whatever onlySavePreview says, so fileUrlJson must contain that
            // key. Its outcome is only logged and does not move the counter.
            val downloadEntity = Downloader.Entity(downloadPanoId.toString())
                .setDirPath(scanDir.absolutePath)
                .setDownloadUrl(request.fileUrlJson.get("panoImage.jpg").asString)
                .setFileName("panoImagePreview.jpg")
                .setPayload(request.fileUrlJson.get("panoImage.jpg").asString)
                .setNeedTempName(true)
            downloader.download(
                downloadEntity, object : Downloader.DownloadListener() {
                    override fun onStart(entity: Downloader.Entity) {}

                    override fun onProgress(entity: Downloader.Entity, progress: Int) {}

                    override fun onSuccess(entity: Downloader.Entity) {
                        RsLog.logDefault("服务端全景预览下载完成")
                    }

                    override fun onFailed(entity: Downloader.Entity, e: Exception?) {
                        RsLog.logDefault("服务端全景预览下载失败：e=$e")
                    }
                }
            )
            // With onlySavePreview set, no other file is fetched and no reply is sent at all.
            if (!request.onlySavePreview) {
                for (file in request.fileUrlJson.keySet()) {
                    // Routing: depth and confidence go to the 10M predict directory, the mask goes
                    // to the low-resolution panorama directory, depth_filter.png goes to predect,
                    // and panoImage.jpg and any other key go to the scan directory. A null
                    // directory becomes a null parent, which File treats as having no parent.
                    val savePath = when (file) {
                        "depth.png", "confidence.png" -> {
                            //放到predict文件夹里
                            predictDir?.absolutePath

                        }
                        "cyclops_pano_mask.png" ->{
                            cyclopPanorama10M?.absolutePath
                        }
                        "panoImage.jpg" -> {
                            scanDir.absolutePath
                        }
                        "depth_filter.png" -> {

                            File(scanDir, "predect").absolutePath
                        }
                        else -> {
                            scanDir.absolutePath
                        }
                    }
                    // A file already present is marked done without a download, and it completes
                    // the set if it is the last one counted.
                    if (File(savePath, file).exists()) {
                        fileMapCheck[file] = true
                        val indexValue = fileIndex.incrementAndGet()
                        if (indexValue == jsonSize && !fileMapCheck.containsValue(false)) {
                            callback?.onReply(
                                null,
                                DownloadPanoDepthResult(
                                    request.projectId,
                                    request.serverProjectId,
                                    request.scanId,
                                    System.currentTimeMillis() - currentTimeMillis,
                                    true,
                                    null
                                )
                            )
                        }
                    }else {
                        // The entity ID comes from the file name's hashCode. failureCount below
                        // belongs to this file's listener alone, so its logged count grows only
                        // with failures reported for this entity.
                        val downloadEntitySum = Downloader.Entity(file.hashCode().toString())
                            .setDirPath(savePath)
                            .setDownloadUrl(request.fileUrlJson.get(file).asString)
                            .setFileName(file)
                            .setPayload(request.fileUrlJson.get(file).asString)
                            .setNeedTempName(true)
                        // 下载失败次数
                        var failureCount = 0
                        downloader.download(
                            downloadEntitySum, object : Downloader.DownloadListener() {
                                override fun onStart(entity: Downloader.Entity) {}

                                override fun onProgress(entity: Downloader.Entity, progress: Int) {}

                                override fun onSuccess(entity: Downloader.Entity) {
                                    // The file is marked done before the counter moves, so the
                                    // last finisher already sees its own entry as true when it
                                    // checks the map.
                                    fileMapCheck[file] = true
                                    if (fileIndex.incrementAndGet() == jsonSize && !fileMapCheck.containsValue(false)) {
                                        callback?.onReply(
                                            null,
                                            DownloadPanoDepthResult(
                                                request.projectId,
                                                request.serverProjectId,
                                                request.scanId,
                                                System.currentTimeMillis() - currentTimeMillis,
                                                true,
                                                null
                                            )
                                        )
                                    }
                                }

                                override fun onFailed(entity: Downloader.Entity, e: Exception?) {
                                    // A failure neither marks the file nor advances the counter,
                                    // so the success reply now needs this file to succeed later.
                                    failureCount++
                                    RsLog.logDefault("服务端全景深度下载失败$file，次数$failureCount，e=$e")
                                    callback?.onReply(
                                        null,
                                        DownloadPanoDepthResult(
                                            request.projectId,
                                            request.serverProjectId,
                                            request.scanId,
                                            System.currentTimeMillis() - currentTimeMillis,
                                            false,
                                            null
                                        )
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    }
    /**
     * Calls cancelAll on the shared downloader, which started both the preview and the per-file
     * downloads; no reply is sent.
     */
    @Method(value = "cancelDownloadServerPanoDepth")
    fun cancelDownloadServerPanoDepth(callback: ModuleCallback?){
        downloader.cancelAll()
        RsLog.logDefault("服务端全景深度取消所有下载")

    }

    /**
     * Releases the native aligner when the module is destroyed; the other lifecycle hooks below
     * have empty bodies.
     */
    override fun onDestroy() {
        incrementalAlign?.releaseAligner()
    }

    override fun onPause() {

    }

    override fun onResume() {
    }


    override fun onCreate() {
    }


    /**
     * Synchronous form of forceUpdateMatrix that holds the same module lock and returns its
     * result. It stops at the first missing panorama, missing depth map or failed insert and
     * returns Failed with the scans applied so far; otherwise it returns Success with the IDs
     * whose fusion PLYs were rebuilt.
     */
    @Method("updateMatrixSync")
    fun forceUpdateMatrixSync(updateMatrixRequest: UpdateMatrixRequest, callback: ModuleCallback?): UpdateMatrixResult {
        synchronized(this@AlgorithmBaseModule){
            val successIncrementalScanList = ArrayList<String>()
            // 第一次调用的时候，才初始化 incrementalAlign
            if (incrementalAlign == null) {
                RsLog.logAlgorithm("第一次拍摄，创建判别器")
                incrementalAlign = IncrementalAlign(updateMatrixRequest.projectId, updateMatrixRequest.floor)
            } else if (incrementalAlign!!.sessionId != updateMatrixRequest.floor) {
                // 回到其他楼层
                incrementalAlign!!.releaseAligner()
                incrementalAlign = IncrementalAlign(updateMatrixRequest.projectId, updateMatrixRequest.floor)
            }

            // Holds the scan IDs whose fusion PLYs were rebuilt, returned as needRefreshPlyScans,
            // not the IDs of the updated scans.
            var remoteSuccessIncrementalScanList = ArrayList<String>()

            for (scanId in updateMatrixRequest.updateMatrix.keys) {
                RsLog.logAlgorithm("forceInsert $scanId")
                val graphicsprocessor = ProjectFileManager.getPanoImage(updateMatrixRequest.projectId, scanId, updateMatrixRequest.deviceType)
                val pano_mask_file = ProjectFileManager.getLowCyclopsPanoMaskFile(updateMatrixRequest.projectId, scanId)
                if (graphicsprocessor == null || !graphicsprocessor.exists() ) {
                    return UpdateMatrixResult(AlgorithmState.Failed, updateMatrixRequest.projectId, updateMatrixRequest.updateMatrix, successIncrementalScanList, updateMatrixRequest.isFromRemote, updateMatrixRequest.save, RsException(-10001,"点位全景图不存在"))

                }
                val graphicsprocessor10M  = ProjectFileManager.getPredict10MDir(updateMatrixRequest.projectId, scanId)
                val graphicsprocessor10MPred = ProjectFileManager.getPredectDir(updateMatrixRequest.projectId, scanId)
                var depth = File(graphicsprocessor10M, "depth.png")
                if(!depth.exists()){
                    depth = File(graphicsprocessor10MPred, "depth.png")
                }
                var confidence = File(graphicsprocessor10M, "confidence.png")
                if(!confidence.exists()){
                    confidence = File(graphicsprocessor10MPred, "confidence.png")
                }
                if (!depth.exists()) {
                    return UpdateMatrixResult(AlgorithmState.Failed, updateMatrixRequest.projectId, updateMatrixRequest.updateMatrix, successIncrementalScanList, updateMatrixRequest.isFromRemote, updateMatrixRequest.save, RsException(-10001,"深度图不存在"))
                }
                var insertScanResult: AlignResultWrapper = AlignResultWrapper()
                insertScanResult.isSuccess = false
                val matrix = GeneralUtil.stringToMatrix(GeneralUtil.reformatMatrixString(GeneralUtil.matrixToString(updateMatrixRequest.updateMatrix[scanId])))
                insertScanResult = incrementalAlign?.manualAlignScan(scanId, graphicsprocessor.absolutePath,  pano_mask_file?.absolutePath?:"",
                        depth.absolutePath, confidence.absolutePath, matrix,updateMatrixRequest.save, updateMatrixRequest.projectId, updateMatrixRequest.floor.toInt()) ?: insertScanResult
                RsLog.logShoot("forceInsertScan result1 = ${insertScanResult.isSuccess}")
                if (insertScanResult.isSuccess) {
                    val scans = insertScanResult.depthFusionOutputScans

                    val needRefreshPlyScans: List<String> = regeneratePlyForDepthFusion(scans, updateMatrixRequest.projectId, updateMatrixRequest.deviceType)
                    remoteSuccessIncrementalScanList += needRefreshPlyScans
                    successIncrementalScanList.add(scanId)
                } else {
                    return UpdateMatrixResult(AlgorithmState.Failed, updateMatrixRequest.projectId, updateMatrixRequest.updateMatrix, successIncrementalScanList, updateMatrixRequest.isFromRemote, updateMatrixRequest.save, RsException(400007,"点位 matrix 更新失败"))
                }
            }
            return UpdateMatrixResult(AlgorithmState.Success,  updateMatrixRequest.projectId, updateMatrixRequest.updateMatrix, successIncrementalScanList, updateMatrixRequest.isFromRemote, updateMatrixRequest.save,needRefreshPlyScans = remoteSuccessIncrementalScanList)
        }
    }


    /**
     * Builds the 10M PLY, or the fusion PLY when isGenerateFusionPly is set, from the panorama,
     * depth and confidence.png. OSCCAMERA panoramas are processed without a mask, while other
     * devices need the low-resolution mask and fail with 400006 without it.
     * JNIHelperWrapper.generatePly returns an exception, and a null one means success.
     */
    @Method(value = "generateLocal10MPly")
    fun generateLocal10MPly(request: GeneratePlyRequest, callback: ModuleCallback?) {
        runLoggedSafely {
            postWrapped { callback?.onReply(null, GeneratePlyResult(AlgorithmState.Started, request.projectId, request.scanId)) }

            val graphicsprocessor = ProjectFileManager.getPanoImage(request.projectId, request.scanId, request.deviceType)
            val graphicsprocessor10MPred = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
            var depth = File(graphicsprocessor10MPred, "depth.png")
            // 存在融合后的深度图时优先使用
            val file = ProjectFileManager.getDepthFilterFile(request.projectId, request.scanId)
            // regeneratePlyForDepthFusion writes this file just before calling the sync variant,
            // which is how fused depth reaches the rebuilt PLY.
            if(file != null && file.exists()) {
                depth = file
            }
            val confidence = File(graphicsprocessor10MPred, "confidence.png")
            val outputPly = if(request.isGenerateFusionPly){ProjectFileManager.getLocal10MFusionPlyFile(request.projectId, request.scanId) }else{ProjectFileManager.getLocal10MPlyFile(request.projectId, request.scanId)}
            // Depth and confidence are not checked for existence here; only the panorama and the
            // output path must be non-null.
            if (graphicsprocessor != null && outputPly != null) {
                //      ply生成
                val exception = if (request.deviceType == DeviceType.OSCCAMERA) {
                    JNIHelperWrapper.generatePly(
                        graphicsprocessor.absolutePath,
                        depth.absolutePath,
                        confidence.absolutePath,
                        "",
                        emptyList(),
                        outputPly.absolutePath,
                        "",
                        request.colorProcParam
                    )
                } else{
                    val mask = ProjectFileManager.getLowCyclopsPanoMaskFile(request.projectId, request.scanId)
                    if(mask == null || !mask.exists()){
                        postWrapped { callback?.onReply(null, GeneratePlyResult(AlgorithmState.Failed, request.projectId, request.scanId, RsException(400006,"mask file null"))) }
                        return@runLoggedSafely
                    }
                    JNIHelperWrapper.generatePly(
                        graphicsprocessor.absolutePath,
                        depth.absolutePath,
                        confidence.absolutePath,
                        mask.absolutePath,
                        emptyList(),
                        outputPly.absolutePath,
                        "",
                        request.colorProcParam
                    )
                }
                if (exception != null) {
                    postWrapped { callback?.onReply(null, GeneratePlyResult(AlgorithmState.Failed, request.projectId, request.scanId, exception)) }
                } else {
                    postWrapped { callback?.onReply(null, GeneratePlyResult(AlgorithmState.Success, request.projectId, request.scanId)) }
                }
            } else {
                postWrapped { callback?.onReply(null, GeneratePlyResult(AlgorithmState.Failed, request.projectId, request.scanId, RsException(400006,"pan or ply file null"))) }
            }

        }
    }

    /**
     * Uses the same file selection and device rules as generateLocal10MPly but returns the result
     * on the calling thread; regeneratePlyForDepthFusion depends on this to rebuild PLYs inline.
     */
    @Method(value = "generateLocal10MPlySync")
    fun generateLocal10MPlySync(request: GeneratePlyRequest): GeneratePlyResult {

        val graphicsprocessor = ProjectFileManager.getPanoImage(request.projectId, request.scanId, request.deviceType)
        val graphicsprocessor10MPred = ProjectFileManager.getPredict10MDir(request.projectId, request.scanId)
        var depth = File(graphicsprocessor10MPred, "depth.png")
        // 存在融合后的深度图时优先使用
        val file = ProjectFileManager.getDepthFilterFile(request.projectId, request.scanId)
        if(file != null && file.exists()) {
            depth = file
        }
        val confidence = File(graphicsprocessor10MPred, "confidence.png")
        val outputPly = if(request.isGenerateFusionPly){ProjectFileManager.getLocal10MFusionPlyFile(request.projectId, request.scanId) }else{ProjectFileManager.getLocal10MPlyFile(request.projectId, request.scanId)}
        if (graphicsprocessor != null && outputPly != null) {

            val exception = if (request.deviceType == DeviceType.OSCCAMERA) {
                //      ply生成
                JNIHelperWrapper.generatePly(
                    graphicsprocessor.absolutePath,
                    depth.absolutePath,
                    confidence.absolutePath,
                    "",
                    emptyList(),
                    outputPly.absolutePath,
                    "",
                    request.colorProcParam
                )
            } else{
                val mask = ProjectFileManager.getLowCyclopsPanoMaskFile(request.projectId, request.scanId)
                if(mask == null || !mask.exists()) {
                    return GeneratePlyResult(
                        AlgorithmState.Failed,
                        request.projectId,
                        request.scanId,
                        RsException(400006,"mask file null"))
                }
                //      ply生成
                JNIHelperWrapper.generatePly(
                    graphicsprocessor.absolutePath,
                    depth.absolutePath,
                    confidence.absolutePath,
                    mask.absolutePath,
                    emptyList(),
                    outputPly.absolutePath,
                    "",
                    request.colorProcParam
                )
            }

            return if(exception != null) {
                GeneratePlyResult(AlgorithmState.Failed, request.projectId, request.scanId, exception)
            }else {
                GeneratePlyResult(AlgorithmState.Success, request.projectId, request.scanId)
            }

        } else {
            return GeneratePlyResult(AlgorithmState.Failed, request.projectId, request.scanId, RsException(400006,"pan or ply file null"))

        }

    }

    /**
     * Writes output.ply in the scan directory from the PLY-specific panorama and the 10M depth and
     * confidence, using the mask only when it exists. Unlike the 10M methods, it requires depth
     * and confidence to exist and ignores the depth filter file and colour parameters. Replies are
     * sent directly, not posted.
     */
    @Method(value = "generatePly")
    fun generatePly(request: GeneratePlyRequest, callback: ModuleCallback?) {
        runLoggedSafely {
            // The lock is held across the native call, so concurrent generatePly calls wait their
            // turn; each return inside the block releases it.
            synchronized(generatePlyLock) {
                callback?.onReply(null, GeneratePlyResult(AlgorithmState.Started, request.projectId, request.scanId))
                val projectId = request.projectId
                val scanId = request.scanId
                val scanDir = ProjectFileManager.getScanDir(projectId, scanId)
                if (scanDir == null) {
                    callback?.onReply(null, GeneratePlyResult(AlgorithmState.Failed, projectId, scanId, RsException(-10001, "scanDir is null")))
                    return@runLoggedSafely
                }
                val predictDir = ProjectFileManager.getPredict10MDir(projectId, scanId)
                if (predictDir == null) {
                    callback?.onReply(null, GeneratePlyResult(AlgorithmState.Failed, projectId, scanId, RsException(-10001, "predictDir is null")))
                    return@runLoggedSafely
                }
                val graphicsprocessor = ProjectFileManager.getPanoImageForPly(projectId, scanId, request.deviceType)
                val depth = File(predictDir, "depth.png")
                val confidence = File(predictDir, "confidence.png")
                val outputPly = File(scanDir, "output.ply")
                // Any previous output.ply is deleted before the inputs are checked, so even a
                // missing-input failure removes the earlier result.
                if (outputPly.exists()) {
                    outputPly.delete()
                }
                if (graphicsprocessor != null && graphicsprocessor.exists() && depth.exists() && confidence.exists()) {
                    var maskPath = ""
                    val mask = ProjectFileManager.getLowCyclopsPanoMaskFile(request.projectId, request.scanId)
                    if (mask != null && mask.exists()) {
                        maskPath = mask.absolutePath.toString()
                    }
                    //      ply生成
                    val exception = JNIHelperWrapper.generatePly(
                        graphicsprocessor.absolutePath,
                        depth.absolutePath,
                        confidence.absolutePath,
                        maskPath,
                        emptyList(),
                        outputPly.absolutePath,
                        "",
                        ""
                    )
                    if (exception != null) {
                        callback?.onReply(null, GeneratePlyResult(AlgorithmState.Failed, projectId, scanId, exception))
                        return@runLoggedSafely
                    }
                    callback?.onReply(null, GeneratePlyResult(AlgorithmState.Success, projectId, scanId))
                    return@runLoggedSafely
                }
                callback?.onReply(null, GeneratePlyResult(AlgorithmState.Failed, projectId, scanId, RsException(-10001, "file not exist")))
            }
        }
    }

    /**
     * Produces pano_gaussian.jpg from the scan panorama through PointCloudUtil, replying Started
     * first and then Success or Failed.
     */
    @Method(value = "generateGaussianPicture")
    fun generateGaussianPicture(request: GenerateGaussianRequest, callback: ModuleCallback?) {

        callback?.onReply(null, GenerateGaussianResult(AlgorithmState.Started, request.projectId, request.scanId))
        val projectId = request.projectId
        val scanId = request.scanId
        val scanDir = ProjectFileManager.getScanDir(projectId, scanId)
        if (scanDir == null) {
            callback?.onReply(null, GenerateGaussianResult(AlgorithmState.Failed, projectId, scanId, RsException(-10001, "scanDir is null")))
            return
        }
        val graphicsprocessor = ProjectFileManager.getPanoImage(projectId, scanId, request.deviceType)
        // The output lives in the scan directory, and its presence alone decides whether
        // generation is skipped.
        val gaussianPano = File(scanDir, "pano_gaussian.jpg")
        // An existing gaussian panorama is treated as done and is never regenerated. This whole
        // method runs on the caller's thread. No reply is posted.
        if (gaussianPano.exists()) {
            callback?.onReply(null, GenerateGaussianResult(AlgorithmState.Success, projectId, scanId))
            return
        }
        if (graphicsprocessor == null || !graphicsprocessor.exists() ) {
            callback?.onReply(null, GenerateGaussianResult(AlgorithmState.Failed, projectId, scanId, RsException(-10001, "picture file not exist")))
            return
        } else {
            PointCloudUtil.generateGaussianPano(graphicsprocessor.absolutePath, gaussianPano.absolutePath)
            callback?.onReply(null, GenerateGaussianResult(AlgorithmState.Success, projectId, scanId))
            return
        }
    }


    /**
     * Removes a scan from the aligner session for floorLevel and switches sessions as the align
     * methods do. A null return from the aligner's deleteScan means success; any other value gives
     * Failed with -10000. The Started reply is sent directly, and the final reply is posted.
     */
    @Method("deleteScan")
    fun deleteScan(deleteScanRequest: DeleteScanRequest, callback: ModuleCallback?){
        callback?.onReply(null, DeleteScanResult(AlgorithmState.Started, deleteScanRequest.projectId, deleteScanRequest.scanId, null))
        runLoggedSafely {
            if(incrementalAlign == null) {
                incrementalAlign = IncrementalAlign(deleteScanRequest.projectId, deleteScanRequest.floorLevel)
            } else {
                if (incrementalAlign!!.sessionId != deleteScanRequest.floorLevel) {
                    //回到其他楼层
                    incrementalAlign!!.releaseAligner()
                    incrementalAlign = IncrementalAlign(deleteScanRequest.projectId,deleteScanRequest.floorLevel)
                }
            }
            // The non-null assertion holds because the branches above either keep or assign
            // incrementalAlign.
            val deleteResult = incrementalAlign!!.deleteScan(deleteScanRequest.scanId,deleteScanRequest.projectId,deleteScanRequest.floorLevel.toInt())
            postWrapped {
                if (deleteResult == null) {
                    callback?.onReply(null, DeleteScanResult(AlgorithmState.Success, deleteScanRequest.projectId, deleteScanRequest.scanId, null))
                } else {
                    callback?.onReply(null, DeleteScanResult(AlgorithmState.Failed, deleteScanRequest.projectId, deleteScanRequest.scanId, RsException(-10000, "deleteScan 出错")))
                }
            }
        }

    }
    /**
     * Creates the shared stitcher on first use and runs gimbal anomaly detection on workspace,
     * passing an empty string for a null extraPath; the detector's string result is returned on
     * the calling thread.
     */
    @Method(value = "gimbalAnomalyDetectionSync")
    fun gimbalAnomalyDetectionSync(workspace : String,extraPath : String?, callback: ModuleCallback?):String? {
        if (null == panorama) {
            panorama = Panorama()
        }
        return panorama?.gimbalAnomalyDetection(workspace, extraPath?:"")
    }


    /**
     * Creates workpath if it does not exist, then forwards to the module's own AlignerWrapper,
     * passing workpath for both path arguments; the raw result goes straight to the callback.
     */
    @Method(value = "checkFiles")
    fun checkFiles(identifier: String, workpath: String, scanId: String, callback: ModuleCallback?) {
        val file = File(workpath)
        if (!file.exists()) {
            file.mkdirs()
        }
        val ret = mAlignerWrapper.checkFiles(identifier, workpath, workpath, scanId)
        callback?.onReply(null, ret)
    }

    /**
     * Forwards to the same AlignerWrapper instance as checkFiles and replies directly with its raw
     * result.
     */
    @Method(value = "clearFiles")
    fun clearFiles(identifier: String, workpath: String, scanId: String, callback: ModuleCallback?) {
        val ret = mAlignerWrapper.clearFiles(identifier, scanId)
        callback?.onReply(null, ret)
    }

    /**
     * Stores the parameters on IncrementalAlign's class-level property rather than on the current
     * incrementalAlign instance; no reply is sent.
     */
    @Method(value = "setAlignerParamsSync")
    fun setAlignerParamsSync(alignerParams: String?, callback: ModuleCallback?) {
        IncrementalAlign.alignerParams = alignerParams
    }
}
