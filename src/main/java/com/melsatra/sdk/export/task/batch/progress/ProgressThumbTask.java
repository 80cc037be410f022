/*
 * Exports one progress-bar thumbnail image of a video through BMGImageExport, using render
 * settings read from the video params. startExport builds the exporter on first use, applies the
 * timestamp and path from setExportInfo, starts it, and blocks on a latch until the state callback
 * reports an outcome. The exporter, mIsRelease and mIsExporting are shared between callers and the
 * callback, and are guarded by the task's monitor. release() frees the exporter at once when idle;
 * otherwise the state callback frees it once the export ends. A ReleasableImpl registered on the
 * video params for each run lets releasing the work cancel the export.
 */
package com.melsatra.sdk.export.task.batch.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melsatra.arvbmg.exporter.BMGImageExport;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ExportError;
import com.melsatra.arvbmg.exporter.ImageExportInfo;
import com.melsatra.arvbmg.exporter.OneExportCallback;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.sdk.export.IExportListener;
import com.melsatra.sdk.export.IExportTask;
import com.melsatra.sdk.export.task.ExportTaskUtils;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.sdk.ui.player.ReleasableImpl;
import com.melsatra.sdk.ui.player.delegate.CameraDelegate;
import com.melsatra.sdk.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.sdk.ui.player.utils.UrlsForPlayUtils;
import com.melsatra.sdk.ui.player.video.IVideoParams;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * 进度条导出
 */
public class ProgressThumbTask implements IExportTask {

    private static final Logger sLogger = Logger.getLogger(ProgressThumbTask.class);

    private int mEventId;
    /**
     * mCreationTime is taken at construction; mExportTimestamp is passed to setOutputInfo on each
     * start.
     */
    private long mCreationTime, mExportTimestamp;
    private String mExportPath;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IExportListener mExportListener;
    private IVideoParams mVideoParams;
    private IExportProgressThumbParams mExportProgressThumbParams;
    private RenderOptionDelegate mRenderOptionDelegate;
    private CameraDelegate mCameraDelegate;
    private BMGImageExport mBMGImageExport;
    /**
     * mIsRelease is set once by release() and never cleared. mIsExporting is true from start until
     * the state callback, and tells release() whether the exporter can be freed now.
     */
    private boolean mIsRelease, mIsExporting;
    /**
     * The holder for the current run; its runnable calls stopExport.
     */
    private IWorkReferenceReleasable mWorkExporterReleasableImpl;

    public ProgressThumbTask(int eventId, IVideoParams videoParams, IExportProgressThumbParams exportProgressThumbParams) {
        mEventId = eventId;
        mVideoParams = videoParams;
        mExportProgressThumbParams = exportProgressThumbParams;

        // The same params object fills both constructor roles of the delegate.
        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);
        mCameraDelegate = new CameraDelegate();
        mCameraDelegate.setCameraParams(mVideoParams);

        mCreationTime = SystemClock.uptimeMillis();
    }

    @Override
    public int getPriority() {
        return 1000;
    }

    @Override
    public String getRunningQueueName() {
        return "queue_foreground";
    }

    @Override
    public int getEventId() {
        return mEventId;
    }

    @Override
    public long getCreationTime() {
        return mCreationTime;
    }

    @Override
    public int getExportWidth() {
        // For UNPANORAMA the size is derived by ExportTaskUtils from the video params and the
        // requested box; other types use the requested width unchanged.
        if (mVideoParams.getFileType() == FileType.UNPANORAMA) {
            return ExportTaskUtils.getExportWidth(mVideoParams, mExportProgressThumbParams.getWidth(), mExportProgressThumbParams.getHeight());
        } else {
            return mExportProgressThumbParams.getWidth();
        }
    }

    @Override
    public int getExportHeight() {
        if (mVideoParams.getFileType() == FileType.UNPANORAMA) {
            return ExportTaskUtils.getExportHeight(mVideoParams, mExportProgressThumbParams.getWidth(), mExportProgressThumbParams.getHeight());
        } else {
            return mExportProgressThumbParams.getHeight();
        }
    }

    @Override
    public IExportListener getExportListener() {
        return mExportListener;
    }

    @Override
    public ExportResult startExport() {
        // Returns before building an exporter, with state 1, the code the callback logs as
        // canceled.
        if (mIsRelease) {
            return new ExportResult(1, 0, null);
        }

        BMGImageExport bmgImageExport = null;
        // The exporter is built outside the lock. If one already exists, bmgImageExport stays null
        // and the stored one is reused.
        if (mBMGImageExport == null) {
            bmgImageExport = initThumbnailExport();
        }

        // A one-element array lets the anonymous callback pass the result back to this frame.
        final ExportResult[] result = {null};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        synchronized (ProgressThumbTask.this) {
            // release() may have run while the exporter was being built. The new exporter is freed
            // here and is never stored.
            if (mIsRelease) {
                if (bmgImageExport != null) {
                    bmgImageExport.release();
                }
                return new ExportResult(1, 0, null);
            }
            if (mBMGImageExport == null) {
                mBMGImageExport = bmgImageExport;
            }
            // Output info is set again on every start, so the values from the latest setExportInfo
            // apply.
            mBMGImageExport.setOutputInfo(mExportTimestamp, mExportPath, false);
            mBMGImageExport.setStateCallback(new OneExportCallback() {
                @Override
                public void onExportProgressNotify(double v) {
                }

                @Override
                public void onExportStateNotify(int state, ExportError exportError) {
                    synchronized (ProgressThumbTask.this) {
                        // Cleared first, so a release() from this point frees the exporter
                        // directly rather than waiting.
                        mIsExporting = false;
                    }
                    // As logged, 0 is error, 1 is canceled and 2 is complete. Any other state only
                    // unblocks the waiter.
                    switch (state) {
                        case 0:
                            sLogger.e("export error, mExportTimestamp: " + mExportTimestamp
                                    + ", exportError: " + (exportError != null ? exportError.getDomain() + "-" + exportError.getDesc() : ""));
                            break;
                        case 1:
                            sLogger.d("export canceled, mExportTimestamp: " + mExportTimestamp);
                            break;
                        case 2:
                            sLogger.d("export complete, mExportTimestamp: " + mExportTimestamp);
                            break;
                    }
                    synchronized (ProgressThumbTask.this) {
                        // Completes a release that was deferred because an export was running.
                        if (mIsRelease && mBMGImageExport != null) {
                            mBMGImageExport.release();
                            mBMGImageExport = null;
                        }
                    }
                    // The result is set before countDown, so the thread returning from await sees
                    // it.
                    result[0] = new ExportResult(state, exportError);
                    countDownLatch.countDown();
                }
            }, new Handler(Looper.getMainLooper()));
            // Registered before start, so releasing the work reference during the run cancels this
            // export.
            addReference();
            mBMGImageExport.start();
            // Set while the lock is still held. The callback's clearing also takes the lock, so a
            // later false cannot be overwritten by this true.
            mIsExporting = true;
        }
        // Block until the state callback reports the export outcome
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // Interruption ends the wait early and cancels the export; the canceled state is
            // reported if no state has arrived yet.
            e.printStackTrace();
            // Restores the interrupt flag that was cleared when the exception was thrown.
            Thread.currentThread().interrupt();
            // Only requests cancellation. The method does not wait for the callback before
            // returning.
            stopExport();
        }
        // Removes the holder registered by addReference for this run.
        removeReference();
        // A null result means the wait ended without a callback, for example after an interrupt,
        // so state 1 is returned.
        return result[0] != null ? result[0] : new ExportResult(1, 0, null);

    }

    @Override
    public void stopExport() {
        synchronized (ProgressThumbTask.this) {
            // The exporter is null before the first start and after it has been freed.
            if (mBMGImageExport != null) {
                mBMGImageExport.cancel();
            }
        }
    }

    @Override
    public Handler getCallbackHandler() {
        return mHandler;
    }

    public void release() {
        synchronized (ProgressThumbTask.this) {
            mIsRelease = true;
            // While an export runs, freeing is left to the state callback, which checks
            // mIsRelease.
            if (mBMGImageExport != null && !mIsExporting) {
                mBMGImageExport.release();
                mBMGImageExport = null;
            }
        }
    }

    /**
     * Must be called before startExport, which reads both values when it sets the output info.
     */
    public void setExportInfo(long exportTimestamp, String exportPath) {
        mExportTimestamp = exportTimestamp;
        mExportPath = exportPath;
    }

    public void setExportListener(IExportListener exportListener) {
        mExportListener = exportListener;
    }

    private void addReference() {
        // A new holder is created on each run. removeReference removes whichever holder was stored
        // last.
        mWorkExporterReleasableImpl = new ReleasableImpl(getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                stopExport();
            }
        });
        mVideoParams.addReference(mWorkExporterReleasableImpl);
    }

    private void removeReference() {
        mVideoParams.removeReference(mWorkExporterReleasableImpl);
    }

    private BMGImageExport initThumbnailExport() {
        // Uses the URLs chosen by the LRV preference and the sizes from
        // getExportWidth/getExportHeight. The argument after the extra-info position is 0 for
        // video and 1 otherwise.
        return new BMGImageExport(
                new ImageExportInfo(UrlsForPlayUtils.getUrlsPrior(mVideoParams, mExportProgressThumbParams.isUseLrvUrlsIfAvailable()),
                        getExportWidth(), getExportHeight(),
                        false, false, true, 4, true, true,
                        mVideoParams.getExtraInfoPos(), mVideoParams.isVideo() ? 0 : 1, 0),
                new BMGImageExport.ThumbExportCallback() {
                    @Override
                    public ClipRenderInfo onGetClipRenderInfo(int i) {
                        // The clip index is ignored, so every clip gets freshly built render info
                        // with the same settings.
                        return getClipRenderInfo();
                    }

                    @Override
                    public DashBoardImage onGetDashboard(int frameIndex, double start, double end, double timeStamp) {
                        // Returns null, so no dashboard image is supplied.
                        return null;
                    }

                    @Override
                    public void onFrameRender(int frameIndex, double start, double end, double timeStamp) {
                    }

                    @Override
                    public void onDecodeData(ByteBuffer buffer, int format, int timeStampUs) {
                    }

                    private ClipRenderInfo getClipRenderInfo() {
                        ClipRenderInfo clipRenderInfo = new ClipRenderInfo();
                        RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(10);
                        clipRenderInfo.setModelType(renderModelType.getType());
                        // Camera facing is set only for model types the camera delegate supports.
                        if (mCameraDelegate.supportCameraFacing(renderModelType.getType())) {
                            clipRenderInfo.setCameraFacing(mVideoParams.getCameraFacing());
                        }
                        // Plane rotation applies only to UNPANORAMA files with rotation enabled.
                        if (mVideoParams.isRotateEnabled() && (mVideoParams.getFileType() == FileType.UNPANORAMA)) {
                            clipRenderInfo.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
                        }
                        if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), renderModelType.getType())) {
                            clipRenderInfo.setColorAdjust(mVideoParams.isColorAdjustEnabled());
                            // A negative blend angle leaves the clip's own default in place.
                            if (mVideoParams.getBlendAngleRad() >= 0f) {
                                clipRenderInfo.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                            }
                        }
                        clipRenderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout(mExportProgressThumbParams.isUseLrvUrlsIfAvailable()));
                        BMGStabilizer stabilizer = mVideoParams.getStabilizer();
                        // The stabilizer and its type are set together, and only when the params
                        // supply a stabilizer.
                        if (stabilizer != null) {
                            clipRenderInfo.setStabilizer(stabilizer);
                            clipRenderInfo.setStabilizingType(mVideoParams.getStabilizingType());
                        }
                        // The stitch type combines the dynamic-stitch flag, whether a dynamic
                        // model is needed (from stitch, color adjust and fusion), the model type
                        // and the stabilizer.
                        clipRenderInfo.setDynamicStitchType(
                                mRenderOptionDelegate.getDynamicStitchType(
                                        mVideoParams.isDynamicStitch(),
                                        mRenderOptionDelegate.needDynamicModel(mVideoParams.isDynamicStitch(), mVideoParams.isColorAdjustEnabled(),
                                                mVideoParams.isImageFusion()),
                                        renderModelType.getType(), mVideoParams.getStabilizer(), false));
                        clipRenderInfo.setImageFusion(mVideoParams.isImageFusion());
                        clipRenderInfo.setOffset(renderModelType.getOffset());

                        return clipRenderInfo;
                    }
                });
    }
}
