/*
 * Drives a native incremental aligner for one pipeline, named projectId_identifier, that places
 * Galois scans one after another and returns each scan's 16-float pose matrix. The constructor
 * creates the working directories. initAligner, which most operations call first, unpacks bundled
 * model assets when needed and sets up the pipeline with a callback that feeds pose updates to the
 * listener. Alignment methods check the scan's panorama and depth files and any given matrix, call
 * the native aligner and wrap the outcome in an AlignResultModel. lastResult keeps the latest
 * native result for the best-pair, nearest-scan and workflag getters; the static exportPly needs
 * no aligner.
 */
package com.lansaren.android.module.algorithm.galois;

import androidx.annotation.Nullable;

import com.lansaren.android.ExtensionKt;
import com.lansaren.android.Trace;
import com.lansaren.android.capture.CaptureGlobal;
import com.lansaren.android.log.RsLog;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.RsException;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.utils.FileUtils;
import com.lansaren.android.utils.GeneralUtil;
import com.lansaren.basicability.PointcloudUtil.PointCloudUtil;
import com.lansaren.infrastructure.cppinterface.AlignResultWrapper;
import com.lansaren.infrastructure.cppinterface.AlignerWrapper;
import com.lansaren.infrastructure.cppinterface.CameraPose;
import com.lansaren.infrastructure.cppinterface.RSAlignerWrapperCallback;
import com.lansaren.infrastructure.cppinterface.StdVectorCameraPose;
import com.lansaren.infrastructure.cppinterface.StdVectorDepthFusionInputScan;
import com.lansaren.infrastructure.cppinterface.StdVectorString;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class IncrementalAlign {

    static {
        // Runs once, when the class is initialized, so the native library is loaded before any
        // aligner call; if it cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("basic_galois_ability");
    }
    /**
     * These model paths, together with configPath and maskPath, stay null until prepareModelFiles
     * finishes copying every asset; while any of the six is null, initAligner runs preparation
     * again.
     */
    public String t26aModelPath;
    public String panoCoarseModelPath;
    public String panoFineModelPath;
    public String segModelPath;

    public String configPath;
    public String maskPath;
    /**
     * Set by prepareModelFiles alongside the other paths, but initAligner neither checks it for
     * null nor passes it to the native setup.
     */
    public String sphorbPath;
    public final String projectId;
    public String identifier = "";
    /**
     * alignDir is separate for each identifier, while logDir, dataDir and sourceDir sit directly
     * under the project directory and are shared by every instance built for the same project.
     */
    public String alignDir;
    public String projectDir;
    public String sourceDir;
    public String logDir;
    public String dataDir;
    /**
     * Key passed to the native aligner in every call here except updatePromptMatrix, which passes
     * its own partitionId.
     */
    public String pipelineId;
    public final AlignerWrapper aligner = new AlignerWrapper();
    public int threadCount;

    /**
     * Stays 0 unless incrementalAlign runs with streamed point clouds enabled; in that case the
     * conversion's return value is stored here for getAlignFlag.
     */
    public int alignFlag = 0;

    /**
     * Latest native result from manualAlign, manualAlignWithFlags, enforceAlign, incrementalAlign
     * or getAlignResult. It is stored before success is checked, so a failed attempt replaces it
     * as well; it stays null until the first such call.
     */
    public AlignResultWrapper lastResult = null;

    /**
     * Builds all identifiers and directories from the arguments but does not touch the native
     * aligner; setup happens lazily in initAligner.
     */
    public IncrementalAlign(String projectId, String id) {
        RsLog.logDefault("创建 IncrementalAlign " + projectId + " " + id);
        this.identifier = id;
        this.projectId = projectId;
        // For example, projectId "p1" and id "a" give pipelineId "p1_a" and alignDir
        // <projectDir>/ALIGN/a.
        this.pipelineId = projectId + "_" + identifier;

        this.projectDir = ProjectFileManager.INSTANCE.getProjectDir(projectId).getAbsolutePath();
        this.alignDir = this.projectDir + File.separator + "ALIGN" + File.separator + id;
        this.logDir = this.projectDir + File.separator + "align_log";
        this.dataDir = this.projectDir + File.separator + "align_data";
        this.sourceDir = this.projectDir + File.separator + "align_source";

        // mkdirs results are ignored; a directory that could not be created only shows up later,
        // for example as prepareModelFiles returning false when alignDir is missing.
        File dir_1 = new File(this.alignDir);
        if (!dir_1.exists()) {
            dir_1.mkdirs();
        }
        File dir_2 = new File(this.logDir);
        if (!dir_2.exists()) {
            dir_2.mkdirs();
        }
        File dir_3 = new File(this.dataDir);
        if (!dir_3.exists()) {
            dir_3.mkdirs();
        }
        File dir_4 = new File(this.sourceDir);
        if (!dir_4.exists()) {
            dir_4.mkdirs();
        }

        // Uses half the available processors, so 8 cores give 4 threads; with a single core the
        // division yields 0, which is replaced by 4.
        this.threadCount = Runtime.getRuntime().availableProcessors() / 2;
        if (this.threadCount == 0) {
            this.threadCount = 4;
        }
    }

    /**
     * Runs initAligner first, so setupIncrementalAlign is called before the delete; when setup
     * fails, nothing is deleted and no error is reported.
     */
    public void deletePipeline() {
        RsLog.logDefault("release deletePipeline " + this.projectId + " " + this.identifier);
        if (!this.initAligner()) {
            return;
        }
        RsLog.logDefault("deletePipeline");
        this.aligner.deletePipeline(this.pipelineId);
    }

    /**
     * Builds its result by printing the array with matrixToString, passing the text through
     * reformatMatrixString and parsing it back with stringToMatrix, so the element layout returned
     * is whatever that reformatting produces. manualAlignWithFlags, enforceAlign and
     * incrementalAlign return converted matrices, while manualAlign and getAlignResult return the
     * native array as is.
     */
    public float[] convertMatrix(float[] matrix) {
        String reformedString = GeneralUtil.reformatMatrixString(GeneralUtil.matrixToString(matrix));
        return GeneralUtil.stringToMatrix(reformedString);
    }

    // region Realtime Interface
    public AlignScanMatUpdateListener listener;

    /**
     * Receives a map from scan id to matrix each time the native aligner reports updated poses
     * through the callback built in initAligner.
     */
    public interface AlignScanMatUpdateListener {
        void onMatrixUpdate(Map<String, float[]> map);
    }

    /**
     * The callback reads this field when an update arrives, so a listener set after initAligner
     * still receives later updates; while it is null, updates are dropped.
     */
    public void setListener(AlignScanMatUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Turns each map entry into a CameraPose and hands the batch to the native aligner under
     * partitionId rather than pipelineId. It does not call initAligner, and the order of the poses
     * follows the map's iteration order.
     */
    public synchronized void updatePromptMatrix(Map<String, float[]> scan2Mat, String partitionId) {
        StdVectorCameraPose matrixPrompts = new StdVectorCameraPose();
        Iterator<Entry<String, float[]>> iterator = scan2Mat.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, float[]> next = iterator.next();
            String scan_id = next.getKey();
            float[] mat = next.getValue();

            CameraPose camera_pose = new CameraPose();
            camera_pose.setScanid(scan_id);
            camera_pose.setMatrix(mat);
            matrixPrompts.add(camera_pose);
        }
        RsLog.logDefault("updateAlignPromptMatrix " + scan2Mat.size() + " identifier = " + partitionId);
        aligner.updateMatrix(matrixPrompts, partitionId);
    }
    // endregion

    public synchronized void addPointcloudPartition(int timestamp, String mpkPartitionPath) {
        // The three insert methods pass pipelineId and the caller's timestamp straight to the
        // native aligner, without running initAligner or checking that the path exists.
        aligner.insertPointcloudPartition(this.pipelineId, timestamp, mpkPartitionPath);
    }

    public synchronized void addFisheyePartition(int timestamp, String imageFisheyePartitionPath) {
        aligner.insertFisheyePartition(this.pipelineId, timestamp, imageFisheyePartitionPath);
    }

    public synchronized void addImuPartition(int timestamp, String imuFileDir) {
        aligner.insertImuPartition(this.pipelineId, timestamp, imuFileDir);
    }

    /**
     * Returns false when setup fails; otherwise returns the result of the native pipline call for
     * scanID and partNum.
     */
    public synchronized boolean startPipeline(String scanID, int partNum, String colorProcParam) {
        if (!this.initAligner()) {
            return false;
        }
        return this.aligner.pipline(this.pipelineId, scanID, partNum, colorProcParam);
    }

    /**
     * Like deletePipeline, calls initAligner before releasing, so a setup runs first and a failed
     * setup skips the release silently.
     */
    public synchronized void releaseAligner() {
        RsLog.logDefault("release Incremental " + this.projectId + " " + this.identifier);
        if (!this.initAligner()) {
            return;
        }
        RsLog.logDefault("擦除incremental");
        this.aligner.releaseAligner(this.pipelineId);
    }


    /**
     * Error codes shared by the alignment methods: -10007 when initAligner fails, -10001 when the
     * panorama or depth file is missing, -10006 when the matrix is null or not 16 floats, and
     * -10000 when the native call fails or yields no matrix. Every path returns a model.
     */
    @Nullable
    public synchronized AlignResultModel manualAlign(String scanId, float[] enforceMatrix) {
        if (!this.initAligner()) {
            return new AlignResultModel(null, new RsException(-10007, "初始化aligner失败", null));
        }

        File pano = ProjectFileManager.INSTANCE.getPanoImage(this.projectId, scanId, DeviceType.GALOIS);
        File depth = ProjectFileManager.INSTANCE.getDepthFile(this.projectId, scanId, DeviceType.GALOIS);
        if (!pano.exists()) {
            return new AlignResultModel(null, new RsException(-10001, pano.getAbsolutePath() + " not exist", null));
        }

        if (!depth.exists()) {
            return new AlignResultModel(null, new RsException(-10001, depth.getAbsolutePath() + " not exist", null));
        }

        // Checks run in a fixed order (init, panorama, depth, matrix), so a scan missing both
        // files reports only the panorama.
        if (enforceMatrix == null || enforceMatrix.length != 16) {
            return new AlignResultModel(null, new RsException(-10006, "modelMatrix.length != 16", null));
        }
        RsLog.logDefault("伽罗华--->开始强制添加start here");
        // All three native flags are false here, and the returned matrix is not passed through
        // convertMatrix.
        final AlignResultWrapper align_result = this.aligner.manualAlignGalois(this.pipelineId, scanId, pano.getAbsolutePath(), depth.getAbsolutePath(), enforceMatrix, false, false, false);
        final boolean status = align_result.getIsSuccess();
        final float[] matrix = align_result.getMatrix();
        this.lastResult = align_result;
        RsLog.logDefault("伽罗华--->结束强制添加end here");
        if (!status || matrix == null) {
            return new AlignResultModel(null, new RsException(-10000, "manualAlign failed", null));
        }
        return new AlignResultModel(matrix, null);
    }

    /**
     * Same checks and error codes as manualAlign, but it forwards the caller's flags and converts
     * a successful matrix with convertMatrix.
     */
    @Nullable
    public synchronized AlignResultModel manualAlignWithFlags(String scanId, float[] enforceMatrix, boolean enable_depth_filter, boolean enable_icp) {
        if (!this.initAligner()) {
            return new AlignResultModel(null, new RsException(-10007, "初始化aligner失败", null));
        }

        File pano = ProjectFileManager.INSTANCE.getPanoImage(this.projectId, scanId, DeviceType.GALOIS);
        File depth = ProjectFileManager.INSTANCE.getDepthFile(this.projectId, scanId, DeviceType.GALOIS);
        if (!pano.exists()) {
            return new AlignResultModel(null, new RsException(-10001, pano.getAbsolutePath() + " not exist", null));
        }

        if (!depth.exists()) {
            return new AlignResultModel(null, new RsException(-10001, depth.getAbsolutePath() + " not exist", null));
        }

        if (enforceMatrix == null || enforceMatrix.length != 16) {
            return new AlignResultModel(null, new RsException(-10006, "modelMatrix.length != 16", null));
        }
        RsLog.logDefault("伽罗华--->开始强制添加start here");
        // Positionally, enable_icp comes before enable_depth_filter, the reverse of this method's
        // parameter order, and the last flag is true where manualAlign passes false.
        final AlignResultWrapper align_result = this.aligner.manualAlignGalois(this.pipelineId, scanId, pano.getAbsolutePath(), depth.getAbsolutePath(), enforceMatrix, enable_icp, enable_depth_filter, true);
        final boolean status = align_result.getIsSuccess();
        final float[] matrix = align_result.getMatrix();
        this.lastResult = align_result;
        RsLog.logDefault("伽罗华--->结束强制添加end here");
        if (!status || matrix == null) {
            return new AlignResultModel(null, new RsException(-10000, "manualAlign failed", null));
        }
        final float[] results = convertMatrix(matrix);
        return new AlignResultModel(results, null);
    }

    /**
     * Validates the scan's files and newestScanMatrix as manualAlign does, then runs the native
     * incremental alignment with the caller's reference ids and converts a successful matrix.
     */
    @Nullable
    public synchronized AlignResultModel enforceAlign(String scanId, int partId,
                                                      float[] newestScanMatrix,
                                                      List<String> bestTop3ReferenceId,
                                                      boolean enable_depth_filter,
                                                      boolean enable_icp,
                                                      boolean skipDepth) {
        if (!this.initAligner()) {
            return new AlignResultModel(null, new RsException(-10007, "初始化aligner失败", null));
        }

        File pano = ProjectFileManager.INSTANCE.getPanoImage(this.projectId, scanId, DeviceType.GALOIS);
        File depth = ProjectFileManager.INSTANCE.getDepthFile(this.projectId, scanId, DeviceType.GALOIS);
        if (!pano.exists()) {
            return new AlignResultModel(null, new RsException(-10001, pano.getAbsolutePath() + " not exist", null));
        }

        if (!depth.exists()) {
            return new AlignResultModel(null, new RsException(-10001, depth.getAbsolutePath() + " not exist", null));
        }

        if (newestScanMatrix == null || newestScanMatrix.length != 16) {
            return new AlignResultModel(null, new RsException(-10006, "modelMatrix.length != 16", null));
        }

        // The preview point cloud path is passed whether or not the file exists; partId takes the
        // slot that incrementalAlign fills with alignFlag, and both extra path arguments are empty
        // strings.
        String previewPointcloudPlyPath = ProjectFileManager.INSTANCE.getPreviewPointCloudPlyFile(this.projectId, scanId, DeviceType.GALOIS).getAbsolutePath();
        RsLog.logDefault("伽罗华--->手动对齐并且强制自动拼接，开始强制添加start here");
        StdVectorString best_ref_id = new StdVectorString(bestTop3ReferenceId);

        final AlignResultWrapper align_result = this.aligner.incrementalGalois(this.pipelineId, scanId, partId,
                pano.getAbsolutePath(),
                depth.getAbsolutePath(),
                previewPointcloudPlyPath,
                "", "",
                enable_depth_filter,
                enable_icp,
                best_ref_id);

        final boolean status = align_result.getIsSuccess();
        final float[] matrix = align_result.getMatrix();
        this.lastResult = align_result;
        RsLog.logDefault("伽罗华--->手动对齐并且强制自动拼接，结束强制添加end here");
        if (!status || matrix == null) {
            return new AlignResultModel(null, new RsException(-10000, "enforceAlign failed", null));
        }
        final float[] results = convertMatrix(matrix);
        return new AlignResultModel(results, null);
    }


    /**
     * Fetches the pipeline's current result without initAligner or file checks; the failure
     * message reuses the manualAlign text, and the matrix is returned unconverted.
     */
    public synchronized AlignResultModel getAlignResult() {
        AlignResultWrapper align_result = this.aligner.getAlignResult(this.pipelineId);
        this.lastResult = align_result;
        boolean state = align_result.getIsSuccess();
        float[] matrix = align_result.getMatrix();
        if (!state || matrix == null) {
            return new AlignResultModel(null, new RsException(-10000, "manualAlign failed", null));
        }
        return new AlignResultModel(matrix, null);
    }

    /**
     * Returns null, not an error model, on each failed precondition, and logs each one; on success
     * it returns the ids from the native getTop3Pair call for this scan and its 16-float prior
     * matrix.
     */
    public synchronized List<String> getBestTop3ReferenceIds(String scanId, float[] ffmGPSResult, boolean skipDepth) {
        if (!this.initAligner()) {
            RsLog.logDefault("getBestTop3ReferenceIDRequest 初始化aligner失败");
            return null;
        }

        File pano = ProjectFileManager.INSTANCE.getPanoImage(this.projectId, scanId, DeviceType.GALOIS);
        File depth = ProjectFileManager.INSTANCE.getDepthFile(this.projectId, scanId, DeviceType.GALOIS);

        if (!pano.exists()) {
            RsLog.logDefault("getBestTop3ReferenceIDRequest " + pano.getAbsolutePath() + " not exist");
            return null;
        }

        if (!depth.exists()) {
            RsLog.logDefault("getBestTop3ReferenceIDRequest " + depth.getAbsolutePath() + " not exist");
            return null;
        }

        if (ffmGPSResult == null || ffmGPSResult.length != 16) {
            RsLog.logDefault("getBestTop3ReferenceIDRequest modelMatrix.length != 16");
            return null;
        }
        RsLog.logDefault("伽罗华--->getBestTop3ReferenceIDRequest start here");
        StdVectorString top3PnpInput = this.aligner.getTop3Pair(this.pipelineId, scanId, ffmGPSResult, pano.getAbsolutePath(), depth.getAbsolutePath());
        RsLog.logDefault("伽罗华--->getBestTop3ReferenceIDRequest end here");
        return top3PnpInput.subList(0, top3PnpInput.size());
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public synchronized String getPreviewImage() {
        return this.aligner.getPreviewImage(this.pipelineId);
    }

    public synchronized String getColoredPointcloud() {
        return this.aligner.getColordPointcloud(this.pipelineId);
    }

    /**
     * These three getters read lastResult without the lock and return an empty string before any
     * alignment has stored a result; after that they describe the latest attempt, successful or
     * not.
     */
    public String getBestPairScanId() {
        if (this.lastResult == null) {
            return "";
        }
        return this.lastResult.getBestPairScanId();
    }

    public String getNearestScanId() {
        if (this.lastResult == null) {
            return "";
        }
        return this.lastResult.getNearestScanId();
    }

    public String getWorkflag() {
        if (this.lastResult == null) {
            return "";
        }
        return this.lastResult.getWorkflag();
    }

    /**
     * Queries the native busy state directly, without calling initAligner.
     */
    public synchronized boolean isTaskBusy() {
        return this.aligner.incremental_align_task_is_busy(this.pipelineId);
    }

    /**
     * Called before most native operations; each call builds a new callback, runs
     * setupIncrementalAlign again and returns its result, or returns false if anything throws.
     */
    public final synchronized boolean initAligner() {
        try {
            // Asset preparation reruns only while one of these six paths is null; since they are
            // assigned together at the end of a fully successful preparation, a failed copy makes
            // the next call retry.
            if (this.configPath == null || this.maskPath == null
                    || this.t26aModelPath == null
                    || this.panoCoarseModelPath == null
                    || this.panoFineModelPath == null
                    || this.segModelPath == null) {
                this.prepareModelFiles();
            }
            // The callback copies each reported CameraPose into a fresh HashMap; if two poses
            // share a scan id, the later one in the vector wins.
            RSAlignerWrapperCallback callback = new RSAlignerWrapperCallback() {
                @Override
                public void matHasUpdate(StdVectorCameraPose updatedResults) {
                    if (IncrementalAlign.this.listener != null) {
                        Map<String, float[]> values = new HashMap<>();
                        for (int i = 0; i < updatedResults.size(); i++) {
                            String scan_id = updatedResults.get(i).getScanid();
                            float[] mat = updatedResults.get(i).getMatrix();
                            values.put(scan_id, mat);
                        }
                        IncrementalAlign.this.listener.onMatrixUpdate(values);
                    }
                }
            };
            // Releasing SWIG ownership means the Java proxy no longer deletes the native callback
            // when it is collected, so the callback can outlive this local variable.
            callback.swigReleaseOwnership();
            // Of the prepared paths, only configPath, t26aModelPath and maskPath are passed here,
            // together with the directories from the constructor and threadCount.
            return this.aligner.setupIncrementalAlign(this.pipelineId,
                    this.alignDir,
                    this.logDir,
                    this.configPath,
                    this.t26aModelPath,
                    this.maskPath,
                    this.dataDir,
                    this.sourceDir,
                    this.threadCount,
                    callback
            );
        } catch (Exception ep) {
            // Any exception during preparation or setup is printed, logged and turned into false,
            // which callers report as -10007, null, false, 0 or a silent return.
            ep.printStackTrace();
            RsLog.logDefault("伽罗华判别, 初始化失败, e=" + ep.getMessage());
            return false;
        }
    }

    /**
     * Copies bundled assets into the incremental source directory, records the paths the aligner
     * needs and returns whether alignDir exists. Any failed copy returns false before the path
     * fields are assigned.
     */
    public final synchronized boolean prepareModelFiles() {
        // Targets live in ProjectFileManager's incremental source directory; only some of these
        // files get a path field below, and the rest are just placed there.
        File configFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "config_galois.yaml");
        File maskFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "sphkdtree_mask_1280.yml.gz");
        File sphorbFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "SPHORB");
        File t26aFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "t26a_fp16.mnn");
        File t26aRerankerFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "t26a_reranker_fp16_bs8.mnn");
        File t26aSimpleRankerFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "a30.8_fp16_bs1_metal.mnn");
        File indoorGlassFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "indoorglass448_20230905.mnn");

        File panoCoarseFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "pano_match_20240223_coarse.mnn");
        File panoFineFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "pano_match_20240223_fine.mnn");
        File imuFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "imu_l01.2.7_fp16_bs1.mnn");
        File patchworkFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "params.yaml");
        File patchworkParamFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "patchwork_params.yaml");
        File segModelFile = new File(ProjectFileManager.INSTANCE.getIncrementalSourceDir(), "galois_seg_model.mnn");

        // The config and mask assets are copied on every call, whether or not their targets exist,
        // while every later asset is copied only when its target is missing.
        boolean b1 = FileUtils.copyAssetToFile("config_galois.yaml", configFile);
        b1 = FileUtils.copyAssetToFile("config_galois.yaml", configFile);
        if (!b1) {
            return false;
        }
        b1 = FileUtils.copyAssetToFile("sphkdtree_mask_1280.yml", maskFile);
        if (!b1) {
            return false;
        }
        // An existing target is kept as is, even if an earlier copy left it incomplete; only the
        // SPHORB directory gets a completeness check below.
        if (!imuFile.exists()) {
            b1 = FileUtils.copyAssetToFile("imu_l01.2.7_fp16_bs1.mnn", imuFile);
            if (!b1) {
                return false;
            }
        }

        if (!t26aFile.exists()) {
            b1 = FileUtils.copyAssetToFile("t26a_fp16.mnn", t26aFile);
            if (!b1) {
                return false;
            }
        }
        if (!t26aRerankerFile.exists()) {
            b1 = FileUtils.copyAssetToFile("t26a_reranker_fp16_bs8.mnn", t26aRerankerFile);
            if (!b1) {
                return false;
            }
        }
        if (!t26aSimpleRankerFile.exists()) {
            b1 = FileUtils.copyAssetToFile("a30.8_fp16_bs1_metal.mnn", t26aSimpleRankerFile);
            if (!b1) {
                return false;
            }
        }
        if (!indoorGlassFile.exists()) {
            b1 = FileUtils.copyAssetToFile("indoorglass448_20230905.mnn", indoorGlassFile);
            if (!b1) {
                return false;
            }
        }
        if (!panoCoarseFile.exists()) {
            b1 = FileUtils.copyAssetToFile("pano_match_20240223_coarse.mnn", panoCoarseFile);
            if (!b1) {
                return false;
            }
        }
        if (!panoFineFile.exists()) {
            b1 = FileUtils.copyAssetToFile("pano_match_20240223_fine.mnn", panoFineFile);
            if (!b1) {
                return false;
            }
        }
        if (!patchworkFile.exists()) {
            b1 = FileUtils.copyAssetToFile("params.yaml", patchworkFile);
            if (!b1) {
                return false;
            }
        }
        if (!patchworkParamFile.exists()) {
            b1 = FileUtils.copyAssetToFile("patchwork_params.yaml", patchworkParamFile);
            if (!b1) {
                return false;
            }
        }

        if (!sphorbFile.exists()) {
            b1 = FileUtils.copyAssetsDir("SPHORB", ProjectFileManager.INSTANCE.getIncrementalSourceDir().getAbsolutePath());
            if (!b1) {
                return false;
            }
        }

        // 检测Sphorb文件完整性避免文件漏拷贝
        int file_count = FileUtils.countFiles(sphorbFile);
        // A directory with fewer than 49 files is deleted and copied again; for example, 30 files
        // trigger a recopy. The count is not taken a second time, so only the copy's reported
        // success decides.
        if (file_count < 49) {
            FileUtils.deleteDirectory(sphorbFile.getAbsolutePath());
            boolean updated = FileUtils.copyAssetsDir("SPHORB", ProjectFileManager.INSTANCE.getIncrementalSourceDir().getAbsolutePath());
            if (!updated) {
                return false;
            }
        } else {
            RsLog.logDefault("SPHORB文件完整");
        }
        if (!segModelFile.exists()) {
            b1 = FileUtils.copyAssetToFile("galois_seg_model.mnn", segModelFile);
            if (!b1) {
                return false;
            }
        }
        // Reached only after every copy has succeeded, so the path fields are set all together or
        // not at all, and the return value below reflects only alignDir.
        segModelPath = segModelFile.getAbsolutePath();
        configPath = configFile.getAbsolutePath();
        maskPath = maskFile.getAbsolutePath();
        sphorbPath = sphorbFile.getAbsolutePath();
        t26aModelPath = t26aFile.getAbsolutePath();
        panoCoarseModelPath = panoCoarseFile.getAbsolutePath();
        panoFineModelPath = panoFineFile.getAbsolutePath();
        File alignDirFile = new File(alignDir);
        return alignDirFile.exists();
    }

    /**
     * Returns null on success and an RsException otherwise: -10007 when setup fails and -10000
     * when the native delete reports failure, with an empty scan vector passed in. lastResult is
     * not updated.
     */
    public synchronized RsException deleteScan(String scanId, boolean isFullDelete) {
        if (!this.initAligner()) {
            return new RsException(-10007, "初始化aligner失败", null);
        }

        StdVectorDepthFusionInputScan scansVec = new StdVectorDepthFusionInputScan();
        AlignResultWrapper alignResultWrapper = this.aligner.deleteScan(this.pipelineId, scanId, scansVec);
        if (alignResultWrapper.getIsSuccess()) {
            return null;
        } else {
            return new RsException(-10000, "delete failed!", null);
        }
    }


    /**
     * Main per-scan alignment: checks the files, optionally regenerates the preview point cloud
     * from streamed partitions, runs the native incremental alignment with IMU data and returns a
     * converted matrix. Unlike manualAlign, exceptions inside the main block are caught and
     * returned as -10000 with the exception as cause.
     */
    @Nullable
    public synchronized AlignResultModel incrementalAlign(String scanId,
                                                          int alignFlag,
                                                          String pano2depthMatrix,
                                                          Boolean enable_depth,
                                                          Boolean enable_colorproc,
                                                          Boolean enable_outputproc,
                                                          Boolean skipImuFile) {
        if (!this.initAligner()) {
            return new AlignResultModel(null, new RsException(-10007, "初始化aligner失败", null));
        }
        File pano = ProjectFileManager.INSTANCE.getPanoImage(this.projectId, scanId, DeviceType.GALOIS);
        File depth = ProjectFileManager.INSTANCE.getDepthFile(this.projectId, scanId, DeviceType.GALOIS);

        if (!pano.exists()) {
            return new AlignResultModel(null, new RsException(-10001, pano.getAbsolutePath() + " not exist", null));
        }

        if (!depth.exists()) {
            return new AlignResultModel(null, new RsException(-10001, depth.getAbsolutePath() + " not exist", null));
        }

        // The IMU record path is passed on without checking that the file exists.
        File imuFile = ProjectFileManager.INSTANCE.getImuRecordFile(this.projectId, scanId, DeviceType.GALOIS);
        // skipImuFile is unboxed here, outside the try block, so a null Boolean throws
        // NullPointerException to the caller instead of becoming an error model; when it is true,
        // an empty string is passed as the IMU path.
        if (skipImuFile) {
            imuFile = null;
        }
        String imuDir = imuFile == null ? "" : imuFile.getAbsolutePath();

        try {
            if (!pano.exists()) {
                return new AlignResultModel(null, new RsException(-10001, pano.getAbsolutePath() + " not exist", null));
            }

            if (!depth.exists()) {
                return new AlignResultModel(null, new RsException(-10001, depth.getAbsolutePath() + " not exist", null));
            }

            String previewPointcloudPlyPath = ProjectFileManager.INSTANCE.getPreviewPointCloudPlyFile(this.projectId, scanId, DeviceType.GALOIS).getAbsolutePath();

            // The conversion runs only when a shot config exists and enables streamed point
            // clouds; otherwise alignFlag keeps its previous value. Missing partition files are
            // passed as empty strings.
            if (CaptureGlobal.INSTANCE.getGaloisShotConfig() != null
                    && CaptureGlobal.INSTANCE.getGaloisShotConfig().isStreamPointCloudEnabled()) {
                File mpkPartition = ProjectFileManager.INSTANCE.getPreviewPointCloudMpkFile(this.projectId, scanId, DeviceType.GALOIS);
                File plyPartition = ProjectFileManager.INSTANCE.getStreamPlyFile(this.projectId, scanId, DeviceType.GALOIS);
                String mpkPath = mpkPartition.exists() ? mpkPartition.getAbsolutePath() : "";
                String plyPath = plyPartition.exists() ? plyPartition.getAbsolutePath() : "";

                this.alignFlag = PointCloudUtil.pgm2plyGaloisGenerateFromOther(previewPointcloudPlyPath, mpkPath, plyPath);
            }

            RsLog.logDefault("伽罗华判别,params:"
                    + this.pipelineId + "\n"
                    + alignDir + "\ntimestamp:"
                    + alignFlag + dataDir + "\n"
                    + logDir + "\n"
                    + configPath + "\n"
                    + maskPath + "\n"
                    + scanId + "\n"
                    + pano.getAbsolutePath() + "\n"
            );
            Trace trace = new Trace("算法拼接");
            ExtensionKt.logMessageThird(trace.start());
            // Here alignFlag names the method parameter, which shadows the field, so the native
            // call and the log above use the caller's value, not the value just stored from the
            // conversion.
            final AlignResultWrapper align_result = this.aligner.incrementalGalois(this.pipelineId,
                    scanId,
                    alignFlag,
                    pano.getAbsolutePath(),
                    depth.getAbsolutePath(),
                    previewPointcloudPlyPath,
                    imuDir,
                    "",
                    enable_depth,
                    enable_colorproc);
            final boolean status = align_result.getIsSuccess();
            final float[] matrix = align_result.getMatrix();

            this.lastResult = align_result;
            trace.setDesc("算法拼接 " + status);
            ExtensionKt.logMessageThird(trace.end());
            // Success depends on the status alone: the matrix is converted and returned, and on
            // failure the message carries the depth file path.
            if (status) {
                float[] results = this.convertMatrix(matrix);
                return new AlignResultModel(results, null);
            }
            return new AlignResultModel(null, new RsException(-10000, depth.getAbsolutePath() + " incrementalAlign failed!", null));
        } catch (Exception e) {
            // Any exception inside the block becomes a -10000 model that carries the exception as
            // its cause.
            e.printStackTrace();
            return new AlignResultModel(null, new RsException(-10000, "incrementalAlign failed", e));
        }
    }

    public synchronized String getCompressedDepth() {
        return this.aligner.getCompressedDepth(this.pipelineId);
    }

    public String getTerrestrialBacktrace() {
        return this.aligner.getTerrestrialBacktrace(this.pipelineId);
    }

    /**
     * Returns null when setup fails, when the native lookup fails or gives no matrix, or when the
     * reformatted text is null or empty; otherwise it returns the matrix after the same string
     * round trip as convertMatrix.
     */
    public float[] getTransform(String scanId) {

        if (!this.initAligner()) {
            return null;
        }
        AlignResultWrapper align_result = this.aligner.getTransform(this.pipelineId, scanId);

        boolean status;
        float[] transform;
        status = align_result.getIsSuccess();
        transform = align_result.getMatrix();


        if (status && transform != null) {
            String reformattedStrMatrix = GeneralUtil.reformatMatrixString(GeneralUtil.matrixToString(transform));
            if (reformattedStrMatrix != null && !reformattedStrMatrix.isEmpty()) {
                return GeneralUtil.stringToMatrix(reformattedStrMatrix);
            }
        }
        return null;
    }

    /**
     * Returns 0 when setup fails; otherwise returns the alignFlag field last set by
     * incrementalAlign, which is 0 if that conversion never ran.
     */
    public int getAlignFlag(String scanId) {
        if (!this.initAligner()) {
            return 0;
        }
        return this.alignFlag;
    }

    /**
     * Converts a scan's panorama and depth into PLY output through PointCloudUtil, using only
     * files located by ProjectFileManager and no aligner. Returns -10001 when the panorama or
     * depth file is missing, and null after the native conversion returns, whose outcome is not
     * inspected.
     */
    public static RsException exportPly(DeviceType deviceType, String projectId, String scanId, boolean isNeedColor, String colorProcParam, String compressDepthParam) {
        RsLog.logDefault("pgm2Ply_Galois " + deviceType + " " + projectId + " " + scanId + " " + "colorproc = " + isNeedColor + " " + "colorprocparam = " + colorProcParam);
        String pano_file;
        String depth_file;
        String preview_mpk_file;
        String preview_ply_file;
        String partition_ply_file;
        String output_filter_ply_path;
        String output_ply_path;

        File pano = ProjectFileManager.INSTANCE.getPanoImage(projectId, scanId, deviceType);
        if (!pano.exists()) {
            return new RsException(-10001, pano.getAbsolutePath() + " not exist", null);
        }

        pano_file = pano.getAbsolutePath();

        File depth = ProjectFileManager.INSTANCE.getDepthFile(projectId, scanId, deviceType);
        if (!depth.exists()) {
            return new RsException(-10001, depth.getAbsolutePath() + " not exist", null);
        }
        depth_file = depth.getAbsolutePath();

        // The preview MPK, preview PLY and stream PLY paths are passed whether or not those files
        // exist, unlike incrementalAlign, which substitutes empty strings.
        File output_ply = ProjectFileManager.INSTANCE.getOutputPlyFile(projectId, scanId, deviceType);
        output_ply_path = output_ply.getAbsolutePath();

        // 预览点云路径
        File preview_mpk_partition = ProjectFileManager.INSTANCE.getPreviewPointCloudMpkFile(projectId, scanId, deviceType);
        preview_mpk_file = preview_mpk_partition.getAbsolutePath();

        File preview_ply_partition = ProjectFileManager.INSTANCE.getPreviewPointCloudPlyFile(projectId, scanId, deviceType);
        preview_ply_file = preview_ply_partition.getAbsolutePath();

        File stream_ply_partition = ProjectFileManager.INSTANCE.getStreamPlyFile(projectId, scanId, deviceType);
        partition_ply_file = stream_ply_partition.getAbsolutePath();

        String outputPlyFilterName = "output_filter";
        File output_filter_ply_file = new File(output_ply.getParentFile(), outputPlyFilterName + ".ply");
        output_filter_ply_path = output_filter_ply_file.getAbsolutePath();

        File existingProjectDir = ProjectFileManager.INSTANCE.getExistingProjectDir(projectId);
        // A folder named after the scan, under the existing project directory, holds the
        // point_sampling.txt debug file and is created if absent.
        File galoisOutputFile3D = new File(existingProjectDir + "/" + scanId);
        if (!galoisOutputFile3D.exists()) {
            galoisOutputFile3D.mkdirs();
        }

        File debugPointSamplingData = new File(galoisOutputFile3D.getAbsolutePath(), "point_sampling.txt");

        RsLog.logDefault("pgm2Ply_Galois native exe " + deviceType + " " + projectId + " " + scanId);

        long startTime = System.currentTimeMillis();

        // The fixed numeric arguments are passed as is; the wall-clock time around this call is
        // logged.
        PointCloudUtil.pgm2PlyGalois(pano_file,
                depth_file,
                preview_mpk_file,
                preview_ply_file,
                partition_ply_file,
                output_ply_path,
                output_filter_ply_path,
                true, 800, 1600, 0.1f, isNeedColor, colorProcParam, debugPointSamplingData.getAbsolutePath(), compressDepthParam);

        long spendTime = System.currentTimeMillis() - startTime;
        RsLog.logDefault("pgm2Ply_Galois after native exe duration = " + spendTime + " " + deviceType + " " + projectId + " " + scanId);

        File depthMap = ProjectFileManager.INSTANCE.getDepthImageFile(projectId, scanId, deviceType);
        // The depth image is regenerated from the depth file only when it does not already exist,
        // so an existing image is left untouched here.
        if (!depthMap.exists()) {
            String depthImagePath = depthMap.getAbsolutePath();
            PointCloudUtil.reMapDepth(depth_file, depthImagePath);
        }
        return null;
    }

}
