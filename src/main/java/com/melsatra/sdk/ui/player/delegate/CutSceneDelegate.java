/*
 * Builds the per-frame inputs for a Lottie-driven transition between two videos. setCutScene
 * parses the cut scene JSON into composition data. getLottieSetupInfo is called once per
 * transition to fix the render size and the normalized content rectangles of the outgoing and
 * incoming video, and it also resets the frame-gap tracking. getLottieUpdateInfo is then called
 * each frame with the player position and turns the clamped progress into transform, effect and
 * mask data sampled from the composition.
 */
package com.melsatra.sdk.ui.player.delegate;

import android.os.SystemClock;

import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.render.lottie.data.CompositionData;
import com.melsatra.arvbmg.render.lottie.data.FloatBezierData;
import com.melsatra.arvbmg.render.lottie.data.IntBezierData;
import com.melsatra.arvbmg.render.lottie.data.bezierdata.PointBezierData;
import com.melsatra.arvbmg.render.lottie.data.bezierdata.ScaleBezierData;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;
import com.melsatra.arvbmg.render.lottie.utils.CutSceneJsonUtils;
import com.melsatra.arvbmg.render.lottie.utils.MaskPathUtils;
import com.melsatra.arvbmg.render.rendermodel.TransitionEffect;
import com.melsatra.arvbmg.render.rendermodel.TransitionTransform;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.ui.player.params.CutScene;
import com.melsatra.sdk.ui.player.video.IVideoParams;

public class CutSceneDelegate {

    private static Logger sLogger = Logger.getLogger(CutSceneDelegate.class);
    /**
     * Supplies the JSON and the duration that divides the elapsed position into progress.
     */
    private CutScene mCutScene;
    private CompositionData mCompositionData;
    /**
     * Relative position of the previous frame, or -1 right after getLottieSetupInfo, in which case
     * the skip and rewind checks are bypassed.
     */
    private double mLastCutScenePosition;

    /**
     * Must come before getLottieUpdateInfo, which returns null without parsed data and divides by
     * this cut scene's duration; a new call replaces any earlier data.
     */
    public void setCutScene(CutScene cutScene) {
        mCutScene = cutScene;
        mCompositionData = CutSceneJsonUtils.parseCutSceneJson(mCutScene.getJson());
    }

    public BMGSessionRender.LottieSetupInfo getLottieSetupInfo(IVideoParams startVideoParams, IVideoParams endVideoParams, int renderWidth, int renderHeight) {
        mLastCutScenePosition = -1;
        BMGSessionRender.LottieSetupInfo info = new BMGSessionRender.LottieSetupInfo();
        info.mRenderRect = new BMGSessionRender.LottieSetupInfo.RenderRect();
        info.mRenderRect.renderWidth = renderWidth;
        info.mRenderRect.renderHeight = renderHeight;
        // Content out is taken from the starting video and content in from the ending video.
        Float[] contentOutPoint = getPoint(startVideoParams, renderWidth, renderHeight);
        Float[] contentInPoint = getPoint(endVideoParams, renderWidth, renderHeight);
        info.mRenderRect.contentOutMinX = contentOutPoint[0];
        info.mRenderRect.contentOutMaxX = contentOutPoint[1];
        info.mRenderRect.contentOutMinY = contentOutPoint[2];
        info.mRenderRect.contentOutMaxY = contentOutPoint[3];
        info.mRenderRect.contentInMinX = contentInPoint[0];
        info.mRenderRect.contentInMaxX = contentInPoint[1];
        info.mRenderRect.contentInMinY = contentInPoint[2];
        info.mRenderRect.contentInMaxY = contentInPoint[3];
        return info;
    }

    /**
     * Returns the normalized rectangle, ordered minX, maxX, minY, maxY, that the video fills
     * inside the render area. Only UNPANORAMA files are fitted; other types keep the full 0 to 1
     * range.
     */
    private Float[] getPoint(IVideoParams videoParams, int renderWidth, int renderHeight) {
        Float[] point = new Float[]{0.0f, 1.0f, 0.0f, 1.0f};
        FileType fileType = videoParams.getFileType();
        if (!FileType.UNPANORAMA.equals(fileType)) {
            return point;
        }
        int sourceWidth = videoParams.getWidth();
        int sourceHeight = videoParams.getHeight();
        // Exact float comparison, so ratios that differ only by rounding still go through the
        // branches below.
        if (sourceWidth * 1.0f / sourceHeight == renderWidth * 1.0f / renderHeight) {
            return point;
        }
        // Portrait render: full width, with the height shrunk to the source's share. E.g. a
        // 1920x1080 source in a 1080x1920 render gives 0.5625 * 0.5625 = 0.3164, so Y spans 0.3418
        // to 0.6582.
        if (renderHeight > renderWidth) {
            point[0] = 0.0f;
            point[1] = 1.0f;
            float sourceHeightRate = sourceHeight * 1.0f / sourceWidth * (float) renderWidth / (float) renderHeight;
            point[2] = (1.0f - sourceHeightRate) / 2.0f;
            point[3] = (sourceHeightRate + 1.0f) / 2.0f;
        } else if (renderWidth == renderHeight && sourceHeight > sourceWidth) {
            float sourceWidthRate = sourceWidth * 1.0f / sourceHeight;
            point[0] = (1.0f - sourceWidthRate) / 2.0f;
            point[1] = (sourceWidthRate + 1.0f) / 2.0f;
        } else if (renderWidth == renderHeight) {
            point[0] = 0.0f;
            point[1] = 1.0f;
            float sourceHeightRate = sourceHeight * 1.0f / sourceWidth;
            point[2] = (1.0f - sourceHeightRate) / 2.0f;
            point[3] = (sourceHeightRate + 1.0f) / 2.0f;
        }
        // A landscape render whose aspect differs from the source matches no branch and keeps the
        // full rectangle, though the values are still logged.
        sLogger.i("minX = " + point[0] + ", maxX = " + point[1] + ", minY = " + point[2] + ", maxY = " + point[3]);
        return point;
    }

    /**
     * Otherwise the position relative to the cut scene start becomes progress in [0, 1].
     * Transform, effect and mask may each be null when the composition lacks that kind of data.
     */
    public LottieUpdateInfo getLottieUpdateInfo(double playerPosition, double cutSceneStartPosition) {
        // 获取过渡数据
        if (mCompositionData != null) {
            long start = SystemClock.uptimeMillis();
            double cutScenePosition = playerPosition - cutSceneStartPosition;
            sLogger.d("getLottieUpdateInfo, cutScenePosition: " + cutScenePosition);

            // 检测是否丢帧或者回帧（仅记录日志）
            if (mLastCutScenePosition >= 0) {
                if (cutScenePosition - mLastCutScenePosition > 50) {
                    sLogger.e("cut scene frame maybe skipped, last position: " + mLastCutScenePosition + "ms, current position: " + cutScenePosition + "ms");
                }
                if (cutScenePosition <= mLastCutScenePosition) {
                    sLogger.e("cut scene frame equal or back, last position: " + mLastCutScenePosition + "ms, current position: " + cutScenePosition + "ms");
                }
            }
            mLastCutScenePosition = cutScenePosition;

            // 格式化过渡progress
            float progress = (float) (cutScenePosition * 1.0 / mCutScene.getDuration());
            if (progress < 0f) {
                sLogger.e("progress(" + progress + ") < 0.0f, format it to 0.0f");
                progress = 0.0f;
            }
            if (progress > 1.0f) {
                sLogger.e("progress(" + progress + ") > 1.0f, format it to 1.0f");
                progress = 1.0f;
            }

            LottieUpdateInfo lottieUpdateInfo = new LottieUpdateInfo(
                    0f,
                    progress,
                    getTransitionTransform(mCompositionData, progress),
                    getTransitionEffect(mCompositionData, progress),
                    getLottieMaskData(mCompositionData, progress));
            long duration = SystemClock.uptimeMillis() - start;
            // Logging only; the result is returned however long sampling took.
            if (duration >= 3) {
                sLogger.e("getLottieUpdateInfo cost: " + duration + "ms (more than 2ms)");
            }
            return lottieUpdateInfo;
        }
        return null;
    }

    /**
     * Layer index 0 is sampled for the outgoing content and index 1 for the incoming content.
     * Returns null when the composition has no transform data at all.
     */
    private TransitionTransform getTransitionTransform(CompositionData data, float progress) {
        if (!data.containsTransformData()) {
            return null;
        }
        // out
        FloatBezierData outAlpha = data.getTransformOpacityByProgress(0, progress);
        PointBezierData outPoint = data.getTransformPositionByProgress(0, progress);
        ScaleBezierData outScale = data.getTransformScaleByProgress(0, progress);
        // 返回值为角度
        FloatBezierData outRotate = data.getTransformRotationByProgress(0, progress);
        // in
        FloatBezierData inAlpha = data.getTransformOpacityByProgress(1, progress);
        PointBezierData inPoint = data.getTransformPositionByProgress(1, progress);
        ScaleBezierData inScale = data.getTransformScaleByProgress(1, progress);
        // 返回值为角度
        FloatBezierData inRotate = data.getTransformRotationByProgress(1, progress);
        // Missing properties fall back to identity: opacity 1, offset 0, scale 1, rotation 0.
        // Opacity arrives in percent and is divided by 100, with anything at or above 1 capped at
        // 0.9999, so 100 becomes 0.9999 and 40 becomes 0.4. Rotation degrees are converted to
        // radians. The fourth and fifth values of each side are fixed at 0.
        return new TransitionTransform(
                outAlpha != null ? outAlpha.getValue() / 100 >= 1f ? 0.9999f : outAlpha.getValue() / 100 : 1f,
                outPoint != null ? outPoint.getPoint()[0] : 0,
                outPoint != null ? outPoint.getPoint()[1] : 0,
                0,
                0,
                outScale != null ? outScale.getXScale() : 1f,
                outScale != null ? outScale.getYScale() : 1f,
                (float) Math.toRadians(outRotate != null ? outRotate.getValue() : 0),
                inAlpha != null ? inAlpha.getValue() / 100 >= 1f ? 0.9999f : inAlpha.getValue() / 100 : 1f,
                inPoint != null ? inPoint.getPoint()[0] : 0,
                inPoint != null ? inPoint.getPoint()[1] : 0,
                0,
                0,
                inScale != null ? inScale.getXScale() : 1f,
                inScale != null ? inScale.getYScale() : 1f,
                (float) Math.toRadians(inRotate != null ? inRotate.getValue() : 0)
        );
    }

    /**
     * Samples Gaussian blurriness and dimensions, plus radial amount, center and type, for the
     * outgoing (index 0) and incoming (index 1) layers. Any property the composition lacks at this
     * progress becomes 0.
     */
    private TransitionEffect getTransitionEffect(CompositionData data, float progress) {
        if (!data.containsEffectData()) {
            return null;
        }
        // out
        // Gaussian Blur
        FloatBezierData outGaussianBlurrinessData = data.getEffectGaussianBlurriness(0, progress);
        IntBezierData outGaussianDimensionsData = data.getEffectGaussianDimensions(0, progress);
        // Radial
        FloatBezierData outRadialAmountDaga = data.getEffectRadialAmount(0, progress);
        PointBezierData outRadialCenterData = data.getEffectRadialCenter(0, progress);
        IntBezierData outRadialTypeData = data.getEffectRadialType(0, progress);

        // in
        // Gaussian Blur
        FloatBezierData inGaussianBlurrinessData = data.getEffectGaussianBlurriness(1, progress);
        IntBezierData inGaussianDimensionsData = data.getEffectGaussianDimensions(1, progress);
        // Radial
        FloatBezierData inRadialAmountDaga = data.getEffectRadialAmount(1, progress);
        PointBezierData inRadialCenterData = data.getEffectRadialCenter(1, progress);
        IntBezierData inRadialTypeData = data.getEffectRadialType(1, progress);
        return new TransitionEffect(
                outGaussianBlurrinessData != null ? outGaussianBlurrinessData.getValue() : 0,
                outGaussianDimensionsData != null ? outGaussianDimensionsData.getValue() : 0,
                outRadialAmountDaga != null ? outRadialAmountDaga.getValue() : 0,
                outRadialCenterData != null ? outRadialCenterData.getPoint()[0] : 0,
                outRadialCenterData != null ? outRadialCenterData.getPoint()[1] : 0,
                outRadialTypeData != null ? outRadialTypeData.getValue() : 0,
                inGaussianBlurrinessData != null ? inGaussianBlurrinessData.getValue() : 0,
                inGaussianDimensionsData != null ? inGaussianDimensionsData.getValue() : 0,
                inRadialAmountDaga != null ? inRadialAmountDaga.getValue() : 0,
                inRadialCenterData != null ? inRadialCenterData.getPoint()[0] : 0,
                inRadialCenterData != null ? inRadialCenterData.getPoint()[1] : 0,
                inRadialTypeData != null ? inRadialTypeData.getValue() : 0
        );
    }

    /**
     * Builds the mask only from layer index 1's shape and opacity at this progress, passing fixed
     * 500 by 500 arguments. Generation time is logged at debug level.
     */
    private LottieUpdateInfo.LottieMaskData getLottieMaskData(CompositionData data, float progress) {
        if (!data.containsMaskData()) {
            return null;
        }
        long start = SystemClock.uptimeMillis();
        LottieUpdateInfo.LottieMaskData lottieMaskData = MaskPathUtils.getLottieMaskData(data.getMaskShape(1, progress), data.getMaskOpacity(1, progress),
                500, 500);
        long end = SystemClock.uptimeMillis();
        sLogger.d("generate lottie mask cost: " + (end - start) + "ms");
        return lottieMaskData;
    }


}
