/*
 * Maps times between the media timeline of a single video or a whole project and the source time
 * of its clips. Each public method builds a previewer source, loads it into a new Previewer2, asks
 * for the mapping, frees the previewer and logs the time taken, measured with
 * SystemClock.uptimeMillis. The two getBMGPreviewerSource overloads describe either one video as
 * one clip, or a project as one clip per video with cut-scene durations between them. Either may
 * include background music.
 */
package com.melsatra.sdk.ui.player.utils;

import android.os.SystemClock;

import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGPreviewerSourceBuilder;
import com.melsatra.arvbmg.previewer.BMGSourceClip;
import com.melsatra.arvbmg.util.PreviewerUtil;
import com.melsatra.graphicpath.insmedia.previewer2.Previewer2;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.ui.player.project.IProjectParams;
import com.melsatra.sdk.ui.player.video.IVideoParams;
import com.melsatra.sdk.util.FrameworksPathUtils;

@Deprecated
public class PlayUtils {

    private static final Logger sLogger = Logger.getLogger(PlayUtils.class);

    /**
     * Returns the clip source time for mediaTimeMs. The mapping result is cast to long, which
     * drops any fractional part, and isLowRes is passed on to clip building.
     */
    public static long convertMediaTimeToSrcTime(IVideoParams videoParams, boolean isLowRes, long mediaTimeMs) {
        long currentTimeMillis = SystemClock.uptimeMillis();
        Previewer2 previewer2 = new Previewer2(null);
        BMGPreviewerSource previewerSource = getBMGPreviewerSource(videoParams, isLowRes);
        previewer2.setSource(PreviewerUtil.getPreviewerSource(previewerSource));
        long clipSrcTimeMs = (long) previewer2.mapMediaTimeToSrcTime(mediaTimeMs).clipSrcTimeMs;
        // The result has already been read, so the previewer is freed; it is never reused across
        // calls.
        previewer2.free();
        long currentTimeMillis2 = SystemClock.uptimeMillis();
        sLogger.d("convertMediaTimeToSrcTime(Video) cost: " + (currentTimeMillis2 - currentTimeMillis) + "ms");
        return clipSrcTimeMs;
    }

    public static long convertSrcTimeToMediaTime(IVideoParams videoParams, boolean isLowRes, long srcTimeMs) {
        long currentTimeMillis = SystemClock.uptimeMillis();
        Previewer2 previewer2 = new Previewer2(null);
        BMGPreviewerSource previewerSource = getBMGPreviewerSource(videoParams, isLowRes);
        previewer2.setSource(PreviewerUtil.getPreviewerSource(previewerSource));
        // Clip index 0 is used because the single-video source has exactly one clip.
        long mediaTimeMs = (long) previewer2.mapSrcTimeToMediaTime(0, srcTimeMs).mediaTimeMs;
        previewer2.free();
        long currentTimeMillis2 = SystemClock.uptimeMillis();
        sLogger.d("convertSrcTimeToMediaTime(Video) cost: " + (currentTimeMillis2 - currentTimeMillis) + "ms");
        return mediaTimeMs;
    }

    /**
     * videoParamsIndex selects the clip that srcTimeMs belongs to, in the order of
     * getVideoParamsList.
     */
    public static long convertSrcTimeToMediaTime(IProjectParams projectParams, int videoParamsIndex, long srcTimeMs) {
        long currentTimeMillis = SystemClock.uptimeMillis();
        Previewer2 previewer2 = new Previewer2(null);
        BMGPreviewerSource previewerSource = getBMGPreviewerSource(projectParams);
        previewer2.setSource(PreviewerUtil.getPreviewerSource(previewerSource));
        long mediaTimeMs = (long) previewer2.mapSrcTimeToMediaTime(videoParamsIndex, srcTimeMs).mediaTimeMs;
        previewer2.free();
        long currentTimeMillis2 = SystemClock.uptimeMillis();
        sLogger.d("convertSrcTimeToMediaTime(Project) cost: " + (currentTimeMillis2 - currentTimeMillis) + "ms");
        return mediaTimeMs;
    }

    /**
     * IVideoParams
     */
    private static BMGPreviewerSource getBMGPreviewerSource(IVideoParams videoParams, boolean isLowRes) {
        // One clip with a cut-scene duration of 0L and 1.0F in the slot that follows it; the
        // caller's low-res flag is passed through.
        BMGSourceClip[] clips = new BMGSourceClip[1];
        clips[0] = BMGUtils.prepareBMGSourceClip(
                videoParams.getUrlsForPlay(),
                videoParams.isVideo(),
                videoParams.getFps(),
                videoParams.getDurationInMs(),
                videoParams.hasAudio(),
                videoParams.getSourceVolume(),
                videoParams.getSpeedSectionList(),
                videoParams.getSpeedFactor(),
                videoParams.getTrimStart(),
                videoParams.getTrimEnd(),
                0L,
                1.0F,
                videoParams.getExtraInfoPos(),
                isLowRes);
        // The BGM clip and its weight are used only when containsBgmData is true; otherwise they
        // are null and 0.0.
        return BMGPreviewerSourceBuilder.buildPreviwerSouce(
                clips,
                videoParams.containsBgmData() ? BMGUtils.prepareEntireBgmSourceClip(
                        videoParams.getBgmUrl(),
                        videoParams.getBgmDuration(),
                        videoParams.getBgmOffset()) : null,
                videoParams.containsBgmData() ? videoParams.getBgmWeight() : 0.0,
                FrameworksPathUtils.getCacheCutSceneVideoPath());
    }

    /**
     * IProjectParams
     */
    private static BMGPreviewerSource getBMGPreviewerSource(IProjectParams projectParams) {
        // One clip per video, in list order. The cut-scene list is read by clip index, so three
        // videos use entries 0 and 1, and the last clip gets 0L. Project clips always pass true
        // for low-res and Float.MAX_VALUE where the single-video source passes 1.0F.
        BMGSourceClip[] clips = new BMGSourceClip[projectParams.getVideoParamsList().size()];
        for (int i = 0; i < projectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = projectParams.getVideoParamsList().get(i);
            clips[i] = BMGUtils.prepareBMGSourceClip(
                    videoParams.getUrlsForPlay(),
                    videoParams.isVideo(),
                    videoParams.getFps(),
                    videoParams.getDurationInMs(),
                    videoParams.hasAudio(),
                    videoParams.getSourceVolume(),
                    videoParams.getSpeedSectionList(),
                    videoParams.getSpeedFactor(),
                    videoParams.getTrimStart(),
                    videoParams.getTrimEnd(),
                    // 最后一段不需要切换效果
                    i < projectParams.getVideoParamsList().size() - 1 ? projectParams.getCutSceneList().get(i).getDuration() : 0L,
                    Float.MAX_VALUE,
                    videoParams.getExtraInfoPos(),
                    true);
        }
        // Same construction as the single-video source, but with the project cut-scene cache path.
        return BMGPreviewerSourceBuilder.buildPreviwerSouce(
                clips,
                projectParams.containsBgmData() ? BMGUtils.prepareEntireBgmSourceClip(
                        projectParams.getBgmUrl(),
                        projectParams.getBgmDuration(),
                        projectParams.getBgmOffset()) : null,
                projectParams.containsBgmData() ? projectParams.getBgmWeight() : 0.0,
                FrameworksPathUtils.getCacheCutSceneProjectPath());
    }

}
