/*
 * Exports a run of still thumbnails from one video by driving a single image exporter one frame at
 * a time, and blocks the calling thread until the run ends. startExport first loads extra data and
 * the stabilizer, then builds the exporter with a render callback that records the timestamp of
 * each frame it actually draws. It then loops: it asks for the next frame into a temp JPEG, waits
 * on a latch that the state callback releases, renames the file after the rendered timestamp and
 * moves the target time on. A 30-second timeout, recounted after each frame result, and
 * stopExport, which sets a volatile cancel flag and cancels the exporter, can both end the loop.
 * The task's monitor guards the exporter reference and the in-flight flag, so release frees the
 * exporter only when no frame is pending.
 */
package com.melsatra.sdk.export.task.batch.thumb;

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
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.sdk.export.IExportTask;
import com.melsatra.sdk.export.task.ExportTaskUtils;
import com.melsatra.sdk.export.task.GetOneExportResult;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.model.listener.ILoadStabilizerListener;
import com.melsatra.sdk.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.sdk.ui.player.ReleasableImpl;
import com.melsatra.sdk.ui.player.delegate.CameraDelegate;
import com.melsatra.sdk.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.sdk.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.sdk.ui.player.utils.LoadExtraUtils;
import com.melsatra.sdk.ui.player.utils.UrlsForPlayUtils;
import com.melsatra.sdk.ui.player.video.IVideoParams;
import com.melsatra.sdk.util.FileUtils;
import com.melsatra.sdk.util.TimeoutHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class BatchThumbTask implements IExportTask {

    private static final Logger sLogger = Logger.getLogger(BatchThumbTask.class);

    private Handler mHandler;
    private TimeoutHelper mTimeoutHelper;
    private int mEventId;
    private IBatchThumbListener mExportListener;
    private BMGImageExport mOneExport;
    private IVideoParams mVideoParams;
    private IExportBatchThumbParams mExportBatchThumbParams;
    /**
     * Set from the render callback and read by the state callback, both to name the saved file and
     * to compute the next target time.
     */
    private long mLastFrameRenderTimestamp; // 最后一次渲染的帧
    private IWorkReferenceReleasable mWorkExporterReleasableImpl;
    private RenderOptionDelegate mRenderOptionDelegate;

    /**
     * The export loop reads this while stopExport sets it, and stopExport can also be reached from
     * the timeout callback and from the releasable registered in addReference.
     */
    private volatile boolean mIsCanceled;
    /**
     * True from just before nextFrame until that frame's state callback, and release skips freeing
     * the exporter while it is set.
     */
    private boolean mIsExporting;
    private long mCreationTime;

    public BatchThumbTask(int eventId, IVideoParams videoParams, IExportBatchThumbParams exportBatchThumbParams,
                          IBatchThumbListener exportListener) {
        // This main-looper handler runs the timeout, and getCallbackHandler returns it.
        mHandler = new Handler(Looper.getMainLooper());
        mTimeoutHelper = new TimeoutHelper(mHandler);
        mEventId = eventId;
        mExportListener = exportListener;
        mVideoParams = videoParams;
        mExportBatchThumbParams = exportBatchThumbParams;
        mCreationTime = SystemClock.uptimeMillis();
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
        return ExportTaskUtils.getExportWidth(mVideoParams, mExportBatchThumbParams.getWidth(), mExportBatchThumbParams.getHeight());
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight(mVideoParams, mExportBatchThumbParams.getWidth(), mExportBatchThumbParams.getHeight());
    }

    @Override
    public IBatchThumbListener getExportListener() {
        return mExportListener;
    }

    @Override
    public ExportResult startExport() {
        // Either an exporter is built or an early result comes back when loading fails or is
        // canceled; this callback receives every rendered frame timestamp through
        // ThumbExportCallbackImpl.onFrameRender.
        GetOneExportResult getOneExportResult = getOneExport(new IOnFrameRenderCallback() {
            @Override
            public void onFrameRender(long nextTimestamp) {
                sLogger.d("frame " + nextTimestamp + " is exported");
                mLastFrameRenderTimestamp = nextTimestamp;
            }
        });
        // The exporter is assigned under the monitor so that stopExport and release, which lock
        // the same object, never see a half-set field.
        synchronized (this) {
            if (getOneExportResult.mExportResult != null) {
                return getOneExportResult.mExportResult;
            }
            mOneExport = (BMGImageExport) getOneExportResult.mOneExport;
        }
        // Registers a releasable whose runnable calls stopExport, letting the video parameters'
        // holder cancel this task; it is removed after the loop.
        addReference();
        // These are single-element arrays because the anonymous callbacks below must change state
        // shared with the loop, and captured locals must stay effectively final.
        final boolean[] isFinished = { false };
        final long[] exportTime = { getStartTime() };
        final boolean[] needSeek = { true };
        final IExportTask.ExportResult[] exportResult = { null };
        // Every frame is written to this one temp path and renamed once it succeeds, so a failed
        // or canceled frame leaves only this file to delete.
        final String tempExportPath = mExportBatchThumbParams.getFolder() + "temp.jpg";
        // Holds the current frame's latch so the timeout callback can also wake the waiting loop.
        final CountDownLatch[] countDownLatchForTimeout = { null };
        mTimeoutHelper.setTimeoutTime(30000L);
        // On timeout the export is canceled, the partial temp file is removed, and a state-0
        // result with code -13016 is stored before the loop is woken.
        mTimeoutHelper.setTimeoutCallback(() -> {
            sLogger.e("timeout!!, videoParamsName: " + mVideoParams.getName());
            stopExport();
            FileUtils.fullDelete(new File(tempExportPath));
            exportResult[0] = new ExportResult(0, -13016, null);
            if (countDownLatchForTimeout[0] != null) {
                countDownLatchForTimeout[0].countDown();
            }
        });
        mTimeoutHelper.startCountTimeout();
        while (isFinished[0] == false && !mTimeoutHelper.hasTimeout() && !mIsCanceled) {
            // Each frame gets a new latch because a CountDownLatch cannot be reset once it reaches
            // zero.
            countDownLatchForTimeout[0] = new CountDownLatch(1);
            OneExportCallback stateCallback = new OneExportCallback() {

                @Override
                public void onExportProgressNotify(double progress) {
                    sLogger.d("progress: " + progress);
                }

                @Override
                public void onExportStateNotify(int state, ExportError exportError) {
                    // If the timeout has already fired, the timeout callback has set the result,
                    // so the exporter is only freed here now that no frame is pending.
                    synchronized (BatchThumbTask.this) {
                        mIsExporting = false;
                        if (BatchThumbTask.this.mTimeoutHelper.hasTimeout()) {
                            BatchThumbTask.this.release();
                            return;
                        }
                    }
                    // Recounting gives each frame its own 30-second window instead of one window
                    // for the whole batch.
                    BatchThumbTask.this.mTimeoutHelper.recountTimeout();
                    // The frame is assumed to be the last, and only a success whose next target
                    // stays in range turns it back to false.
                    isFinished[0] = true;
                    // 状态: 2 成功, 1 取消, 0 失败
                    switch (state) {
                        case 2: {
                            // Names the file after the frame actually rendered, not the one asked
                            // for: a request for 5000 that renders 4967 gives "4967.jpg", and the
                            // listener gets this bare name rather than a full path.
                            String newExportPath = mLastFrameRenderTimestamp + ".jpg";
                            new File(tempExportPath).renameTo(new File(mExportBatchThumbParams.getFolder() + newExportPath));
                            if (mExportListener != null) {
                                mExportListener.onNext(exportTime[0], mLastFrameRenderTimestamp, newExportPath);
                            }
                            // The next target always moves past the rendered frame. With interval
                            // 1000, a request at 2000 that renders 2040 gives max(3000, 2041) =
                            // 3000. If the render snaps to 3500, the target becomes 3501, so the
                            // same frame is never saved twice.
                            long nextExportTime = Math.max(exportTime[0] + mExportBatchThumbParams.getTimeInterval(), mLastFrameRenderTimestamp + 1);
                            exportTime[0] = nextExportTime;
                            // A seek is asked for when frame type is 1 or the target is more than
                            // 3000 ms beyond the last rendered frame. For example, target 3000
                            // after rendered 2040 leaves a 960 ms gap, so needSeek stays false
                            // unless frame type is 1.
                            needSeek[0] = (mExportBatchThumbParams.getFrameType() == 1
                                    || exportTime[0] - mLastFrameRenderTimestamp > 3000);
                            if (!mIsCanceled) {
                                // Continues only while the new target lies within the clamped
                                // start and end times. A cancel instead reports state 1, even
                                // though this last frame was saved.
                                if (exportTime[0] >= getStartTime() &&
                                        exportTime[0] <= getEndTime()) {
                                    sLogger.d("one thumb exported, start next~");
                                    isFinished[0] = false;
                                } else {
                                    sLogger.d("all thumb exported (reach export time section end)");
                                }
                            } else {
                                sLogger.d("canceled");
                                state = 1;
                            }
                            break;
                        }
                        case 0: {
                            // These two error signatures, an end-of-file read with an empty
                            // description and a null single sample, are read as the reader running
                            // past the end of the video. They become a success with no error,
                            // which ends the loop.
                            if (exportError != null && ((exportError.getErrorCode() == -4002 && exportError.getDomain().equals("readSampleNew eof")
                                    && exportError.getDesc().equals(""))
                                    || (exportError.getErrorCode() == -1 && exportError.getDomain().equals("com.insta360.ffmpeg")
                                    && exportError.getDesc().equals("Operation not permitted(single sample null)")))) {
                                sLogger.d("all thumb exported (reach video duration end)");
                                state = 2;
                                exportError = null;
                            } else {
                                sLogger.e("error, " + (exportError != null ? exportError.getErrorCode() + "-" + exportError.getDomain() + "-"
                                        + exportError.getDesc() : ""));
                                // Removes the partly written temp file, and the error is carried
                                // into the result unchanged.
                                FileUtils.fullDelete(new File(tempExportPath));
                            }
                            break;
                        }
                        case 1: {
                            sLogger.d("canceled");
                            FileUtils.fullDelete(new File(tempExportPath));
                            break;
                        }
                    }
                    // The timer stops and a result is published only when the loop will stop,
                    // using the state as remapped above.
                    if (isFinished[0]) {
                        mTimeoutHelper.stopCountTimeout();
                        exportResult[0] = new ExportResult(state, exportError);
                    }
                    // Counted down on every path so the blocked loop always wakes to re-check its
                    // conditions.
                    countDownLatchForTimeout[0].countDown();
                }

            };
            // Callbacks go to the params handler when one is given, or else to the main looper.
            // startExport must not run on that handler's thread, because it blocks on the latch
            // until the callback runs.
            mOneExport.setStateCallback(stateCallback,
                    mExportBatchThumbParams.getHandler() != null ? mExportBatchThumbParams.getHandler() : new Handler(Looper.getMainLooper())
            );
            sLogger.d("export next frame, timestamp: " + exportTime[0]
                    + ", frameType: " + mExportBatchThumbParams.getFrameType()
                    + ", needSeek: " + needSeek[0]
                    + ", frameInterval: " + mExportBatchThumbParams.getFrameInterval()
            );
            // Set before the request so a concurrent release cannot free the exporter while the
            // frame is being produced.
            mIsExporting = true;
            mOneExport.nextFrame(exportTime[0], mExportBatchThumbParams.getFrameType(), tempExportPath, needSeek[0], mExportBatchThumbParams.getFrameInterval());
            try {
                // Returns once the state callback or the timeout callback counts the latch down.
                countDownLatchForTimeout[0].await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Canceled between two frames, so no state callback set a result.
        if (exportResult[0] == null && mIsCanceled) {
            exportResult[0] = new ExportResult(1, 0, null);
        }
        // Frees the exporter unless a frame is still pending; after a timeout, the late state
        // callback calls release itself.
        release();
        removeReference();
        return exportResult[0];
    }

    @Override
    public void stopExport() {
        sLogger.fi("[stopExport] eventId=" + getEventId());
        mIsCanceled = true;
        cancelLoadExtraInfo();
        mTimeoutHelper.stopCountTimeout();
        synchronized (BatchThumbTask.this) {
            if (mOneExport != null) {
                mOneExport.cancel();
            }
        }
    }

    @Override
    public Handler getCallbackHandler() {
        return mHandler;
    }

    /**
     * Once the exporter is freed and the field cleared, any later call does nothing.
     */
    public void release() {
        sLogger.fi("[release] eventId=" + getEventId());
        synchronized (BatchThumbTask.this) {
            if (mOneExport != null && !mIsExporting) {
                mOneExport.release();
                mOneExport = null;
                sLogger.d("released~");
            }
        }
    }

    /**
     * Maps load results: -31010, which loadExtraInfo returns on cancel, becomes a state-1 result,
     * and any other nonzero code becomes a state-0 result carrying that code. createDelegates runs
     * before the exporter is built so that mRenderOptionDelegate is set before clip render info
     * can be requested.
     */
    private GetOneExportResult getOneExport(IOnFrameRenderCallback onFrameRenderCallback) {
        int errCode = loadExtraInfo();
        if (errCode != 0) {
            if (errCode == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            } else {
                return new GetOneExportResult(null, new IExportTask.ExportResult(0, errCode,
                        "load extra info failed!"));
            }
        }
        createDelegates();
        return new GetOneExportResult(new BMGImageExport(
                getImageExportInfo(), getThumbExportCallback(onFrameRenderCallback)), null);
    }

    /**
     * Extra data, then the stabilizer, then the optional optimization runnable run in order, each
     * skipped once canceled or after an earlier error. A cancel seen at the end overrides any code
     * with -31010, so a cancel during loading reports as a cancel.
     */
    private int loadExtraInfo() {
        int errCode = 0;
        if (!mIsCanceled) {
            errCode = LoadExtraUtils.loadExtraData(mVideoParams, getClass().getSimpleName(), -31012);
        }
        if (!mIsCanceled && errCode == 0) {
            errCode = LoadExtraUtils.loadStabilizer(mVideoParams, true, new ILoadStabilizerListener() {
                @Override
                public void onStabilizerLoadProgress(long loadedBytes, long totalBytes) {
                    sLogger.d(Arrays.toString(mVideoParams.getUrlsForPlay()) + " onStabilizerLoadProgress: " + loadedBytes + " / " + totalBytes);
                }
            }, getClass().getSimpleName(), -31011, -31012);
        }
        if (!mIsCanceled && errCode == 0) {
            if (mVideoParams.getOptimizationRunnable() != null) {
                // Runs synchronously on the thread that called startExport.
                mVideoParams.getOptimizationRunnable().run();
            }
        }
        return mIsCanceled ? -31010 : errCode;
    }

    private void cancelLoadExtraInfo() {
        mVideoParams.cancelStabilizer();
    }

    private void createDelegates() {
        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);
    }

    /**
     * A start outside 0 to the duration falls back to 0; with a duration of 10000, a start of
     * 12000 gives 0.
     */
    private long getStartTime() {
        long startTime = mExportBatchThumbParams.getStartTime();
        if (startTime >= 0 && startTime <= mVideoParams.getDurationInMs()) {
            return startTime;
        }
        return 0;
    }

    /**
     * An end outside 0 to the duration falls back to the full duration, so -1 means up to the end.
     */
    private long getEndTime() {
        long endTime = mExportBatchThumbParams.getEndTime();
        if (endTime >= 0 && endTime <= mVideoParams.getDurationInMs()) {
            return endTime;
        }
        return mVideoParams.getDurationInMs();
    }

    private void addReference() {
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

    /**
     * Uses low-resolution sources when asked and available, the computed export size, and the
     * decoder choice, and passes 2 for original output and 0 otherwise.
     */
    private ImageExportInfo getImageExportInfo() {
        // 图片导出器所需参数
        ImageExportInfo imageExportInfo = new ImageExportInfo(
                UrlsForPlayUtils.getUrlsPrior(mVideoParams, mExportBatchThumbParams.isUseLrvUrlsIfAvailable()),
                getExportWidth(), getExportHeight(),
                mExportBatchThumbParams.isUseSoftwareDecoder(),
                false, true, 4,
                true, true,
                mVideoParams.getExtraInfoPos(),
                0,
                mExportBatchThumbParams.useOriginalOutput()
                        ? 2
                        : 0
        );
        return imageExportInfo;
    }

    private BMGImageExport.ThumbExportCallback getThumbExportCallback(IOnFrameRenderCallback onFrameRenderCallback) {
        return new ThumbExportCallbackImpl(onFrameRenderCallback);
    }

    /**
     * A fixed priority and the background queue name are reported for every task of this kind.
     */
    @Override
    public int getPriority() {
        return 500;
    }

    @Override
    public String getRunningQueueName() {
        return "queue_background";
    }

    /**
     * Carries each rendered frame timestamp from the exporter callback back to startExport.
     */
    private interface IOnFrameRenderCallback {
        void onFrameRender(long nextTimestamp);
    }

    /**
     * Supplies clip render info to the exporter and, for each rendered frame, applies any
     * free-capture transform to the camera before reporting the timestamp.
     */
    private class ThumbExportCallbackImpl implements BMGImageExport.ThumbExportCallback {

        private CameraDelegate mCameraDelegate;
        private FreeCaptureDelegate mFreeCaptureDelegate;
        private IOnFrameRenderCallback mOnFrameRenderCallback;

        private ThumbExportCallbackImpl(IOnFrameRenderCallback onFrameRenderCallback) {

            // The free-capture delegate is created only when the camera is supported, and
            // onFrameRender uses it only under the same check, so it is never null there.
            mCameraDelegate = new CameraDelegate();
            mCameraDelegate.setCameraParams(mVideoParams);
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();

                mFreeCaptureDelegate = new FreeCaptureDelegate();
                mFreeCaptureDelegate.setFreeCaptureParams(mVideoParams);
            }
            mOnFrameRenderCallback = onFrameRenderCallback;
        }

        @Override
        public ClipRenderInfo onGetClipRenderInfo(int modelIndex) {
            return getClipRenderInfo();
        }

        @Override
        public void onDecodeData(ByteBuffer frame, int width, int height) {

        }

        @Override
        public void onFrameRender(int modelIndex, double timestamp, double progress, double pts) {
            Transform injectTransform = null;
            if (mCameraDelegate.supportCamera()) {
                // Looks up the transform at the frame timestamp truncated to whole milliseconds.
                injectTransform = mFreeCaptureDelegate.getTransform((long) timestamp, true);
            }
            if (injectTransform != null) {
                mCameraDelegate.setTransform(injectTransform);
            }
            if (mOnFrameRenderCallback != null) {
                // The cast drops the fraction, so 4967.8 is reported as 4967, which later becomes
                // the file name.
                mOnFrameRenderCallback.onFrameRender((long) timestamp);
            }
        }

        /**
         * Builds the info from the render model type requested in the params, as resolved by the
         * render option delegate.
         */
        private ClipRenderInfo getClipRenderInfo() {
            // clip渲染信息
            ClipRenderInfo info = new ClipRenderInfo();
            // 全景视频渲染模式
            RenderModelType realType = mRenderOptionDelegate.getRenderModelType(mExportBatchThumbParams.getRenderModelType());
            info.setModelType(realType.getType());
            // Camera facing is set only when the resolved model supports it.
            if (mCameraDelegate.supportCameraFacing(realType.getType())) {
                info.setCameraFacing(mVideoParams.getCameraFacing());
            }
            // Plane rotation applies only to non-panoramic files with rotation enabled.
            if (mVideoParams.isRotateEnabled()
                    && mVideoParams.getFileType() == FileType.UNPANORAMA) {
                info.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
            }
            // Colour adjustment and blend angle apply only when blending is needed, and a negative
            // angle is not passed on.
            if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), realType.getType())) {
                info.setColorAdjust(mVideoParams.isColorAdjustEnabled());
                if (mVideoParams.getBlendAngleRad() >= 0) {
                    info.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                }
            }
            // 渲染填充模式
            info.setContentMode(mRenderOptionDelegate.getFitMode());
            // 设置渲染图像布局
            info.setImageLayout(mRenderOptionDelegate.getImageLayout(mExportBatchThumbParams.isUseLrvUrlsIfAvailable()));
            // 镜头视角转镜
            info.setBaseCameraController(mCameraDelegate.getCameraController());
            // 防抖器
            BMGStabilizer stabilizer = mVideoParams.getStabilizer();
            // Stabilizer and stabilizing type are set only when the video has a stabilizer loaded.
            if (stabilizer != null) {
                info.setStabilizer(stabilizer);
                info.setStabilizingType(mVideoParams.getStabilizingType());
            }
            // 动态拼接模式
            info.setDynamicStitchType(
                    mRenderOptionDelegate.getDynamicStitchType(
                            mVideoParams.isDynamicStitch(),
                            mRenderOptionDelegate.needDynamicModel(
                                    mVideoParams.isDynamicStitch(),
                                    mVideoParams.isColorAdjustEnabled(),
                                    mVideoParams.isImageFusion()
                            ),
                            realType.getType(),
                            mVideoParams.getStabilizer(),
                            false
                    )
            );
            info.setImageFusion(mVideoParams.isImageFusion());
            info.setOffset(realType.getOffset());
            info.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            // No filters are applied, and the sphere mesh is fixed at 100 slices by 50 stacks.
            info.setFilterInfos(new ClipRenderInfo.FilterInfo[0]);
            info.setSphereSlices(100);
            info.setSphereStacks(50);
            return info;
        }

        @Override
        public DashBoardImage onGetDashboard(int modelIndex, double timestamp, double progress, double pts) {
            // No dashboard overlay is drawn on thumbnails.
            return null;
        }

    }

}
