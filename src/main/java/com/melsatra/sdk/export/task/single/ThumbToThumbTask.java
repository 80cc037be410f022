/*
 * Renders a still image for a media item from its cached work thumbnails instead of its full media
 * data. getOneExport first runs loadExtraInfo, which waits for extra data and then makes sure the
 * primary thumbnail (index "0") is in the cache. For dual-stream video it does the same for the
 * secondary thumbnail (index "1"), collecting each path in order. It then builds the render-option
 * delegate and hands those paths, the export size and a ThumbExportCallbackImpl to a
 * BMGImageExport at timestamp 0. stopExport sets a volatile cancel flag that loadExtraInfo checks
 * before each stage, and onComplete writes EXIF data onto the output file.
 */
package com.melsatra.sdk.export.task.single;

import com.melsatra.arvbmg.exporter.BMGImageExport;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ImageExportInfo;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.sdk.export.IExportTask;
import com.melsatra.sdk.export.task.ExportTaskUtils;
import com.melsatra.sdk.export.task.GetOneExportResult;
import com.melsatra.sdk.export.task.single.params.image.IExportImageParams;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.ui.player.IMediaParams;
import com.melsatra.sdk.ui.player.delegate.CameraDelegate;
import com.melsatra.sdk.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.sdk.ui.player.delegate.WatermarkDelegate;
import com.melsatra.sdk.ui.player.delegate.params.ICameraParams;
import com.melsatra.sdk.ui.player.image.IImageParams;
import com.melsatra.sdk.ui.player.utils.FilterInfoUtils;
import com.melsatra.sdk.ui.player.utils.LoadExtraUtils;
import com.melsatra.sdk.ui.player.video.IVideoParams;
import com.melsatra.sdk.util.FileUtils;
import com.melsatra.sdk.util.FrameworksPathUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ThumbToThumbTask extends SingleExportTask {

    private static final Logger sLogger = Logger.getLogger(ThumbToThumbTask.class);

    /**
     * Set by stopExport, which may run on another thread than the loading stages that read it.
     * volatile makes the write visible to those checks.
     */
    private volatile boolean mIsCanceled;
    private IMediaParams mMediaParams;
    private RenderOptionDelegate mRenderOptionDelegate;
    private IExportImageParams mExportImageParams;
    /**
     * Cache paths of the thumbnails to render, in stage order: index "0" first, then "1" for
     * dual-stream video. getImageExportInfo keeps this order in the url array.
     */
    private List<String> mThunbnailUrls;

    public ThumbToThumbTask(int id, IMediaParams mediaParams, IExportImageParams exportImageParams, ISingleExportListener exportListener) {
        super(id, exportListener);
        mMediaParams = mediaParams;
        mThunbnailUrls = new ArrayList<>();
        mExportImageParams = exportImageParams;
    }

    @Override
    protected void deleteExportFiles() {
        // Removes the output file at the export params path, for example after a failed or
        // cancelled export.
        FileUtils.fullDelete(new File(mExportImageParams.getPath()));
    }

    @Override
    protected void onComplete() {
        // Copies the EXIF info from the export params onto the finished image at the same path.
        ExportTaskUtils.writeExif(mExportImageParams.getPath(), mExportImageParams.getExifInfo());
    }

    /**
     * Reference counting is a no-op here, as is removeReference below.
     */
    @Override
    protected void addReference() {
    }

    @Override
    protected void removeReference() {
    }

    @Override
    protected GetOneExportResult getOneExport() {
        // loadExtraInfo returns 0 on success, -31010 when cancelled, and another nonzero code when
        // a load step fails.
        int result = loadExtraInfo();
        if (result != 0) {
            // A cancel yields ExportResult(1, 0, null) rather than the "load extra info failed!"
            // error result, so callers can tell the two cases apart.
            if (result == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            }
            return new GetOneExportResult(null, new IExportTask.ExportResult(0, result, "load extra info failed!"));
        }
        // Must run before the callback is built on the next line, because the callback's
        // getClipRenderInfo reads mRenderOptionDelegate.
        createDelegates();
        BMGImageExport exportImpl = new BMGImageExport(getImageExportInfo(), getThumbExportCallback());
        // The frame timestamp is always 0 (see getExportTimeStamp), since the source is a
        // thumbnail rather than a video timeline.
        exportImpl.setOutputInfo(getExportTimeStamp(), mExportImageParams.getPath(), mExportImageParams.isAccurateSeek());
        return new GetOneExportResult(exportImpl, null);
    }

    @Override
    public void stopExport() {
        // The flag is raised before the stabilizer is cancelled, so loadExtraInfo's later checks
        // already see the cancel once the blocking load returns.
        mIsCanceled = true;
        cancelLoadExtraInfo();
        super.stopExport();
    }

    @Override
    public int getExportWidth() {
        // Casts the media params to ICameraParams, so mMediaParams must implement that interface.
        // ExportTaskUtils derives the size from it together with the requested width and height.
        return ExportTaskUtils.getExportWidth((ICameraParams) mMediaParams, mExportImageParams.getWidth(), mExportImageParams.getHeight());
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight((ICameraParams) mMediaParams, mExportImageParams.getWidth(), mExportImageParams.getHeight());
    }

    /**
     * Runs three stages in order: extra data, primary thumbnail, then the secondary thumbnail for
     * dual-stream video. Each stage runs only if nothing was cancelled and every earlier stage
     * returned 0. -31012 is passed to each LoadExtraUtils loader, and -31015 marks null thumbnail
     * bytes.
     */
    private int loadExtraInfo() {
        int result = 0;
        if (!mIsCanceled) {
            // 等待 Extra 信息
            if (mMediaParams instanceof IVideoParams) {
                // Image and video params need separate calls because LoadExtraUtils takes each
                // type separately. Params of any other type skip this stage with result 0.
                result = LoadExtraUtils.loadExtraData((IVideoParams) mMediaParams, getClass().getSimpleName(), -31012);
            } else if (mMediaParams instanceof IImageParams) {
                result = LoadExtraUtils.loadExtraData((IImageParams) mMediaParams, getClass().getSimpleName(), -31012);
            }
        }
        // 等待 Thumbnail
        if (!mIsCanceled && result == 0) {
            if (mMediaParams instanceof IVideoParams) {
                // The cache path is keyed by the file name without its extension and the index
                // "0". The last flag is true only for a video that is not MJPEG.
                String thumbPath = FrameworksPathUtils.getCacheWorkThumbnailPath(FileUtils.removeFileExtension(((IVideoParams) mMediaParams).getName()), "0", ((IVideoParams) mMediaParams).isVideo() && !((IVideoParams) mMediaParams).isMJpeg());
                // A thumbnail already in the cache skips loading altogether, so a repeat export
                // reuses the file written by an earlier run.
                if (!new File(thumbPath).exists()) {
                    sLogger.d("work thumbnail not loaded, try load it");
                    result = LoadExtraUtils.loadThumbnail((IVideoParams) mMediaParams, getClass().getSimpleName(), -31012);
                    if (result == 0) {
                        // Waiting succeeded, so the bytes are fetched and saved to the cache path.
                        // That file is what the exporter later decodes.
                        byte[] data = ((IVideoParams) mMediaParams).loadThumbnail();
                        if (data != null) {
                            FileUtils.saveToFile(new File(thumbPath), data);
                        } else {
                            // Null data after a successful wait is still a failure, so the later
                            // stage is skipped and getOneExport returns an error.
                            result = -31015;
                        }
                    }
                } else {
                    sLogger.d("work thumbnail already loaded~");
                }
                // The path is recorded even when loading failed. In that case result is nonzero
                // and getOneExport returns before the list is read.
                mThunbnailUrls.add(thumbPath);
            } else if (mMediaParams instanceof IImageParams) {
                // Image thumbnails always pass false for the flag that video sets from isVideo and
                // not-MJPEG.
                String thumbPath = FrameworksPathUtils.getCacheWorkThumbnailPath(FileUtils.removeFileExtension(((IImageParams) mMediaParams).getName()), "0", false);
                if (!new File(thumbPath).exists()) {
                    sLogger.d("work thumbnail not loaded, try load it");
                    result = LoadExtraUtils.loadThumbnail((IImageParams) mMediaParams, getClass().getSimpleName(), -31012);
                    if (result == 0) {
                        if (((IImageParams) mMediaParams).loadThumbnail() != null) {
                            FileUtils.saveToFile(new File(thumbPath), ((IImageParams) mMediaParams).loadThumbnail());
                        } else {
                            result = -31015;
                        }
                    }
                } else {
                    sLogger.d("work thumbnail already loaded~");
                }
                mThunbnailUrls.add(thumbPath);
            }
        }
        // 等待 ThumbnailExt
        if (!mIsCanceled && result == 0) {
            // Only dual-stream video has a second thumbnail. Images and single-stream video
            // contribute one url.
            if (mMediaParams instanceof IVideoParams && ((IVideoParams) mMediaParams).isDualStream()) {
                // The same key as the primary thumbnail, but with index "1".
                String thumbPath = FrameworksPathUtils.getCacheWorkThumbnailPath(FileUtils.removeFileExtension(((IVideoParams) mMediaParams).getName()), "1", ((IVideoParams) mMediaParams).isVideo() && !((IVideoParams) mMediaParams).isMJpeg());
                if (!new File(thumbPath).exists()) {
                    sLogger.d("work thumbnailext not loaded, try load it");
                    result = LoadExtraUtils.loadThumbnailExt((IVideoParams) mMediaParams, getClass().getSimpleName(), -31012);
                    if (result == 0) {
                        byte[] data = ((IVideoParams) mMediaParams).loadThumbnailExt();
                        if (data != null) {
                            FileUtils.saveToFile(new File(thumbPath), data);
                        } else {
                            result = -31015;
                        }
                    }
                } else {
                    sLogger.d("work thumbnailext already loaded~");
                }
                mThunbnailUrls.add(thumbPath);
            }
        }
        // A cancel overrides any result. For example, if the flag is set after the thumbnail stage
        // returned 0, this still returns -31010.
        return mIsCanceled ? -31010 : result;
    }

    /**
     * Cancelling stabilizer work lets a pending extra-data load end early after stopExport.
     */
    private void cancelLoadExtraInfo() {
        if (mMediaParams instanceof IVideoParams) {
            ((IVideoParams) mMediaParams).cancelStabilizer();
        } else if (mMediaParams instanceof IImageParams) {
            ((IImageParams) mMediaParams).cancelStabilizer();
        }
    }

    private void createDelegates() {
        if (mMediaParams instanceof IVideoParams) {
            // The second argument is null for this export path. The delegate supplies model type,
            // blending, layout, logo and filter settings.
            mRenderOptionDelegate = new RenderOptionDelegate((IVideoParams) mMediaParams, null);
        } else if (mMediaParams instanceof IImageParams) {
            mRenderOptionDelegate = new RenderOptionDelegate((IImageParams) mMediaParams, null);
        }
    }

    private ImageExportInfo getImageExportInfo() {
        // Copies the collected paths into an array, with index "0" first and then "1" if present.
        String[] urls = new String[mThunbnailUrls.size()];
        mThunbnailUrls.toArray(urls);
        // Passes the thumbnail urls, the export size and the software-decoder choice. It also
        // passes a single timestamp of 0, plus 2 for non-MJPEG video and 1 for everything else.
        ImageExportInfo info = new ImageExportInfo(
                urls,
                getExportWidth(),
                getExportHeight(),
                mExportImageParams.isUseSoftwareDecoder(),
                false,
                true,
                4,
                true,
                true,
                new long[]{0},
                (mMediaParams instanceof IVideoParams) && !((IVideoParams) mMediaParams).isMJpeg() ? 2 : 1,
                0
        );
        return info;
    }

    private BMGImageExport.ThumbExportCallback getThumbExportCallback() {
        return new ThumbExportCallbackImpl();
    }

    /**
     * Thumbnails have no timeline, so every export is taken at time 0.
     */
    private long getExportTimeStamp() {
        return 0;
    }

    /**
     * Gives the exporter the render settings for the clip and, on each frame, the optional camera
     * transform. It reads the outer task's params and delegates.
     */
    private class ThumbExportCallbackImpl implements BMGImageExport.ThumbExportCallback {

        private WatermarkDelegate mWatermarkDelegate;
        private CameraDelegate mCameraDelegate;

        private ThumbExportCallbackImpl() {
            // The watermark delegate is chosen by media type. getClipFilterInfos uses it to decide
            // whether to add a watermark filter.
            if (mMediaParams instanceof IImageParams) {
                mWatermarkDelegate = new WatermarkDelegate((IImageParams) mMediaParams);
            } else if (mMediaParams instanceof IVideoParams) {
                mWatermarkDelegate = new WatermarkDelegate((IVideoParams) mMediaParams);
            }
            mCameraDelegate = new CameraDelegate();
            mCameraDelegate.setCameraParams((ICameraParams) mMediaParams);
            // A camera controller is attached only when the params support a camera. Otherwise
            // getClipRenderInfo passes whatever controller the delegate holds.
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();
            }
        }

        @Override
        public ClipRenderInfo onGetClipRenderInfo(int flags) {
            return getClipRenderInfo();
        }

        @Override
        public void onFrameRender(int flags, double baseTime, double curTime, double stepTime) {
            // A transform is applied only when isUseTransform is true and getTransform returns
            // one. Otherwise the camera keeps its current state on every frame.
            Transform transform = null;
            if (mExportImageParams.isUseTransform()) {
                transform = mExportImageParams.getTransform();
            }
            if (transform != null) {
                mCameraDelegate.setTransform(transform);
            }
        }

        @Override
        public void onDecodeData(ByteBuffer buffer, int cols, int rows) {
        }

        @Override
        public DashBoardImage onGetDashboard(int flags, double baseTime, double curTime, double stepTime) {
            // No dashboard overlay is drawn on thumbnail exports.
            return null;
        }

        private ClipRenderInfo getClipRenderInfo() {
            ClipRenderInfo renderInfo = new ClipRenderInfo();

            // The delegate resolves the requested model type into the type and offset used below.
            RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(mExportImageParams.getRenderModelType());

            renderInfo.setModelType(renderModelType.getType());

            if (mMediaParams instanceof IImageParams) {
                // 旋转角度
                IImageParams imageParams = (IImageParams) mMediaParams;
                // Plane rotation applies only to unpanoramic files with rotation enabled. Other
                // files keep ClipRenderInfo's default.
                if (imageParams.isRotateEnabled() && imageParams.getFileType() == FileType.UNPANORAMA) {
                    renderInfo.setPlaneRotationDegreee(imageParams.getRotateDegree());
                }
                // 拼接偏移
                if (mRenderOptionDelegate.needBlend(imageParams.getFileType(), renderModelType.getType())) {
                    renderInfo.setColorAdjust(imageParams.isColorAdjustEnabled());
                    // Negative blend angles are skipped, which leaves the ClipRenderInfo default
                    // in place.
                    if (imageParams.getBlendAngleRad() >= 0) {
                        renderInfo.setBlendAngleRad(imageParams.getBlendAngleRad());
                    }
                }
            } else if (mMediaParams instanceof IVideoParams) {
                // 旋转角度
                IVideoParams videoParams = (IVideoParams) mMediaParams;
                if (videoParams.isRotateEnabled() && videoParams.getFileType() == FileType.UNPANORAMA) {
                    renderInfo.setPlaneRotationDegreee(videoParams.getRotateDegree());
                }
                // 拼接偏移
                if (mRenderOptionDelegate.needBlend(videoParams.getFileType(), renderModelType.getType())) {
                    renderInfo.setColorAdjust(videoParams.isColorAdjustEnabled());
                    if (videoParams.getBlendAngleRad() >= 0) {
                        renderInfo.setBlendAngleRad(videoParams.getBlendAngleRad());
                    }
                }
            }
            // 是否全景图
            renderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
            // 相机参数
            renderInfo.setBaseCameraController(mCameraDelegate.getCameraController());
            // 获取静态防抖
            BMGSingleGyroStabilizer stabilizer = null;
            if (mMediaParams instanceof IImageParams) {
                IImageParams imageParams = (IImageParams) mMediaParams;
                // Only VR360 files get a stabilizer. The reference is read before updateStabilizer
                // is called with the current stab type.
                if (imageParams.getFileType() == FileType.VR360) {
                    stabilizer = imageParams.getSingleStabilizer();
                    imageParams.updateStabilizer(imageParams.getStabType());
                }
            } else if (mMediaParams instanceof IVideoParams) {
                IVideoParams videoParams = (IVideoParams) mMediaParams;
                if (videoParams.getFileType() == FileType.VR360) {
                    stabilizer = videoParams.getSingleStabilizer();
                    videoParams.updateStabilizer(videoParams.getStabType());
                }
            }
            // Stabilization is set to NORMAL only when a stabilizer was found. Other files render
            // without one.
            if (stabilizer != null) {
                renderInfo.setStabilizer(stabilizer);
                renderInfo.setStabilizingType(ClipRenderInfo.StabilizingType.NORMAL);
            }
            // 动态拼接
            if (mMediaParams instanceof IImageParams) {
                IImageParams imageParams = (IImageParams) mMediaParams;
                // The stitch type depends on the dynamic-stitch flag and on whether the delegate
                // needs a dynamic model for that flag, colour adjustment and image fusion. It also
                // takes the model type and the single stabilizer.
                renderInfo.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(
                        imageParams.isDynamicStitch(),
                        mRenderOptionDelegate.needDynamicModel(imageParams.isDynamicStitch(),
                                imageParams.isColorAdjustEnabled(),
                                imageParams.isImageFusion()),
                        renderModelType.getType(),
                        imageParams.getSingleStabilizer(),
                        false));
                renderInfo.setImageFusion(imageParams.isImageFusion());
            } else if (mMediaParams instanceof IVideoParams) {
                IVideoParams videoParams = (IVideoParams) mMediaParams;
                renderInfo.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(
                        videoParams.isDynamicStitch(),
                        mRenderOptionDelegate.needDynamicModel(videoParams.isDynamicStitch(),
                                videoParams.isColorAdjustEnabled(),
                                videoParams.isImageFusion()),
                        renderModelType.getType(),
                        videoParams.getSingleStabilizer(),
                        false));
                renderInfo.setImageFusion(videoParams.isImageFusion());
            }
            // 渲染偏移
            renderInfo.setOffset(renderModelType.getOffset());
            // 水印
            renderInfo.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            // 滤镜
            renderInfo.setFilterInfos(getClipFilterInfos());

            // The sphere mesh is tessellated with 100 slices by 50 stacks.
            renderInfo.setSphereSlices(100);
            renderInfo.setSphereStacks(50);
            return renderInfo;
        }

        private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
            // Merges the delegate's filters with a watermark filter sized to the export width and
            // height. When the watermark is disabled, null is passed instead of a watermark
            // filter.
            return FilterInfoUtils.mergeFilterInfos(
                    mRenderOptionDelegate.getFilterInfoArray(),
                    mWatermarkDelegate.isWatermarkEnabled(mExportImageParams.isApplyWatermark()) ? mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportImageParams.isApplyWatermark()) : null);
        }
    }
}
