/*
 * Exports a sequence of images as one video. getOneExport first loads stitch data and a stabilizer
 * for every image, runs an optional optimization step, then creates the delegates and hands the
 * sequence exporter an export description and a callback. mImageParams acts as a shared cursor:
 * the loading loops and the callback call setIndex before reading, so each getter returns data for
 * the most recently selected image. stopExport can interrupt loading through a volatile flag. When
 * a failed export is classed as a hardware encoder failure, startExport deletes the output,
 * switches to the software encoder and runs again.
 */
package com.melsatra.sdk.export.task.single;

import com.melsatra.arvbmg.exporter.BMGExportInfo;
import com.melsatra.arvbmg.exporter.BMGSequenceExport;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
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
import com.melsatra.sdk.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.sdk.ui.player.delegate.WatermarkDelegate;
import com.melsatra.sdk.ui.player.image.IImageParams;
import com.melsatra.sdk.ui.player.utils.FilterInfoUtils;
import com.melsatra.sdk.ui.player.utils.LoadExtraUtils;
import com.melsatra.sdk.util.FileUtils;
import com.melsatra.sdk.util.FrameworksPathUtils;

import java.io.File;

/**
 * Single export task that renders a list of images into one video file.
 */
public class SequenceTask extends SingleExportTask implements IExportToVideo {

    private static final Logger sLogger = Logger.getLogger(SequenceTask.class);

    /**
     * Set by stopExport and read between the steps of loadExtraInfo. Because it is volatile, a
     * write from another thread, such as the released-reference runnable, is seen by the loading
     * loop.
     */
    private volatile boolean mIsCanceled;

    private IImageParams mImageParams;

    private IExportVideoParams mExportVideoParams;

    private WatermarkDelegate mWatermarkDelegate;

    private RenderOptionDelegate mRenderOptionDelegate;

    /**
     * Handle registered on mImageParams in addReference. Its runnable calls stopExport, and
     * removeReference needs this same instance.
     */
    private IWorkReferenceReleasable mWorkExporterReleasableImpl;

    /**
     * Stores the parameters only. Loading and delegate creation are deferred to getOneExport.
     */
    public SequenceTask(int id, IImageParams imageParams, IExportVideoParams exportVideoParams, ISingleExportListener exportListener) {
        super(id, exportListener);
        mImageParams = imageParams;
        mExportVideoParams = exportVideoParams;
        mExportListener = exportListener;
    }

    @Override
    public int getExportWidth() {
        int exportWidth = ExportTaskUtils.getExportWidth(mImageParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
        // Integer division rounds down to a multiple of 16, for example 1930 / 16 = 120, and 120 *
        // 16 = 1920. Height is taken unchanged from ExportTaskUtils.
        int eightXExportWidth = (exportWidth / 16) * 16;
        if (exportWidth != eightXExportWidth) {
            sLogger.e("export width is not 16x, formatted from " + exportWidth + " to " + eightXExportWidth);
        }
        return eightXExportWidth;
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight(mImageParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
    }

    @Override
    protected void deleteExportFiles() {
        // Removes whatever exists at the output path, including a partially written file.
        FileUtils.fullDelete(new File(mExportVideoParams.getPath()));
    }

    @Override
    protected GetOneExportResult getOneExport() {
        // The export is not built unless loading succeeds. -31010 is the cancel code from
        // loadExtraInfo and becomes state 1 with error code 0, while any other nonzero code
        // becomes state 0 carrying that code and a message.
        int errorCode = loadExtraInfo();
        if (errorCode != 0) {
            if (errorCode == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            } else {
                return new GetOneExportResult(null, new IExportTask.ExportResult(0, errorCode, "load extra info failed!"));
            }
        }
        // Must run before getBMGExportInfo, which reads both mRenderOptionDelegate and
        // mWatermarkDelegate. The callback constructed after it also reads mRenderOptionDelegate.
        createDelegates();
        return new GetOneExportResult(new BMGSequenceExport(mImageParams.getCount(), null,
                getBMGExportInfo(), getSequenceExportCallback()), null);
    }

    @Override
    public IExportTask.ExportResult startExport() {
        IExportTask.ExportResult exportResult = super.startExport();
        // Retry only when the state is not 2 and the error is recognised as a hardware encoder
        // failure. The old output is deleted first, and the recursive call passes through this
        // same check with the software encoder enabled.
        if ((exportResult.getState() != 2) && ExportTaskUtils.isExportFailForHardwareEncode(exportResult.exportError)) {
            deleteExportFiles();
            sLogger.w("open hardware encoder failed, use software encoder instead!");
            mExportVideoParams.setUseSoftwareEncoder(true);
            sLogger.w("retry export");
            exportResult = startExport();
        }
        return exportResult;
    }

    @Override
    public void stopExport() {
        // The flag is set first so loadExtraInfo skips its remaining steps. Stabilizer loads
        // already in flight are then cancelled before the base class stops the export.
        mIsCanceled = true;
        cancelLoadExtraInfo();
        super.stopExport();
    }

    @Override
    protected void addReference() {
        // Ties the export's lifetime to the image params. When this releasable's runnable fires,
        // the export is stopped.
        mWorkExporterReleasableImpl = new ReleasableImpl(getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                stopExport();
            }
        });
        mImageParams.addReference(mWorkExporterReleasableImpl);
    }

    @Override
    protected void removeReference() {
        // Expects addReference to have run, so the same handle object is removed.
        mImageParams.removeReference(mWorkExporterReleasableImpl);
    }


    /**
     * extra data include:
     * <p>1.stitch data</p>
     * <p>2.stabilizer info</p>
     *
     * @return 0 on success, -31010 if canceled, otherwise an error code
     */
    private int loadExtraInfo() {
        int exportError = 0;
        // Visits every index even after a failure or cancellation, but each load is skipped once
        // exportError is nonzero or the flag is set. The first error is therefore kept, and later
        // images are not loaded.
        for (int i = 0; i < mImageParams.getCount(); i++) {
            mImageParams.setIndex(i);
            if (!mIsCanceled && exportError == 0) {
                // Loads stitch data for the current index, passing -31012 as the error code for
                // LoadExtraUtils to use.
                exportError = LoadExtraUtils.loadExtraData(mImageParams, getClass().getSimpleName(), -31012);
            }
            if (!mIsCanceled && exportError == 0) {
                // Loads the stabilizer for the current index. The listener only logs download
                // progress.
                exportError = LoadExtraUtils.loadStabilizer(mImageParams, new ILoadStabilizerListener() {

                    @Override
                    public void onStabilizerLoadProgress(long loadedBytes, long totalBytes) {
                        sLogger.d(mImageParams.getUrlsForPlay() + " onStabilizerLoadProgress: " + loadedBytes + " / " + totalBytes);
                    }

                }, getClass().getSimpleName(), -31011, -31012);
            }
        }
        // Runs once after all images, and only if every load succeeded. Its return value becomes
        // the result.
        if (!mIsCanceled && exportError == 0 && mImageParams.getOptimizationRunnable() != null) {
            exportError = mImageParams.getOptimizationRunnable().run();
        }
        // Cancellation takes precedence: even if a load already failed, a canceled task reports
        // -31010.
        if (mIsCanceled) {
            return -31010;
        }
        return exportError;
    }

    private void cancelLoadExtraInfo() {
        // Stabilizers are per image, so every index is selected in turn. Afterwards the cursor is
        // left on the last image.
        for (int i = 0; i < mImageParams.getCount(); i++) {
            mImageParams.setIndex(i);
            mImageParams.cancelStabilizer();
        }
    }

    private void createDelegates() {
        mWatermarkDelegate = new WatermarkDelegate(mImageParams);
        mRenderOptionDelegate = new RenderOptionDelegate(mImageParams, null);
    }

    private BMGExportInfo getBMGExportInfo() {
        // The panorama flag is derived from the file type and the render model type that
        // mRenderOptionDelegate resolves from the requested one. Width and height come from
        // getExportWidth and getExportHeight, so the width here is already a multiple of 16.
        BMGExportInfo bmgExportInfo = new BMGExportInfo(
                mExportVideoParams.getPath(),
                FrameworksPathUtils.getCacheCutSceneVideoPath(),
                getExportWidth(),
                getExportHeight(),
                mExportVideoParams.getBitrate(),
                mExportVideoParams.getFps(), false,
                ExportTaskUtils.isExportPanorama(mImageParams.getFileType(),
                        mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType()).getType()),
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
                "veryfast",
                "baseline",
                "zerolatency",
                1,
                0,
                false,
                false,
                true,
                true,
                mExportVideoParams.isStarrySkyEnabled(),
                mExportVideoParams.getStarrySkyK()
        );

        // The watermark rectangle is computed from the export size and the image asset's parsed
        // size. The float coordinates are truncated to int by the casts.
        if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
            ImageAsset imageAsset = new ImageAsset(mImageParams.getWatermarkResourcesPath());
            imageAsset.parse(256);
            float[] watermarkRect = mWatermarkDelegate.getWatermarkRect(getExportWidth(), getExportHeight(), imageAsset.getWidth(), imageAsset.getHeight(), true);
            bmgExportInfo.setWaterMark((int) watermarkRect[0], (int) watermarkRect[1], (int) watermarkRect[2], (int) watermarkRect[3], mImageParams.getWatermarkResourcesPath(), 0L);
        }

        return bmgExportInfo;
    }

    private BMGSequenceExport.SequenceExportCallback getSequenceExportCallback() {
        // Returns a fresh callback each time. Its constructor sets up the camera from the current
        // image params.
        return new SequenceExportCallbackImpl();
    }

    /**
     * Callback invoked by the sequence exporter with an image index. Each method calls setIndex
     * before reading mImageParams, so the outer field getters return values for that image.
     */
    private class SequenceExportCallbackImpl implements BMGSequenceExport.SequenceExportCallback {

        /**
         * Separate from the outer task's watermark delegate. It is used only to build per-frame
         * filter infos.
         */
        private WatermarkDelegate mWatermarkDelegate = new WatermarkDelegate(mImageParams);

        private CameraDelegate mCameraDelegate = new CameraDelegate();

        private SequenceExportCallbackImpl() {
            mCameraDelegate.setCameraParams(mImageParams);
            // A camera controller is installed, and its aspect updated, only when the delegate
            // reports camera support.
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();
            }
        }

        @Override
        public ClipRenderInfo onGetFrameRenderModel(int index) {
            sLogger.d("onGetFrameRenderModel: " + index);
            mImageParams.setIndex(index);
            return getClipRenderInfo();
        }

        @Override
        public String onFrameRender(int index, int frame) {
            sLogger.d("onFrameRender: " + index);
            mImageParams.setIndex(index);
            // When isAlgorithmNeedLocal is true, the source passed to the renderer is whatever the
            // image downloader returns for the URL, not the URL itself.
            if (ExportTaskUtils.isAlgorithmNeedLocal(mExportVideoParams)) {
                return mExportVideoParams.getImageDownloader().getImage(mImageParams.getUrlsForPlay());
            }
            return mImageParams.getUrlsForPlay();
        }

        /**
         * Builds the render info for the image at the current index: model type, rotation, blending,
         * image layout, camera, stabilizer, stitching, logo and filter infos.
         */
        private ClipRenderInfo getClipRenderInfo() {
            ClipRenderInfo clipRenderInfo = new ClipRenderInfo();

            RenderModelType modelType = mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType());
            clipRenderInfo.setModelType(modelType.getType());
            // Plane rotation applies only to non-panoramic images with rotation enabled.
            if (mImageParams.isRotateEnabled() && mImageParams.getFileType() == FileType.UNPANORAMA) {
                clipRenderInfo.setPlaneRotationDegreee(mImageParams.getRotateDegree());
            }
            if (mRenderOptionDelegate.needBlend(mImageParams.getFileType(), modelType.getType())) {
                clipRenderInfo.setColorAdjust(mImageParams.isColorAdjustEnabled());
                // A negative blend angle is not set, so ClipRenderInfo keeps its own default.
                if (mImageParams.getBlendAngleRad() >= 0) {
                    clipRenderInfo.setBlendAngleRad(mImageParams.getBlendAngleRad());
                }
            }
            clipRenderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
            clipRenderInfo.setBaseCameraController(mCameraDelegate.getCameraController());

            // The stabilizer may be null, for example when none was loaded. In that case neither
            // the stabilizer nor its type is set.
            BMGStabilizer stabilizer = mImageParams.getStabilizer();
            if (stabilizer != null) {
                clipRenderInfo.setStabilizer(stabilizer);
                clipRenderInfo.setStabilizingType(mImageParams.getStabilizingType());
            }
            // The dynamic stitch type depends on the dynamic-stitch flag, on whether a dynamic
            // model is needed (from stitch, color-adjust and fusion flags), on the model type and
            // on the stabilizer.
            clipRenderInfo.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(mImageParams.isDynamicStitch(),
                    mRenderOptionDelegate.needDynamicModel(mImageParams.isDynamicStitch(),
                            mImageParams.isColorAdjustEnabled(), mImageParams.isImageFusion()),
                    modelType.getType(), mImageParams.getStabilizer(), true));
            clipRenderInfo.setImageFusion(mImageParams.isImageFusion());
            clipRenderInfo.setOffset(modelType.getOffset());
            clipRenderInfo.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            clipRenderInfo.setFilterInfos(getClipFilterInfos());
            // Fixed sphere mesh resolution, the same for every image.
            clipRenderInfo.setSphereSlices(100);
            clipRenderInfo.setSphereStacks(50);
            return clipRenderInfo;
        }

        private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
            // The watermark filter info is passed as null when the watermark is disabled, leaving
            // only the render option filters to merge.
            return FilterInfoUtils.mergeFilterInfos(mRenderOptionDelegate.getFilterInfoArray(),
                    mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark()) ?
                            mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark()) : null);
        }

    }

    /**
     * No completion work is done by this task.
     */
    @Override
    protected void onComplete() {
    }

}
