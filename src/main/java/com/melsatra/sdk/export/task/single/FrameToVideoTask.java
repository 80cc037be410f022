/*
 * Turns a list of frame timestamps into an encoded video. getOneExport first loads extra per-work
 * data, then creates the watermark and render-option delegates, and only then builds the
 * sequential exporter, because the export info and the frame callback both read those delegates.
 * The exporter then pulls a render setup and one frame per index from the callback, which fetches
 * each frame from the frame input at the listed timestamp. A volatile cancel flag, set by
 * stopExport or by releasing the work through the registered reference, is checked between loading
 * steps. A hardware encoder failure triggers a full rerun with the software encoder.
 */
package com.melsatra.sdk.export.task.single;

import com.melsatra.arvbmg.exporter.BMGExportInfo;
import com.melsatra.arvbmg.exporter.BMGSequentialExporter;
import com.melsatra.arvbmg.exporter.ExporterClip;
import com.melsatra.arvbmg.exporter.SequentialFrameInfo;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.sdk.export.IExportTask;
import com.melsatra.sdk.export.task.ExportTaskUtils;
import com.melsatra.sdk.export.task.GetOneExportResult;
import com.melsatra.sdk.export.task.single.params.video.IExportVideoParams;
import com.melsatra.sdk.export.task.single.params.video.IFrameInput;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.model.listener.ILoadStabilizerListener;
import com.melsatra.sdk.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.sdk.ui.player.ReleasableImpl;
import com.melsatra.sdk.ui.player.delegate.CameraDelegate;
import com.melsatra.sdk.ui.player.delegate.DashBoardDelegate;
import com.melsatra.sdk.ui.player.delegate.FloatTextDelegate;
import com.melsatra.sdk.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.sdk.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.sdk.ui.player.delegate.WatermarkDelegate;
import com.melsatra.sdk.ui.player.utils.BMGUtils;
import com.melsatra.sdk.ui.player.utils.FilterInfoUtils;
import com.melsatra.sdk.ui.player.utils.LoadExtraUtils;
import com.melsatra.sdk.ui.player.video.IVideoParams;
import com.melsatra.sdk.util.FileUtils;
import com.melsatra.sdk.util.FrameworksPathUtils;

import java.io.File;
import java.util.Arrays;

public class FrameToVideoTask extends SingleExportTask implements IExportToVideo {

    private static final Logger sLogger = Logger.getLogger(FrameToVideoTask.class);

    private IVideoParams mVideoParams;

    private IExportVideoParams mExportVideoParams;

    private WatermarkDelegate mWatermarkDelegate;

    private RenderOptionDelegate mRenderOptionDelegate;

    /**
     * Volatile so that a set from stopExport, possibly on another thread, is seen by the loading
     * steps that poll it; nothing in this class clears it again.
     */
    protected volatile boolean mIsCanceled;

    /**
     * Kept so removeReference can pass back the same instance that addReference registered.
     */
    private IWorkReferenceReleasable mWorkExporterReleasableImpl;

    public FrameToVideoTask(int workExportId, IVideoParams videoParams, IExportVideoParams exportVideoParams, ISingleExportListener listener) {
        super(workExportId, listener);
        mVideoParams = videoParams;
        mExportVideoParams = exportVideoParams;
    }

    /**
     * Deletes the output at the export path; startExport calls it before a software-encoder retry
     * so the rerun starts with no leftover partial file.
     */
    @Override
    protected void deleteExportFiles() {
        // clean exported file
        FileUtils.fullDelete(new File(mExportVideoParams.getPath()));
    }

    @Override
    protected void onComplete() {

    }

    @Override
    protected GetOneExportResult getOneExport() {
        // load extra info
        final int loadExtraInfoError = loadExtraInfo();
        // Any non-zero code stops the export before an exporter exists. -31010 is what
        // loadExtraInfo returns after cancellation, and it maps to a result with state 1 and no
        // error; every other code is reported with state 0 and that code.
        if (loadExtraInfoError != 0) {
            if (loadExtraInfoError == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            } else {
                return new GetOneExportResult(null, new IExportTask.ExportResult(0, loadExtraInfoError, "load extra info failed!"));
            }
        }

        // create delegates
        createDelegates();

        // The arguments are evaluated left to right, after the delegates exist. The third argument
        // is the video length in ms: for example, 90 timestamps at 30 fps give 90 * 1000 / 30 =
        // 3000.
        return new GetOneExportResult(new BMGSequentialExporter(getExporterClips(), getBMGExportInfo(), mExportVideoParams.getFrameTimestampList().size() * 1000 / mExportVideoParams.getFps(), getSequentialExportCallback()), null);
    }

    @Override
    public IExportTask.ExportResult startExport() {
        // export
        IExportTask.ExportResult exportResult = super.startExport();

        // Only a result whose state is not 2 is examined. On a hardware encoder failure the
        // partial output is deleted, the software encoder flag is set on the shared export params,
        // and startExport calls itself, which repeats extra-info loading and delegate creation
        // before encoding again.
        if (exportResult.getState() != 2) {
            // hardware encode failed, retry with software encoder
            if (ExportTaskUtils.isExportFailForHardwareEncode(exportResult.exportError)) {
                deleteExportFiles();
                sLogger.w("open hardware encoder failed, use software encoder instead!");
                mExportVideoParams.setUseSoftwareEncoder(true);
                sLogger.w("retry export");
                exportResult = startExport();
            }
        }

        return exportResult;
    }

    @Override
    public void stopExport() {
        // The flag is set before cancelling so that loading steps not yet started are skipped and
        // loadExtraInfo reports -31010; the stabilizer load is the only step interrupted mid-way.
        mIsCanceled = true;
        cancelLoadExtraInfo();
        super.stopExport();
    }

    @Override
    public void release() {
        // The frame input may be null when none was supplied; it is released before the base
        // release runs.
        IFrameInput frameInput = mExportVideoParams.getFrameInput();
        if (frameInput != null) {
            sLogger.d("frameInput released~");
            frameInput.release();
        }
        super.release();
    }

    @Override
    public int getExportWidth() {
        int exportWidth = ExportTaskUtils.getExportWidth(mVideoParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
        // Rounds down to a multiple of 16 and logs when that changes the value: 1000 / 16 = 62,
        // and 62 * 16 = 992. The height is not rounded this way.
        int width16x = exportWidth / 16 * 16;
        if (exportWidth != width16x) {
            sLogger.e("export width is not 16x, formatted from " + exportWidth + " to " + width16x);
        }
        return width16x;
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight(mVideoParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
    }

    /**
     * Runs the loaders in a fixed order: extra data, stabilizer, GPS, AAA, exposure, then the
     * optional optimization runnable. Each step runs only while the task is not cancelled and only
     * if every earlier step returned 0, so the first non-zero code is the one returned. If
     * cancellation is seen at the end, -31010 replaces whatever code was reached, even an earlier
     * failure.
     */
    private int loadExtraInfo() {
        int result = 0;

        // load extra data
        if (!mIsCanceled) {
            result = LoadExtraUtils.loadExtraData(mVideoParams, getClass().getSimpleName(), -31012);
        }

        // load stabilizer
        if (!mIsCanceled && result == 0) {
            // The listener only logs progress. This step is the one cancelLoadExtraInfo can
            // interrupt, and it takes two error codes where the other loaders take one.
            result = LoadExtraUtils.loadStabilizer(mVideoParams, true, new ILoadStabilizerListener() {
                @Override
                public void onStabilizerLoadProgress(long done, long total) {
                    sLogger.d(Arrays.toString(mVideoParams.getUrlsForPlay()) + " onStabilizerLoadProgress: " + done + " / " + total);
                }
            }, getClass().getSimpleName(), -31011, -31012);
        }

        // load gps data
        if (!mIsCanceled && result == 0) {
            result = LoadExtraUtils.loadGpsData(mVideoParams, getClass().getSimpleName(), -31012);
        }

        // load aaa data
        if (!mIsCanceled && result == 0) {
            result = LoadExtraUtils.loadAAAData(mVideoParams, getClass().getSimpleName(), -31012);
        }

        // load exposure data
        if (!mIsCanceled && result == 0) {
            result = LoadExtraUtils.loadExposureData(mVideoParams, getClass().getSimpleName(), -31012);
        }

        // optimization runnable
        if (!mIsCanceled && result == 0 && mVideoParams.getOptimizationRunnable() != null) {
            // Runs on the calling thread, and only after every data load returned 0.
            mVideoParams.getOptimizationRunnable().run();
        }

        if (mIsCanceled) {
            result = -31010;
        }
        return result;
    }

    /**
     * The stabilizer is the only loader with a cancel hook; the others finish their current call
     * and the later ones are skipped by the flag.
     */
    private void cancelLoadExtraInfo() {
        // cancel load stabilizer
        mVideoParams.cancelStabilizer();
    }

    /**
     * Must run before getBMGExportInfo and before the callback is built, since both read these two
     * fields; the render-option delegate takes the video params for both of its parameters.
     */
    private void createDelegates() {
        mWatermarkDelegate = new WatermarkDelegate(mVideoParams);
        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);
    }

    @Override
    protected void addReference() {
        // The runnable lets whoever releases the work's references stop this export; it is named
        // after the class plus an _export suffix.
        mWorkExporterReleasableImpl = new ReleasableImpl(getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                stopExport();
            }
        });
        mVideoParams.addReference(mWorkExporterReleasableImpl);
    }

    @Override
    protected void removeReference() {
        mVideoParams.removeReference(mWorkExporterReleasableImpl);
    }

    /**
     * Builds a single clip for the whole source, with the speed sections, speed factor and trim
     * range taken from the video params.
     */
    private ExporterClip[] getExporterClips() {
        ExporterClip exporterClip = BMGUtils.prepareExporterClip(
                mVideoParams.getUrlsForPlay(), mVideoParams.isVideo(),
                mVideoParams.getDurationInMs(), mVideoParams.hasAudio(), mVideoParams.getSourceVolume(),
                mVideoParams.getSpeedSectionList(), mVideoParams.getSpeedFactor(),
                mVideoParams.getTrimStart(), mVideoParams.getTrimEnd(),
                0,
                mVideoParams.getExtraInfoPos(),
                mVideoParams.getFrameCount(),
                true
        );
        return new ExporterClip[]{exporterClip};
    }

    private BMGExportInfo getBMGExportInfo() {
        // Width and height come from getExportWidth and getExportHeight, so the width is already a
        // multiple of 16. The panorama flag depends on both the file type and the render model
        // type the render-option delegate resolves from the requested type.
        BMGExportInfo exportInfo = new BMGExportInfo(
                mExportVideoParams.getPath(),
                FrameworksPathUtils.getCacheCutSceneVideoPath(),
                getExportWidth(),
                getExportHeight(),
                mExportVideoParams.getBitrate(),
                mExportVideoParams.getFps(),
                false,
                ExportTaskUtils.isExportPanorama(mVideoParams.getFileType(), mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType()).getType()),
                false,
                false,
                mExportVideoParams.getMp4Type(),
                mExportVideoParams.getMetaDataMake(),
                mExportVideoParams.getMetaDataModel(),
                null,
                mExportVideoParams.getPriorityFpsNum(),
                mExportVideoParams.getPriorityFpsDen(),
                mExportVideoParams.isUseSoftwareDecoder(),
                mExportVideoParams.isUseSoftwareEncoder(),
                X264_PRESET,
                VIDEO_ENCODE_PROFILE,
                VIDEO_ENCODE_TUNE,
                1,
                0,
                false,
                false,
                true,
                true,
                false,
                mExportVideoParams.getStarrySkyK()
        );

        // The watermark image is parsed only to learn its pixel size. The rect computed for the
        // export size is cast to int, which truncates any fraction, so 12.9 becomes 12.
        if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
            ImageAsset imageAsset = new ImageAsset(mVideoParams.getWatermarkResourcesPath());
            imageAsset.parse(256);
            float[] watermarkRect = mWatermarkDelegate.getWatermarkRect(getExportWidth(), getExportHeight(), imageAsset.getWidth(), imageAsset.getHeight(), true);
            exportInfo.setWaterMark((int) watermarkRect[0], (int) watermarkRect[1], (int) watermarkRect[2], (int) watermarkRect[3], mVideoParams.getWatermarkResourcesPath(), 0);
        }
        return exportInfo;
    }

    private BMGSequentialExporter.SequentialExportCallback getSequentialExportCallback() {
        return new SequentialExportCallbackImpl();
    }

    /**
     * The sequential exporter calls this for the render setup and for frame data. Its delegates
     * are built in the instance initializer, which runs before the empty constructor body.
     */
    private class SequentialExportCallbackImpl implements BMGSequentialExporter.SequentialExportCallback {

        private CameraDelegate mCameraDelegate;
        private FreeCaptureDelegate mFreeCaptureDelegate;

        {
            mCameraDelegate = new CameraDelegate();
            mCameraDelegate.setCameraParams(mVideoParams);
            // Free capture is set up only when the camera is supported, so mFreeCaptureDelegate
            // stays null otherwise, and onFrameRender checks for that.
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();
                mFreeCaptureDelegate = new FreeCaptureDelegate();
                mFreeCaptureDelegate.setFreeCaptureParams(mVideoParams);
            }
            // dashboard & floattext
            DashBoardDelegate dashBoardDelegate = new DashBoardDelegate();
            dashBoardDelegate.setDashBoardParams(mVideoParams);
            FloatTextDelegate floatTextDelegate = new FloatTextDelegate();
            floatTextDelegate.setFloatTextParams(mVideoParams);
        }

        private SequentialExportCallbackImpl() {

        }

        /**
         * Ignores the index and builds a new ClipRenderInfo from the current params on every call.
         */
        @Override
        public ClipRenderInfo onGetFrameRenderModel(int index) {
            return getClipRenderInfo();
        }

        @Override
        public SequentialFrameInfo onFrameRender(int index) {
            // retrieve frame
            long frameTimeMs;
            // An index past the end of the timestamp list ends the sequence with a null frame and
            // status 2; with three timestamps, for example, index 3 gets that result.
            if (mExportVideoParams.getFrameTimestampList().size() > index) {
                frameTimeMs = mExportVideoParams.getFrameTimestampList().get(index);
                if (mCameraDelegate != null && mCameraDelegate.supportCamera()) {
                    if (mFreeCaptureDelegate != null && mFreeCaptureDelegate.supportFreeCapture()) {
                        // When free capture is active, the timestamp is adjusted against the trim
                        // range and the resulting transform is set on the camera before the frame
                        // is fetched, so the frame renders with the view for that moment.
                        long frameTimestampFormatted = FreeCaptureDelegate.getFrameTimestampFormatted(frameTimeMs, mVideoParams.getTrimStart(), mVideoParams.getTrimEnd());
                        Transform transform = mFreeCaptureDelegate.getTransform(frameTimestampFormatted, true);
                        mCameraDelegate.setTransform(transform);
                    }
                }
            } else {
                return new SequentialFrameInfo(null, 2);
            }

            // The frame input gets the raw timestamp from the list, not the trim-adjusted one.
            return new SequentialFrameInfo(mExportVideoParams.getFrameInput().getFrame(mVideoParams, mExportVideoParams, frameTimeMs), 0);
        }

        private ClipRenderInfo getClipRenderInfo() {
            ClipRenderInfo clipRenderInfo = new ClipRenderInfo();
            RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType());
            clipRenderInfo.setModelType(renderModelType.getType());
            if (mCameraDelegate.supportCameraFacing(renderModelType.getType())) {
                clipRenderInfo.setCameraFacing(mVideoParams.getCameraFacing());
            }
            // Plane rotation is applied only to non-panoramic files that have rotation enabled.
            if (mVideoParams.isRotateEnabled() && mVideoParams.getFileType() == FileType.UNPANORAMA) {
                clipRenderInfo.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
            }
            if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), renderModelType.getType())) {
                clipRenderInfo.setColorAdjust(mVideoParams.isColorAdjustEnabled());
                // A negative blend angle leaves the ClipRenderInfo default in place.
                if (mVideoParams.getBlendAngleRad() >= 0) {
                    clipRenderInfo.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                }
            }
            clipRenderInfo.setContentMode(mRenderOptionDelegate.getFitMode());
            clipRenderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
            clipRenderInfo.setBaseCameraController(mCameraDelegate.getCameraController());

            // stabilize
            BMGStabilizer stabilizer = mVideoParams.getStabilizer();
            // Without a loaded stabilizer, neither a stabilizer nor a stabilizing type is set.
            if (stabilizer != null) {
                clipRenderInfo.setStabilizer(stabilizer);
                clipRenderInfo.setStabilizingType(mVideoParams.getStabilizingType());
            }
            // dynamic stitch
            clipRenderInfo.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(
                    mVideoParams.isDynamicStitch(),
                    mRenderOptionDelegate.needDynamicModel(
                            mVideoParams.isDynamicStitch(),
                            mVideoParams.isColorAdjustEnabled(),
                            mVideoParams.isImageFusion()
                    ),
                    renderModelType.getType(),
                    mVideoParams.getStabilizer(),
                    true
            ));
            // image fusion
            clipRenderInfo.setImageFusion(mVideoParams.isImageFusion());
            clipRenderInfo.setOffset(renderModelType.getOffset());
            clipRenderInfo.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            clipRenderInfo.setFilterInfos(getClipFilterInfos());
            clipRenderInfo.setMaxMotionBlurNum(ExportTaskUtils.getMotionBlurNum(mVideoParams));

            clipRenderInfo.setSphereSlices(100);
            clipRenderInfo.setSphereStacks(50);

            // super night, denoise, hdr
            clipRenderInfo.setEnableSuperNight(mVideoParams.isSuperNight());
            if (mVideoParams.isSuperNight()) {
                clipRenderInfo.setSuperNightNoiseLevel(mVideoParams.getSuperNightDenoiseLevel());
            }
            // Super night excludes denoise and HDR: with super night and denoise both on, denoise
            // is disabled. The denoise level and the HDR strength and level are still passed
            // whatever the enable flags are.
            clipRenderInfo.setEnableDenoise(!mVideoParams.isSuperNight() && mVideoParams.isDenoise());
            clipRenderInfo.setDenoiseLevel(mVideoParams.getDenoiseLevel());
            clipRenderInfo.setEnableHDR(!mVideoParams.isSuperNight() && mVideoParams.isHDREnabled());
            clipRenderInfo.setHdrStrength(mVideoParams.getHDRStrength());
            clipRenderInfo.setHdrLevel(mVideoParams.getHDREffectLevel());

            return clipRenderInfo;
        }

        private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
            // Passes null as the watermark entry when watermarking is off.
            return FilterInfoUtils.mergeFilterInfos(
                    mRenderOptionDelegate.getFilterInfoArray(),
                    mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark()) ? mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark()) : null
            );
        }

    }
}
