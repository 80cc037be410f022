/*
 * Exports a project made of several video clips, joined by cut-scene transitions, into a single
 * video file. Before export, getOneExport loads each clip's embedded data, stabilizer and
 * optimization step, then creates the per-clip render delegates. It then hands the clip list,
 * background music, output settings and a RenderExportCallbackImpl to OneRenderExport. The
 * renderer calls back into that callback per clip, per frame and per transition to get render
 * settings, camera transforms, Lottie transition data and dashboard images. Most per-clip lists
 * here are indexed in step with mProjectParams.getVideoParamsList(), and the cut-scene list is
 * indexed by the clip that precedes each transition.
 */
package com.melsatra.sdk.export.task.single;

import com.melsatra.arvbmg.exporter.BMGExportInfo;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ExporterClip;
import com.melsatra.arvbmg.exporter.OneRenderExport;
import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.sdk.export.IExportTask;
import com.melsatra.sdk.export.task.ExportTaskUtils;
import com.melsatra.sdk.export.task.GetOneExportResult;
import com.melsatra.sdk.export.task.single.params.video.IExportVideoParams;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.model.listener.ILoadStabilizerListener;
import com.melsatra.sdk.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.sdk.ui.player.ReleasableImpl;
import com.melsatra.sdk.ui.player.delegate.CameraDelegate;
import com.melsatra.sdk.ui.player.delegate.CutSceneDelegate;
import com.melsatra.sdk.ui.player.delegate.DashBoardDelegate;
import com.melsatra.sdk.ui.player.delegate.ExtraViewDelegate;
import com.melsatra.sdk.ui.player.delegate.FloatTextDelegate;
import com.melsatra.sdk.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.sdk.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.sdk.ui.player.delegate.WatermarkDelegate;
import com.melsatra.sdk.ui.player.params.CutScene;
import com.melsatra.sdk.ui.player.params.SpeedSection;
import com.melsatra.sdk.ui.player.project.IProjectParams;
import com.melsatra.sdk.ui.player.utils.BMGUtils;
import com.melsatra.sdk.ui.player.utils.FilterInfoUtils;
import com.melsatra.sdk.ui.player.utils.GeneralParamsUtils;
import com.melsatra.sdk.ui.player.utils.LoadExtraUtils;
import com.melsatra.sdk.ui.player.video.IVideoParams;
import com.melsatra.sdk.util.FileUtils;
import com.melsatra.sdk.util.FrameworksPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single-export task whose extra-info loading can be interrupted by stopExport, and which retries
 * once on the software encoder when startExport fails while opening the hardware encoder.
 */
public class ProjectToVideoTask extends SingleExportTask implements IExportToVideo {

    private static final Logger sLogger = Logger.getLogger(ProjectToVideoTask.class);

    /**
     * Written by stopExport, possibly from another thread, and read between every loading step in
     * loadExtraInfo. Volatile makes the cancel visible to the loading loop without locking.
     */
    private volatile boolean mIsCanceled;

    private IProjectParams mProjectParams;
    private IExportVideoParams mExportVideoParams;

    /**
     * One releasable per clip, in the same order as the video params list; removeReference pairs
     * entries by index.
     */
    private List<IWorkReferenceReleasable> mWorkExporterReleasableImplList;

    /**
     * Built by createDelegates with one entry per clip, in clip order; getClipRenderInfo and
     * getClipFilterInfos index it by clip index.
     */
    private List<RenderOptionDelegate> mRenderOptionDelegateList;
    /**
     * Created in createDelegates; getBMGExportInfo and the filter helpers dereference it, so they
     * need createDelegates to have run first.
     */
    private WatermarkDelegate mWatermarkDelegate;

    public ProjectToVideoTask(int taskId, IProjectParams projectParams, IExportVideoParams exportVideoParams, ISingleExportListener listener) {
        super(taskId, listener);
        mProjectParams = projectParams;
        mExportVideoParams = exportVideoParams;
    }

    /**
     * Removes whatever was written to the output path, including a partial file left by a failed
     * attempt, before the encoder retry.
     */
    @Override
    protected void deleteExportFiles() {
        FileUtils.fullDelete(new File(mExportVideoParams.getPath()));
    }

    /**
     * Registers, on every clip's video params, a ReleasableImpl whose runnable calls stopExport,
     * so running any of them cancels this export.
     */
    @Override
    protected void addReference() {
        mWorkExporterReleasableImplList = new ArrayList<>();
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            ReleasableImpl workExporterReleasable = new ReleasableImpl(getClass().getSimpleName() + "_player", new Runnable() {
                @Override
                public void run() {
                    stopExport();
                }
            });
            videoParams.addReference(workExporterReleasable);
            mWorkExporterReleasableImplList.add(workExporterReleasable);
        }
    }

    /**
     * Detaches each releasable from the clip at the same index, assuming the clip list has not
     * changed since addReference. Nulling the list afterwards makes a repeated call skip every
     * removal.
     */
    @Override
    protected void removeReference() {
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            if (mWorkExporterReleasableImplList != null && mWorkExporterReleasableImplList.get(i) != null) {
                mProjectParams.getVideoParamsList().get(i).removeReference(mWorkExporterReleasableImplList.get(i));
            }
        }
        mWorkExporterReleasableImplList = null;
    }

    /**
     * Order matters here: loadExtraInfo must finish first, and createDelegates must run before the
     * OneRenderExport arguments are evaluated, because getBMGExportInfo and the callback read
     * mWatermarkDelegate and mRenderOptionDelegateList.
     */
    @Override
    protected GetOneExportResult getOneExport() {
        int loadExtraInfoResult = loadExtraInfo();
        if (loadExtraInfoResult != 0) {
            // -31010 is the code loadExtraInfo returns when mIsCanceled was set, so a cancel is
            // reported with a zero error code and no message rather than as a load failure.
            if (loadExtraInfoResult == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            } else {
                return new GetOneExportResult(null, new IExportTask.ExportResult(0, loadExtraInfoResult, "load extra info failed!"));
            }
        }
        // 创建 Delegate
        createDelegates();
        // 开始导出
        return new GetOneExportResult(new OneRenderExport(getExporterClips(), getBgmFileClip(), getBgmWeight(), getBMGExportInfo(), getRenderExportCallback()), null);
    }

    /**
     * Delegates to the base export and checks only results whose state is not 2.
     */
    @Override
    public IExportTask.ExportResult startExport() {
        IExportTask.ExportResult exportResult = super.startExport();
        if (exportResult.getState() != 2) {
            // Only a hardware-encoder open failure triggers the fallback; any other error is
            // returned unchanged.
            if (ExportTaskUtils.isExportFailForHardwareEncode(exportResult.exportError)) {
                // The failed attempt may have left a partial file at the output path, so it is
                // removed before retrying.
                deleteExportFiles();
                sLogger.w("open hardware encoder failed, use software encoder instead!");
                // The next getBMGExportInfo call reads this flag, so the recursive startExport
                // builds its export info with the software encoder.
                mExportVideoParams.setUseSoftwareEncoder(true);
                sLogger.w("retry export");
                exportResult = startExport();
            }
        }
        return exportResult;
    }

    /**
     * Sets the flag before anything else so the loadExtraInfo loop skips its remaining steps, then
     * cancels each clip's stabilizer load, which may be blocking, before stopping the base export.
     */
    @Override
    public void stopExport() {
        mIsCanceled = true;
        cancelLoadExtraInfo();
        super.stopExport();
    }

    /**
     * Rounds the requested width down to a multiple of 16 and logs an error when that changes the
     * value.
     */
    @Override
    public int getExportWidth() {
        int exportWidth = mExportVideoParams.getWidth();
        // Integer division floors here, for example 1925 / 16 = 120, so 16 * 120 = 1920, and the
        // error below is logged.
        int exportWidthCalculated = 16 * (exportWidth / 16);
        if (exportWidth != exportWidthCalculated) {
            sLogger.e("export width is not 16x, formatted from " + exportWidth + " to " + exportWidthCalculated);
        }
        return exportWidthCalculated;
    }

    /**
     * Height is passed through as given, without the multiple-of-16 rounding applied to the width.
     */
    @Override
    public int getExportHeight() {
        return mExportVideoParams.getHeight();
    }

    /**
     * Loads, for each clip in order, its embedded data, AAA data, exposure data, stabilizer and
     * optimization runnable. Once a step returns a nonzero code, every later step for every later
     * clip is skipped, so the first failure code is kept. A cancel at any point makes the result
     * -31010, even if an earlier step had already failed.
     */
    private int loadExtraInfo() {
        int code = 0;
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            // Copied into a final local so the anonymous progress listener below can log which
            // clip is loading.
            final int clipIndex = i;
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
            // 加载内嵌的 Data
            if (!mIsCanceled && code == 0) {
                code = LoadExtraUtils.loadExtraData(videoParams, getClass().getSimpleName(), -31012);
            }
            if (!mIsCanceled && code == 0) {
                code = LoadExtraUtils.loadAAAData(videoParams, getClass().getSimpleName(), -31012);
            }
            if (!mIsCanceled && code == 0) {
                code = LoadExtraUtils.loadExposureData(videoParams, getClass().getSimpleName(), -31012);
            }
            // 加载 陀螺仪
            if (!mIsCanceled && code == 0) {
                // The stabilizer load reports progress through this listener, which is used only
                // for debug logging. The two trailing codes are passed through to LoadExtraUtils
                // as given.
                code = LoadExtraUtils.loadStabilizer(videoParams, true, new ILoadStabilizerListener() {
                    @Override
                    public void onStabilizerLoadProgress(long offset, long total) {
                        sLogger.d("clipIndex: " + clipIndex + " onStabilizerLoadProgress: " + offset + " / " + total);
                    }
                }, getClass().getSimpleName(), -31011, -31012);
            }
            // 优化 Runnable
            if (!mIsCanceled && code == 0) {
                // The optimization runnable is optional per clip and runs synchronously on this
                // thread.
                if (videoParams.getOptimizationRunnable() != null) {
                    videoParams.getOptimizationRunnable().run();
                }
            }
        }
        return mIsCanceled ? -31010 : code;
    }

    /**
     * Asks every clip to cancel its stabilizer, including clips whose loading has not started.
     */
    private void cancelLoadExtraInfo() {
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            videoParams.cancelStabilizer();
        }
    }

    /**
     * The watermark delegate covers the whole project, while render-option delegates are created
     * one per clip in clip order. Each call replaces the previous delegates.
     */
    private void createDelegates() {
        mWatermarkDelegate = new WatermarkDelegate(mProjectParams);
        mRenderOptionDelegateList = new ArrayList<>();
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);
            // The same video params object is supplied for both constructor arguments.
            mRenderOptionDelegateList.add(new RenderOptionDelegate(videoParams, videoParams));
        }
    }

    /**
     * Builds one ExporterClip per clip, at the same index as its video params.
     */
    private ExporterClip[] getExporterClips() {
        ExporterClip[] mBMGClips = new ExporterClip[mProjectParams.getVideoParamsList().size()];
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);
            // A clip followed by another one receives the duration of the cut scene at its own
            // index; the last clip receives 0. For three clips, clips 0 and 1 use cut scenes 0 and
            // 1 and clip 2 uses 0L, so the cut-scene list needs at least one entry fewer than the
            // clip list.
            mBMGClips[i] = BMGUtils.prepareExporterClip(videoParams.getUrlsForPlay(), videoParams.isVideo(), videoParams.getDurationInMs(), videoParams.hasAudio(), videoParams.getSourceVolume(), videoParams.getSpeedSectionList(), videoParams.getSpeedFactor(), videoParams.getTrimStart(), videoParams.getTrimEnd(), i < (mProjectParams.getVideoParamsList().size() - 1) ? mProjectParams.getCutSceneList().get(i).getDuration() : 0L, videoParams.getExtraInfoPos(), videoParams.getFrameCount(), true);
        }
        return mBMGClips;
    }

    /**
     * Returns null when the project has no background music, and getBgmWeight then returns a
     * weight of 0 to match.
     */
    private ExporterClip getBgmFileClip() {
        return mProjectParams.containsBgmData() ? BMGUtils.prepareBgmExporterClip(mProjectParams.getBgmUrl(), mProjectParams.getBgmDuration(), mProjectParams.getBgmOffset()) : null;
    }

    private double getBgmWeight() {
        return mProjectParams.containsBgmData() ? mProjectParams.getBgmWeight() : 0;
    }

    /**
     * Builds the output settings from the export params, using the width rounded down by
     * getExportWidth. It then adds interpolation edges when any clip slows below its base speed,
     * and a watermark when the delegate enables it.
     */
    private BMGExportInfo getBMGExportInfo() {
        BMGExportInfo bmgExportInfo = new BMGExportInfo(mExportVideoParams.getPath(), FrameworksPathUtils.getCacheCutSceneProjectPath(), getExportWidth(), getExportHeight(), mExportVideoParams.getBitrate(), mExportVideoParams.getFps(), false, false, true, false, mExportVideoParams.getMp4Type(), mExportVideoParams.getMetaDataMake(), mExportVideoParams.getMetaDataModel(), null, mExportVideoParams.getPriorityFpsNum(), mExportVideoParams.getPriorityFpsDen(), mExportVideoParams.isUseSoftwareDecoder(), mExportVideoParams.isUseSoftwareEncoder(), "veryfast", "baseline", "zerolatency", 1, 0, false, false, true, true, false, mExportVideoParams.getStarrySkyK());
        boolean useFrameInterpolation = false;
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            List<SpeedSection> speedSectionList = videoParams.getSpeedSectionList();
            if (speedSectionList != null) {
                for (SpeedSection speedSection : speedSectionList) {
                    // A section slower than the clip's own speed factor needs frame interpolation.
                    // For example, a speed factor of 1.0 and a section speed of 0.5 set the flag.
                    if (speedSection.getSpeed() < videoParams.getSpeedFactor()) {
                        useFrameInterpolation = true;
                        // This break leaves only the section loop; the check below is needed to
                        // stop scanning the remaining clips.
                        break;
                    }
                }
                if (useFrameInterpolation) {
                    break;
                }
            }
        }
        if (useFrameInterpolation) {
            // The same edge values are computed again in onFrameRender to correct the fov of
            // interpolated frames, so both places must use the same width and height.
            int[] edgeInfo = ExportTaskUtils.getFrameInterpolationEdges(getExportWidth(), getExportHeight());
            sLogger.d("setEdgeInfo: " + Arrays.toString(edgeInfo));
            // 补帧留白
            bmgExportInfo.setEdgeInfo(edgeInfo[0], edgeInfo[1], edgeInfo[2], edgeInfo[3]);
        }
        if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
            // 水印参数
            ImageAsset imageAsset = new ImageAsset(mProjectParams.getVideoParamsList().get(0).getWatermarkResourcesPath());
            // Parsing fills in the image's width and height, which getWatermarkRect needs to size
            // the watermark.
            imageAsset.parse(256);
            float[] watermarkRect = mWatermarkDelegate.getWatermarkRect(getExportWidth(), getExportHeight(), imageAsset.getWidth(), imageAsset.getHeight(), true);
            // The float rectangle is truncated to ints, so fractional pixel positions are dropped
            // rather than rounded.
            bmgExportInfo.setWaterMark((int) watermarkRect[0], (int) watermarkRect[1], (int) watermarkRect[2], (int) watermarkRect[3], mProjectParams.getVideoParamsList().get(0).getWatermarkResourcesPath(), 0);
        }
        return bmgExportInfo;
    }

    /**
     * Each call builds a new callback, whose constructor creates fresh camera, free-capture,
     * extra-view and cut-scene delegates.
     */
    private OneRenderExport.RenderExportCallback getRenderExportCallback() {
        return new RenderExportCallbackImpl();
    }

    @Override
    protected void onComplete() {

    }

    /**
     * Answers the renderer's per-clip and per-frame requests using delegate lists built once in
     * the constructor, indexed by clip, or by preceding clip for cut scenes. It also reads the
     * outer task's render-option and watermark delegates, so the outer createDelegates must have
     * run first.
     */
    private class RenderExportCallbackImpl implements OneRenderExport.RenderExportCallback {

        private List<CameraDelegate> mCameraDelegateList = new ArrayList<>();
        /**
         * Holds a null entry for clips whose camera is not supported, which keeps it index-aligned
         * with mCameraDelegateList.
         */
        private List<FreeCaptureDelegate> mFreeCaptureDelegateList = new ArrayList<>();
        private List<ExtraViewDelegate> mExtraViewDelegateList = new ArrayList<>();
        /**
         * Indexed by the clip before each transition, matching how getExporterClips assigns
         * cut-scene durations.
         */
        private List<CutSceneDelegate> mCutSceneDelegateList;

        private RenderExportCallbackImpl() {
            for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
                IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);
                CameraDelegate cameraDelegate = new CameraDelegate();
                cameraDelegate.setCameraParams(videoParams);
                mCameraDelegateList.add(cameraDelegate);
                // Only clips that support the camera get a controller, an aspect update and a
                // free-capture delegate; other clips add null so later lookups by clip index stay
                // aligned.
                if (mCameraDelegateList.get(i).supportCamera()) {
                    BaseCameraController baseCameraController = new BaseCameraController();
                    mCameraDelegateList.get(i).setCameraController(baseCameraController);
                    mCameraDelegateList.get(i).updateCameraAspectIfNeeded();
                    FreeCaptureDelegate freeCaptureDelegate = new FreeCaptureDelegate();
                    freeCaptureDelegate.setFreeCaptureParams(videoParams);
                    mFreeCaptureDelegateList.add(freeCaptureDelegate);
                } else {
                    mFreeCaptureDelegateList.add(null);
                }
                // The dashboard and float-text delegates are reachable only through the extra-view
                // delegate that wraps them.
                DashBoardDelegate dashBoardDelegate = new DashBoardDelegate();
                dashBoardDelegate.setDashBoardParams(videoParams);
                FloatTextDelegate floatTextDelegate = new FloatTextDelegate();
                floatTextDelegate.setFloatTextParams(videoParams);
                ExtraViewDelegate extraViewDelegate = new ExtraViewDelegate();
                extraViewDelegate.setExtraViewParams(videoParams);
                extraViewDelegate.setDashboardDelegate(dashBoardDelegate);
                extraViewDelegate.setFloatTextDelegate(floatTextDelegate);
                mExtraViewDelegateList.add(extraViewDelegate);
            }
            mCutSceneDelegateList = new ArrayList<>();
            // One delegate per cut scene, in list order.
            for (CutScene cutScene : mProjectParams.getCutSceneList()) {
                CutSceneDelegate cutSceneDelegate = new CutSceneDelegate();
                cutSceneDelegate.setCutScene(cutScene);
                mCutSceneDelegateList.add(cutSceneDelegate);
            }
        }

        @Override
        public ClipRenderInfo onGetClipRenderInfo(int clipIndex) {
            return getClipRenderInfo(clipIndex);
        }

        /**
         * Updates the camera transform for this frame only when the clip supports the camera, has
         * a controller and has a free-capture delegate with free capture enabled; otherwise the
         * camera is left as it was.
         */
        @Override
        public void onFrameRender(int clipIndex, double videoPts, double absStartTime, double playSpeed, boolean isFrameInterpolated) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
            CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
            final FreeCaptureDelegate freeCaptureDelegate = mFreeCaptureDelegateList.get(clipIndex);
            if (cameraDelegate != null && cameraDelegate.supportCamera() && cameraDelegate.getCameraController() != null && freeCaptureDelegate != null && freeCaptureDelegate.supportFreeCapture()) {
                // Free Capture Only
                Transform transform = freeCaptureDelegate.getTransform(FreeCaptureDelegate.getFrameTimestampFormatted((long) videoPts, videoParams.getTrimStart(), videoParams.getTrimEnd()), true);
                // frameInterpolation fov
                if (isFrameInterpolated) {
                    // Interpolated frames carry the edge padding set in getBMGExportInfo, so the
                    // fov is recomputed for that padding. The first edge value is passed alongside
                    // the width and the second alongside the height.
                    float originFovY = transform.getFov();
                    int[] frameInterpolationEdges = ExportTaskUtils.getFrameInterpolationEdges(getExportWidth(), getExportHeight());
                    float fovY = ExportTaskUtils.getFrameInterpolationFov(GeneralParamsUtils.switchWidthAndHeight(videoParams.isRotateEnabled(), videoParams.getRotateDegree()), getExportWidth(), frameInterpolationEdges[0], getExportHeight(), frameInterpolationEdges[1], transform.getFov());
                    transform.setFov(fovY);
                    float newFovY = transform.getFov();
                    sLogger.d("frame interpolation detected, fov is changed from " + originFovY + " to " + newFovY);
                }
                // 设置CameraDelegate的姿态
                cameraDelegate.setTransform(transform);
            }
        }

        /**
         * Applies the same free-capture transform rule as onFrameRender to both clips of a
         * transition, without the frame-interpolation fov adjustment.
         */
        @Override
        public void onCutSceneFrameRender(int curClipIndex, double curVideoPts, double curAbsStartTime, double curPlaySpeed, int nextClipIndex, double nextVideoPts, double nextAbsStartTime, double nextPlaySpeed) {
            // 当前片段
            IVideoParams curVideoParams = mProjectParams.getVideoParamsList().get(curClipIndex);
            CameraDelegate curCameraDelegate = mCameraDelegateList.get(curClipIndex);
            final FreeCaptureDelegate curFreeCaptureDelegate = mFreeCaptureDelegateList.get(curClipIndex);
            if (curCameraDelegate != null && curCameraDelegate.supportCamera() && curCameraDelegate.getCameraController() != null && curFreeCaptureDelegate != null && curFreeCaptureDelegate.supportFreeCapture()) {
                // Free Capture Only
                curCameraDelegate.setTransform(curFreeCaptureDelegate.getTransform(FreeCaptureDelegate.getFrameTimestampFormatted((long) curVideoPts, curVideoParams.getTrimStart(), curVideoParams.getTrimEnd()), true));
            }
            // 下一个片段
            IVideoParams nextVideoParams = mProjectParams.getVideoParamsList().get(nextClipIndex);
            CameraDelegate nextCameraDelegate = mCameraDelegateList.get(nextClipIndex);
            final FreeCaptureDelegate nextFreeCaptureDelegate = mFreeCaptureDelegateList.get(nextClipIndex);
            if (nextCameraDelegate != null && nextCameraDelegate.supportCamera() && nextCameraDelegate.getCameraController() != null && nextFreeCaptureDelegate != null && nextFreeCaptureDelegate.supportFreeCapture()) {
                // Free Capture Only
                nextCameraDelegate.setTransform(nextFreeCaptureDelegate.getTransform(FreeCaptureDelegate.getFrameTimestampFormatted((long) nextVideoPts, nextVideoParams.getTrimStart(), nextVideoParams.getTrimEnd()), true));
            }
        }

        /**
         * Gets the transition setup from the cut-scene delegate at the current clip's index. It
         * attaches freshly built render info for both clips, current first and then next.
         */
        @Override
        public BMGSessionRender.LottieSetupInfo onLottieSetup(int curClipIndex, int nextClipIndex, double curClipTimestamp) {
            BMGSessionRender.LottieSetupInfo lottieSetupInfo = mCutSceneDelegateList.get(curClipIndex).getLottieSetupInfo(mProjectParams.getVideoParamsList().get(curClipIndex), mProjectParams.getVideoParamsList().get(nextClipIndex), getExportWidth(), getExportHeight());
            lottieSetupInfo.mClipRenderInfos = new ClipRenderInfo[] {getClipRenderInfo(curClipIndex), getClipRenderInfo(nextClipIndex)};
            // Transitions get only the watermark filter, not either clip's own filters.
            lottieSetupInfo.mFilterInfos = getCutSceneFilterInfos();
            return lottieSetupInfo;
        }

        /**
         * Only the current clip's timestamp and overflow reach the delegate; the other arguments
         * are not used.
         */
        @Override
        public LottieUpdateInfo onLottieUpdate(int curClipIndex, int nextClipIndex, double curClipTimestamp, double curClipOverflow, double totalCutSceneDuration) {
            return mCutSceneDelegateList.get(curClipIndex).getLottieUpdateInfo(curClipTimestamp, curClipOverflow);
        }

        @Override
        public DashBoardImage onGetDashboard(int clipIndex, double videoPts, double absStartTime, double alphaMaskType) {
            // The timestamp is truncated to a long, and the image is sized to the rounded export
            // width and the height.
            return mExtraViewDelegateList.get(clipIndex).getExtraViewData((long)videoPts, getExportWidth(), getExportHeight());
        }

        /**
         * Builds the full render settings for one clip from its render-option delegate, camera
         * delegate and video params; every call returns a new object.
         */
        private ClipRenderInfo getClipRenderInfo(int clipIndex) {
            RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
            CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
            ClipRenderInfo clipRenderInfo = new ClipRenderInfo();
            // 默认MODEL
            RenderModelType renderModelType = renderOptionDelegate.getRenderModelType(0);
            clipRenderInfo.setModelType(renderModelType.getType());
            // 设置镜头朝向，需要考虑渲染类型是否支持
            if (cameraDelegate.supportCameraFacing(renderModelType.getType())) {
                clipRenderInfo.setCameraFacing(videoParams.getCameraFacing());
            }
            // 设置 PLANE 旋转，需要考虑是否是PLANE视频
            if (videoParams.isRotateEnabled() && videoParams.getFileType() == FileType.UNPANORAMA) {
                clipRenderInfo.setPlaneRotationDegreee(videoParams.getRotateDegree());
            }
            // 设置拼接角度，要考虑是否需要拼接
            if (renderOptionDelegate.needBlend(videoParams.getFileType(), renderModelType.getType())) {
                clipRenderInfo.setColorAdjust(videoParams.isColorAdjustEnabled());
                // A negative blend angle leaves the ClipRenderInfo default untouched.
                if (videoParams.getBlendAngleRad() >= 0) {
                    clipRenderInfo.setBlendAngleRad(videoParams.getBlendAngleRad());
                }
            }
            // 内容模式
            clipRenderInfo.setContentMode(renderOptionDelegate.getFitMode());
            // 双眼分离
            clipRenderInfo.setImageLayout(renderOptionDelegate.getImageLayout(false));
            // 旋转相机控制
            clipRenderInfo.setBaseCameraController(cameraDelegate.getCameraController());
            // 设置关于陀螺仪的参数
            BMGStabilizer bmgStabilizer = videoParams.getStabilizer();
            // Stabilizer and stabilizing type are set only when a stabilizer was loaded; the
            // dynamic-stitch choice below still receives the stabilizer, even when it is null.
            if (bmgStabilizer != null) {
                clipRenderInfo.setStabilizer(bmgStabilizer);
                clipRenderInfo.setStabilizingType(videoParams.getStabilizingType());
            }
            // 设置动态拼接
            clipRenderInfo.setDynamicStitchType(renderOptionDelegate.getDynamicStitchType(videoParams.isDynamicStitch(), renderOptionDelegate.needDynamicModel(videoParams.isDynamicStitch(), videoParams.isColorAdjustEnabled(), videoParams.isImageFusion()), renderModelType.getType(), videoParams.getStabilizer(), true));
            // 设置影像融合
            clipRenderInfo.setImageFusion(videoParams.isImageFusion());
            // 设置原点
            clipRenderInfo.setOffset(renderModelType.getOffset());
            // Logo信息
            clipRenderInfo.setLogoInfo(renderOptionDelegate.getLogoInfo(renderOptionDelegate.isLogoEnabled()));
            // Filter数组
            clipRenderInfo.setFilterInfos(getClipFilterInfos(clipIndex));
            // 运动拖影
            clipRenderInfo.setMaxMotionBlurNum(ExportTaskUtils.getMotionBlurNum(mProjectParams.getVideoParamsList().get(clipIndex)));
            // 球面网格
            clipRenderInfo.setSphereSlices(100);
            clipRenderInfo.setSphereStacks(50);
            // 超级夜景
            clipRenderInfo.setEnableSuperNight(videoParams.isSuperNight());
            // The noise level is set only with super night; when super night is on, denoise and
            // HDR are turned off whatever their own flags say, though their levels are still
            // copied.
            if (videoParams.isSuperNight()) {
                clipRenderInfo.setSuperNightNoiseLevel(videoParams.getSuperNightDenoiseLevel());
            }
            clipRenderInfo.setEnableDenoise(!videoParams.isSuperNight() && videoParams.isDenoise());
            clipRenderInfo.setDenoiseLevel(videoParams.getDenoiseLevel());
            clipRenderInfo.setEnableHDR(!videoParams.isSuperNight() && videoParams.isHDREnabled());
            clipRenderInfo.setHdrStrength(videoParams.getHDRStrength());
            clipRenderInfo.setHdrLevel(videoParams.getHDREffectLevel());
            // 以上设置片段渲染属性
            return clipRenderInfo;
        }

        /**
         * Merges the clip's own filters with the watermark filter, which is null when the
         * watermark is disabled.
         */
        private ClipRenderInfo.FilterInfo[] getClipFilterInfos(int clipIndex) {
            ClipRenderInfo.FilterInfo[] filterInfoArray = mRenderOptionDelegateList.get(clipIndex).getFilterInfoArray();
            ClipRenderInfo.FilterInfo watermarkFilterInfo = mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark()) ? mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark()) : null;
            return FilterInfoUtils.mergeFilterInfos(filterInfoArray, watermarkFilterInfo);
        }

        /**
         * Builds a filter array from the watermark filter alone, which is null when the watermark
         * is disabled.
         */
        private ClipRenderInfo.FilterInfo[] getCutSceneFilterInfos() {
            ClipRenderInfo.FilterInfo watermarkFilterInfo = mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark()) ? mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark()) : null;
            return FilterInfoUtils.getFilterInfos(watermarkFilterInfo);
        }
    }

}
