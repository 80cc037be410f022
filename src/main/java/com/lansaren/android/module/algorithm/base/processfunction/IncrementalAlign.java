/*
 * Drives a native incremental aligner that places a new scan relative to earlier scans, with all
 * native state keyed by projectId_sessionId. The constructor creates the project's align
 * directories, picks a thread count and copies model and config assets into the incremental source
 * directory through prepareModelFiles. Every method that calls the aligner, except
 * updateAlignPromptMatrix, first calls setupAligner, which registers the session and a callback
 * forwarding updated poses to matUpdateListener. incrementalAlign, manualAlignScan and deleteScan
 * pass depth and confidence inputs for the reference project's scans on one floor plus the target
 * scan, and the two align methods keep their result in lastResult.
 */
package com.lansaren.android.module.algorithm.base.processfunction;

import com.lansaren.android.log.RsLog;
import com.lansaren.android.model.DownloadStatus;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.utils.FileManager2;
import com.lansaren.android.utils.FileUtils;
import com.lansaren.android.utils.GeneralUtil;
import com.lansaren.infrastructure.cppinterface.AlignResultWrapper;
import com.lansaren.infrastructure.cppinterface.AlignerWrapper;
import com.lansaren.infrastructure.cppinterface.CameraPose;
import com.lansaren.infrastructure.cppinterface.DepthFusionInputScan;
import com.lansaren.infrastructure.cppinterface.RSAlignerWrapperCallback;
import com.lansaren.infrastructure.cppinterface.StdVectorCameraPose;
import com.lansaren.infrastructure.cppinterface.StdVectorDepthFusionInputScan;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncrementalAlign {


    /**
     * Receives one map per native pose update, from scan id to that scan's matrix; the callback
     * built in setupAligner calls it only when a listener is set.
     */
    public interface AlignScanMatUpdateListener {

        void onMatrixUpdated(Map<String, float[]> stringMap);
    }

    static {
        // Runs on first use of the class; if the library cannot be loaded, class initialization
        // fails and no IncrementalAlign can be created.
        System.loadLibrary("basic_galois_ability");
    }

    /**
     * One wrapper per instance, but every native call also passes alignKey, which selects the
     * native session.
     */
    public AlignerWrapper aligner = new AlignerWrapper();
    public final String projectId;
    public String sessionId;
    public String alignKey;
    
    
    /**
     * alignDir is per session (ALIGN/<sessionId>); the log, data and source directories are shared
     * by every session of the project.
     */
    public String alignDir;
    public String alignLogDir;
    public String alignDataDir;
    public String projectDir;
    public String alignSourceDir;
    
    
    /**
     * Model paths stay null until prepareModelFiles runs to its end; setupAligner treats any null
     * among them as a reason to call it again.
     */
    public String configPath;
    public String kdTreeMaskPath;
    public String sphorbPath;
    public String featureModelPath;
    public String panoCoarseModelPath;
    public String panoFineModelPath;
    public String depthSegModelPath;
    public int threadCount;
    /**
     * Holds the last result from incrementalAlign or manualAlignScan; getWorkflag and
     * getBestPairScanId read it and return "" while it is null.
     */
    public AlignResultWrapper lastResult = null;
    public AlignScanMatUpdateListener matUpdateListener;




    public IncrementalAlign(String projectId, String sessionId) {
        this.projectId = projectId;
        this.sessionId = sessionId;
        // For projectId "p1" and sessionId "s2" the key is "p1_s2"; this class does not recompute
        // it if sessionId is later reassigned.
        this.alignKey = projectId + "_" + sessionId;
        

        // Resulting layout, e.g. for sessionId s2: <project>/ALIGN/s2, <project>/align_log,
        // <project>/align_data and <project>/align_source.
        projectDir = FileManager2.getProjectDir(projectId).getAbsolutePath();
        alignDir = projectDir + File.separator + "ALIGN" + File.separator + sessionId;
        alignLogDir = projectDir + File.separator + "align_log";
        alignDataDir = projectDir + File.separator + "align_data";
        alignSourceDir = projectDir + File.separator + "align_source";

        // mkdirs results are not checked; prepareModelFiles later reports only whether the session
        // directory exists.
        File dataDir = new File(alignDataDir);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        File alignDir = new File(alignSourceDir);
        if (!alignDir.exists()) {
            alignDir.mkdirs();
        }


        File workspace = new File(this.alignDir);
        if (!workspace.exists()) {
            workspace.mkdirs();
        }
        File log_dir = new File(alignLogDir);
        if (!log_dir.exists()) {
            log_dir.mkdirs();
        }

        int availableProcessorCount = Runtime.getRuntime().availableProcessors();
        // Half the reported cores: 8 cores give 4 threads, and a single core gives 0, which is
        // replaced by 4.
        threadCount = availableProcessorCount / 2;
        if (threadCount == 0) {
            threadCount = 4;
        }

        // Asset failures are only logged; the object is still built, and setupAligner retries
        // while model paths are null.
        boolean alignFilesOk = prepareModelFiles();
        RsLog.logAlgorithm("标定文件完整性校验:" + alignFilesOk);
    }

    /**
     * Copies the algorithm assets into the incremental source directory and records their paths.
     * The config and kd-tree mask files are copied on every call; the other files and the SPHORB
     * directory only when absent, so an existing file is kept whatever its content. The first
     * failed copy returns false before any path is set.
     */
    public synchronized boolean prepareModelFiles() {
        File configDir = ProjectFileManager.INSTANCE.getIncrementalSourceDir();
        File configYamlFile = new File(configDir, "config_cyclops.yaml");
        File sphKdTreeFile = new File(configDir, "sphkdtree_mask_1280.yml.gz");
        File sphorbDir = new File(configDir, "SPHORB");
        File featureFile = new File(configDir, "t26a_fp16.mnn");
        File featureFileReranker = new File(configDir, "t26a_reranker_fp16_bs8.mnn");
        File a30File = new File(configDir, "a30.9.2_fp16_bs1.mnn");
        File indoorGlass = new File(configDir, "indoorglass448_20230905.mnn");
        File panoCoarseFile = new File(configDir,"pano_match_20240223_coarse.mnn");
        File panoFineFile = new File(configDir,"pano_match_20240223_fine.mnn");
        File depthSegFile = new File(configDir,"phone_depthseg_v250410.mnn");
        File imuFile = new File(configDir,"imu_l01.2.7_fp16_bs1.mnn");
        File paramsFile = new File(configDir,"params.yaml");
        File patchworkYamlFile = new File(configDir,"patchwork_params.yaml");



        // The result of this first copy is discarded; only the check on the copy below decides
        // whether to continue.
        FileUtils.copyAssetToFile("config_cyclops.yaml", configYamlFile);
        boolean assetsFileOk = true;
        assetsFileOk = FileUtils.copyAssetToFile("config_cyclops.yaml", configYamlFile);
        if (!assetsFileOk) {
            return false;
        }

        assetsFileOk = FileUtils.copyAssetToFile("sphkdtree_mask_1280.yml", sphKdTreeFile);
        if (!assetsFileOk) {
            return false;
        }
        if (!imuFile.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("imu_l01.2.7_fp16_bs1.mnn", imuFile);
            if (!assetsFileOk) {
                return false;
            }
        }
        if (!featureFile.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("t26a_fp16.mnn", featureFile);
            if (!assetsFileOk) {
                return false;
            }
        }
        if (!featureFileReranker.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("t26a_reranker_fp16_bs8.mnn", featureFileReranker);
            if (!assetsFileOk) {
                return false;
            }
        }
        if (!a30File.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("a30.9.2_fp16_bs1.mnn", a30File);
            if (!assetsFileOk) {
                return false;
            }
        }
        if (!indoorGlass.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("indoorglass448_20230905.mnn", indoorGlass);
            if (!assetsFileOk) {
                return false;
            }
        }

        if (!panoCoarseFile.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("pano_match_20240223_coarse.mnn", panoCoarseFile);
            if (!assetsFileOk) {
                return false;
            }
        }

        if (!panoFineFile.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("pano_match_20240223_fine.mnn", panoFineFile);
            if (!assetsFileOk) {
                return false;
            }
        }

        if (!depthSegFile.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("phone_depthseg_v250410.mnn", depthSegFile);
            if (!assetsFileOk) {
                return false;
            }
        }
        if (!paramsFile.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("params.yaml",paramsFile);
            if (!assetsFileOk) {
                return false;
            }
        }
        if (!patchworkYamlFile.exists()) {
            assetsFileOk = FileUtils.copyAssetToFile("patchwork_params.yaml", patchworkYamlFile);
            if (!assetsFileOk) {
                return false;
            }
        }
        // The whole SPHORB asset directory is copied into the source directory.
        if (!sphorbDir.exists()) {
            assetsFileOk = FileUtils.copyAssetsDir("SPHORB", ProjectFileManager.INSTANCE.getIncrementalSourceDir().getAbsolutePath());
            if (!assetsFileOk) {
                return false;
            }
        }
        // The count check runs even after a fresh copy: with 49 or more files the directory counts
        // as complete, while 48 files, say, cause a delete and another copy.
        int count = FileUtils.countFiles(sphorbDir);

        // An incomplete SPHORB directory is deleted and copied again from the assets
        if (count < 49) {
            FileUtils.deleteDirectory(sphorbDir.getAbsolutePath());
            assetsFileOk = FileUtils.copyAssetsDir("SPHORB", ProjectFileManager.INSTANCE.getIncrementalSourceDir().getAbsolutePath());
            if (!assetsFileOk) {
                return false;
            }
        } else {
            RsLog.logDefault("SPHORB文件完整");

        }

        // Fields are assigned only here, after every copy has succeeded, so a failed call leaves
        // earlier values untouched.
        configPath = configYamlFile.getAbsolutePath();
        kdTreeMaskPath = sphKdTreeFile.getAbsolutePath();
        sphorbPath = sphorbDir.getAbsolutePath();
        featureModelPath = featureFile.getAbsolutePath();
        panoCoarseModelPath = panoCoarseFile.getAbsolutePath();
        panoFineModelPath = panoFineFile.getAbsolutePath();
        depthSegModelPath = depthSegFile.getAbsolutePath();
        // The return value reports whether the session's align directory exists, not the assets,
        // which were already checked above.
        return new File(alignDir).exists();
    }

    public void setMatUpdateListener(AlignScanMatUpdateListener listener) {
        this.matUpdateListener = listener;
    }

    public String getWorkflag() {
        if (lastResult == null) return "";
        return lastResult.getWorkflag();
    }

    /**
     * Returns null when setup fails, the native lookup reports failure, the matrix is null or the
     * reformatted text is empty; otherwise the matrix goes to text, is reformatted by GeneralUtil
     * and parsed back into the returned array.
     */
    public float[] getTransformMatrix(String scanId) {
        if (!setupAligner()) {
            return null;
        }
        AlignResultWrapper result = aligner.getTransform(alignKey, scanId);
        if (!result.getIsSuccess()) {
            return null;
        }
        float[] matrix = result.getMatrix();
        if (matrix == null) {
            return null;
        }

        String matrixString = GeneralUtil.matrixToString(matrix);
        matrixString = GeneralUtil.reformatMatrixString(matrixString);
        if (matrixString == null || matrixString.isEmpty()) {
            return null;
        }
        return GeneralUtil.stringToMatrix(matrixString);
    }

    /**
     * Returns "" when setup fails; otherwise the native side's pair id for scanId under alignKey.
     */
    public String getPairScanId(String scanId) {
        if (!setupAligner()) {
            return "";
        }
        return aligner.getPairScanId(alignKey,scanId);
    }

    /**
     * Aligns one new scan automatically against the reference scans. A setup failure or a missing
     * image returns a wrapper with isSuccess false and leaves lastResult unchanged; an exception
     * during input building or the native call is caught, logged and also reported as failure.
     */
    public AlignResultWrapper incrementalAlign(
            String scanId,
            String newScanImagePath,
            String newScanPoseJson,
            String newScanDepthRssPath,
            String newScanConfRssPath,
            String referenceProjectId,
            int referenceFloorIndex
    ) {
        if (!setupAligner()) {
            AlignResultWrapper resultWrapper = new AlignResultWrapper();
            resultWrapper.setIsSuccess(false);
            return resultWrapper;
        }
        AlignResultWrapper resultWrapper = new AlignResultWrapper();
        File imageFile = new File(newScanImagePath);
        try {
            if (!imageFile.exists()) {
                RsLog.logAlgorithm("拷贝后的图片不存在");
                resultWrapper.setIsSuccess(false);
                return resultWrapper;
            }

            // This text is only written to the algorithm log; it is not passed to the aligner.
            StringBuilder alignerParams = new StringBuilder();
            alignerParams.append("深度判别params:")
                    .append(alignKey)
                    .append("\n")
                    .append(alignDir)
                    .append("\n")
                    .append(alignLogDir)
                    .append("\n")
                    .append(configPath)
                    .append("\n")
                    .append(featureModelPath)
                    .append("\n")
                    .append(kdTreeMaskPath)
                    .append("\n")
                    .append(scanId)
                    .append("\n")
                    .append(imageFile.getAbsolutePath())
                    .append("\n");



            RsLog.logAlgorithm(alignerParams.toString());

            // A missing reference project is only logged, so the native call then sees just the
            // new scan.
            ProjectModel projectModel = ProjectDataManager.Companion.getProjectModel(referenceProjectId);

            StdVectorDepthFusionInputScan cyclopsAlignScans = new StdVectorDepthFusionInputScan();

            if (projectModel == null) {
                RsLog.logAlgorithm("projectModel为空");
            } else {
                List<ScanModel> scanModels = projectModel.getScanModels();
                for (ScanModel scanModel : scanModels) {
                    // Only scans on referenceFloorIndex are used, e.g. floor 1 skips scans of
                    // floors 0 and 2.
                    if (scanModel.getFloorIndex() != referenceFloorIndex) {
                        continue;
                    }
                    // Paths come from project id, scan id and device type; whether the files exist
                    // is not checked here.
                    File depthFile = ProjectFileManager.INSTANCE.getDepthFile(referenceProjectId, scanModel.getScanId(),projectModel.getDeviceType());
                    File confFile = ProjectFileManager.INSTANCE.getConfidenceFile(referenceProjectId, scanModel.getScanId(),projectModel.getDeviceType());
                    String newScanDepthLocalPath = depthFile.getAbsolutePath();
                    String newScanConfLocalPath = confFile.getAbsolutePath();
                    DepthFusionInputScan fusionInputScan = new DepthFusionInputScan();
                    fusionInputScan.setScanId(scanModel.getScanId());
                    fusionInputScan.setDepthPath(newScanDepthLocalPath);
                    fusionInputScan.setConfidencePath(newScanConfLocalPath);
                    cyclopsAlignScans.add(fusionInputScan);
                }
            }


            // The new scan is appended after the references, with the depth and confidence paths
            // given by the caller.
            DepthFusionInputScan fusionInputScan = new DepthFusionInputScan();
            fusionInputScan.setScanId(scanId);
            fusionInputScan.setDepthPath(newScanDepthRssPath);
            fusionInputScan.setConfidencePath(newScanConfRssPath);
            cyclopsAlignScans.add(fusionInputScan);





            resultWrapper = aligner.incrementalCyclops(alignKey, scanId, imageFile.getAbsolutePath(),newScanPoseJson,newScanDepthRssPath,newScanConfRssPath, cyclopsAlignScans);
            lastResult = resultWrapper;
        } catch (Exception e) {
            e.printStackTrace();
            resultWrapper.setIsSuccess(false);

        }

        RsLog.logAlgorithm("深度判别结果=" + resultWrapper.getIsSuccess());
        return resultWrapper;
    }

    /**
     * Called before each native operation. It refills missing model paths, builds a new pose
     * callback and registers the session with the native aligner; when that succeeds and the
     * static alignerParams is non-null, the params are applied too. Any exception is logged and
     * turned into false.
     */
    public synchronized boolean setupAligner() {
        try {
            // The return value of prepareModelFiles is ignored here, so setup goes on with
            // whatever paths are set.
            if (configPath == null || featureModelPath == null || kdTreeMaskPath == null || panoCoarseModelPath == null || panoFineModelPath == null || depthSegModelPath == null) {
                prepareModelFiles();
            }
            // matUpdateListener is read when the callback fires, so a listener set after setup
            // still receives updates; a repeated scan id keeps only its last matrix.
            RSAlignerWrapperCallback callback = new RSAlignerWrapperCallback() {
                @Override
                public void matHasUpdate(StdVectorCameraPose stdVectorCameraPose) {

                    if (matUpdateListener != null) {
                        Map<String, float[]> tempMap = new HashMap<>();
                        for (int i = 0; i < stdVectorCameraPose.size(); i++) {
                            tempMap.put(stdVectorCameraPose.get(i).getScanid(), stdVectorCameraPose.get(i).getMatrix());
                        }
                        matUpdateListener.onMatrixUpdated(tempMap);
                    }
                }
            };
            // Hands ownership of the callback's native peer to the native side, so collection of
            // the Java object does not delete the callback the aligner still holds.
            callback.swigReleaseOwnership();
            boolean setupIncrementalAlignSuccess = aligner.setupIncrementalAlign(alignKey, alignDir, alignLogDir, configPath, featureModelPath, kdTreeMaskPath, alignDataDir,alignSourceDir,  threadCount, callback);

            // The default "" is non-null, so it is also passed to setAlignerParams.
            if (setupIncrementalAlignSuccess && alignerParams != null) {
                aligner.setAlignerParams(alignKey, alignerParams);
            }
            return setupIncrementalAlignSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            RsLog.logDefault("Cyclops判别, 初始化失败, e=" + e.getMessage());
            return false;
        }
    }

    /**
     * Static, so one value is shared by every instance and every session.
     */
    public static String alignerParams = "";




    /**
     * Adds a scan at a caller-given pose. It fails without calling the aligner when setup fails,
     * the image or depth RSS file is missing, or the matrix does not have exactly 16 values (a 3x3
     * array of 9 is rejected); unlike incrementalAlign it does not catch exceptions.
     */
    public AlignResultWrapper manualAlignScan(
            String scanId,
            String newScanImagePath,
            String newScanPoseJson,
            String newScanDepthRssPath,
            String newScanConfRssPath,
            float[] matrix,
            boolean updateHistory,
            String referenceProjectId,
            int referenceFloorIndex) {
        AlignResultWrapper resultWrapper = new AlignResultWrapper();
        if (!setupAligner()) {
            resultWrapper.setIsSuccess(false);
            return resultWrapper;
        }
        RsLog.logAlgorithm("开始强制添加，点位为" + scanId + ",路径为" + newScanImagePath);
        File newScanImageFile = new File(newScanImagePath);
        if (!newScanImageFile.exists()) {
            resultWrapper.setIsSuccess(false);
            return resultWrapper;
        }

        File newScanDepthRssFile = new File(newScanDepthRssPath);
        if (!newScanDepthRssFile.exists()) {
            resultWrapper.setIsSuccess(false);
            return resultWrapper;
        }

        if (matrix == null || matrix.length == 0 || matrix.length != 16) {
            resultWrapper.setIsSuccess(false);
            return resultWrapper;
        }

        ProjectModel projectModel = ProjectDataManager.Companion.getProjectModel(referenceProjectId);
        StdVectorDepthFusionInputScan cyclopsAlignScans = new StdVectorDepthFusionInputScan();
        // Reference scans are added only when the reference project exists and the download status
        // is null or DOWNLOADSUCCESS; otherwise the new scan is aligned alone.
        DownloadStatus downloadStatus = projectModel == null ? null : ProjectDataManager.Companion.getProjectDownloadStatus(projectModel.getServerProjectId());
        RsLog.logAlgorithm("项目下载状态 " + downloadStatus);
        if (projectModel != null && (downloadStatus == null || downloadStatus == DownloadStatus.DOWNLOADSUCCESS)) {
            List<ScanModel> scanModels = projectModel.getScanModels();
            for (ScanModel scanModel : scanModels) {
                if (scanModel.getFloorIndex() != referenceFloorIndex) {
                    continue;
                }
                File depthFile = ProjectFileManager.INSTANCE.getDepthFile(referenceProjectId, scanModel.getScanId(),projectModel.getDeviceType());
                File confFile = ProjectFileManager.INSTANCE.getConfidenceFile(referenceProjectId, scanModel.getScanId(),projectModel.getDeviceType());
                String newScanDepthLocalPath = depthFile.getAbsolutePath();
                String newScanConfLocalPath = confFile.getAbsolutePath();
                DepthFusionInputScan fusionInputScan = new DepthFusionInputScan();
                fusionInputScan.setScanId(scanModel.getScanId());
                fusionInputScan.setDepthPath(newScanDepthLocalPath);
                fusionInputScan.setConfidencePath(newScanConfLocalPath);
                cyclopsAlignScans.add(fusionInputScan);
            }
        }

        DepthFusionInputScan fusionInputScan = new DepthFusionInputScan();
        fusionInputScan.setScanId(scanId);
        fusionInputScan.setDepthPath(newScanDepthRssPath);
        fusionInputScan.setConfidencePath(newScanConfRssPath);
        cyclopsAlignScans.add(fusionInputScan);

        RsLog.logAlgorithm("开始强制添加start here");
        // lastResult is replaced even when the native call reports failure.
        AlignResultWrapper wrapper = aligner.manualAlignCyclops(alignKey, scanId, newScanImagePath, "", newScanDepthRssPath, newScanConfRssPath,matrix, false, false, updateHistory, cyclopsAlignScans);
        lastResult = wrapper;
        RsLog.logAlgorithm("结束强制添加end here, result=" + wrapper.getIsSuccess());
        return wrapper;
    }

    /**
     * Runs setupAligner first, so the session is registered even if it was never used; if setup
     * fails nothing is released.
     */
    public void releaseAligner() {
        if (!setupAligner()) {
            return;
        }
        RsLog.logAlgorithm("擦除incremental");
        aligner.releaseAligner(alignKey);
    }

    /**
     * Removes delScanId from the native session. It needs the reference project, failing with a
     * reason otherwise, and sends the same-floor reference inputs plus the deleted scan;
     * lastResult is not changed.
     */
    public synchronized AlignResultWrapper deleteScan(String delScanId,String referenceProjectId,int referenceFloorId) {
        AlignResultWrapper aDeleteResult = new AlignResultWrapper();
        if (!setupAligner()) {
            aDeleteResult.setIsSuccess(false);
            aDeleteResult.setFailReason("setup failed!");
            return aDeleteResult;
        }
        ProjectModel projectModel = ProjectDataManager.Companion.getProjectModel(referenceProjectId);
        if (projectModel == null) {
            aDeleteResult.setIsSuccess(false);
            aDeleteResult.setFailReason("project model not found!");
            return aDeleteResult;
        }
        StdVectorDepthFusionInputScan cyclopsAlignScans = new StdVectorDepthFusionInputScan();
        List<ScanModel> scanModels = projectModel.getScanModels();
        for (ScanModel scanModel : scanModels) {
            if (scanModel.getFloorIndex() != referenceFloorId) {
                continue;
            }
            File depthFile = ProjectFileManager.INSTANCE.getDepthFile(referenceProjectId, scanModel.getScanId(),projectModel.getDeviceType());
            File confFile = ProjectFileManager.INSTANCE.getConfidenceFile(referenceProjectId, scanModel.getScanId(),projectModel.getDeviceType());
            String newScanDepthLocalPath = depthFile.getAbsolutePath();
            String newScanConfLocalPath = confFile.getAbsolutePath();
            DepthFusionInputScan fusionInputScan = new DepthFusionInputScan();
            fusionInputScan.setScanId(scanModel.getScanId());
            fusionInputScan.setDepthPath(newScanDepthLocalPath);
            fusionInputScan.setConfidencePath(newScanConfLocalPath);
            cyclopsAlignScans.add(fusionInputScan);
        }
        // The deleted scan is sent by id only, with empty depth and confidence paths.
        DepthFusionInputScan fusionInputScan = new DepthFusionInputScan();
        fusionInputScan.setScanId(delScanId);
        fusionInputScan.setDepthPath("");
        fusionInputScan.setConfidencePath("");
        cyclopsAlignScans.add(fusionInputScan);
        return aligner.deleteScan(alignKey, delScanId, cyclopsAlignScans);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Passes caller-supplied matrices, one CameraPose per map entry in the map's iteration order,
     * to the aligner under target_project_id rather than alignKey; it does not call setupAligner.
     */
    public synchronized void updateAlignPromptMatrix(Map<String, float[]> prompt_matrix, String target_project_id) {
        StdVectorCameraPose stdVectorCameraPose = new StdVectorCameraPose();
        for (String id : prompt_matrix.keySet()) {
            float[] matrix = prompt_matrix.get(id);
            CameraPose cameraPose = new CameraPose();
            cameraPose.setScanid(id);
            cameraPose.setMatrix(matrix);
            stdVectorCameraPose.add(cameraPose);
        }
        RsLog.logDefault("updateAlignPromptMatrix " + prompt_matrix.size() + " identifier = " + target_project_id);
         aligner.updateMatrix(stdVectorCameraPose, target_project_id);
    }

    /**
     * Reads the best pair id from lastResult, "" before any align has run.
     */
    public String getBestPairScanId() {
        if (lastResult == null) return "";
        return lastResult.getBestPairScanId();
    }
}
