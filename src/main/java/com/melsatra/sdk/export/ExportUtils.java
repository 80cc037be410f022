/*
 * Static helpers that estimate an export's duration and output size before the export runs.
 * Durations come from building exporter clips with BMGUtils.prepareExporterClip, passing true as
 * the last argument, and reading durationMs from the result. Sizes come from OneExport's
 * bitrate-based estimates for video, plus audio when requested. The timed methods each log how
 * many uptime milliseconds they took. Image size is a fixed figure whatever the arguments.
 */
package com.melsatra.sdk.export;

import android.os.SystemClock;

import com.melsatra.arvbmg.exporter.OneExport;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.ui.player.params.CutScene;
import com.melsatra.sdk.ui.player.project.IProjectParams;
import com.melsatra.sdk.ui.player.utils.BMGUtils;
import com.melsatra.sdk.ui.player.video.IVideoParams;

public class ExportUtils {

    private static final Logger sLogger = Logger.getLogger(ExportUtils.class);

    /**
     * 128 * 1000 = 128000, passed to OneExport as the audio bitrate for every size estimate.
     */
    private static final int AUDIO_BITRATE = 128 * 1000;
    /**
     * Returned for every image, whatever its index or resolution.
     */
    private static final int IMAGE_SIZE = 1887436; // ~1.8MB

    /**
     * Builds one clip with a cut scene length of 0 and returns the duration it reports, handing
     * over the trim, speed and frame settings so that the clip builder computes the length.
     */
    public static long getEstimatedVideoDuration(IVideoParams videoParams) {
        long t0 = SystemClock.uptimeMillis();
        long durationMs = BMGUtils.prepareExporterClip(videoParams.getUrlsForPlay(), videoParams.isVideo(),
                videoParams.getDurationInMs(),
                videoParams.hasAudio(),
                videoParams.getSourceVolume(),
                videoParams.getSpeedSectionList(),
                videoParams.getSpeedFactor(),
                videoParams.getTrimStart(),
                videoParams.getTrimEnd(),
                0L,
                videoParams.getExtraInfoPos(),
                videoParams.getFrameCount(),
                true).getDurationMs();
        long t1 = SystemClock.uptimeMillis();
        sLogger.d("getEstimatedVideoDuration cost: " + (t1 - t0) + "ms");
        return durationMs;
    }

    public static long getEstimatedProjectDuration(IProjectParams projectParams) {
        long t0 = SystemClock.uptimeMillis();
        long durationMs = 0;
        // Sums the durations of all clips. With three clips, cut scenes 0 and 1 are passed for
        // clips 0 and 1, and clip 2 gets 0. The cut scene list must therefore hold at least size -
        // 1 entries, or get(i) throws.
        for (int i = 0; i < projectParams.getVideoParamsList().size(); i++) {
            // Each element is cast, so the list must contain only IVideoParams or a
            // ClassCastException follows.
            IVideoParams videoParams = (IVideoParams) projectParams.getVideoParamsList().get(i);
            // every clip except the last is followed by a cut scene transition
            durationMs += BMGUtils.prepareExporterClip(videoParams.getUrlsForPlay(), videoParams.isVideo(),
                    videoParams.getDurationInMs(),
                    videoParams.hasAudio(),
                    videoParams.getSourceVolume(),
                    videoParams.getSpeedSectionList(),
                    videoParams.getSpeedFactor(),
                    videoParams.getTrimStart(),
                    videoParams.getTrimEnd(),
                    (i < projectParams.getVideoParamsList().size() - 1)
                            ? ((CutScene) projectParams.getCutSceneList().get(i)).getDuration() : 0L,
                    videoParams.getExtraInfoPos(),
                    videoParams.getFrameCount(),
                    true).getDurationMs();
        }
        long t1 = SystemClock.uptimeMillis();
        sLogger.d("getEstimatedProjectDuration cost: " + (t1 - t0) + "ms");
        return durationMs;
    }

    /**
     * Takes OneExport's video estimate for the bitrate and duration, and adds an audio estimate at
     * AUDIO_BITRATE only when hasAudio is true; a silent clip gets the video figure alone.
     */
    public static long getEstimatedVideoSize(long durationMs, int videoBitrate, boolean hasAudio) {
        long t0 = SystemClock.uptimeMillis();
        long totalSize = 0;
        long videoSize = OneExport.getVideoEstimateSize(videoBitrate, durationMs);
        totalSize += (videoSize);
        if (hasAudio) {
            long audioSize = OneExport.getAudioEstimateSize(AUDIO_BITRATE, durationMs);
            totalSize += (audioSize);
        }
        long t1 = SystemClock.uptimeMillis();
        sLogger.d("getEstimatedVideoSize cost: " + (t1 - t0) + "ms");
        return totalSize;
    }

    /**
     * Both arguments are ignored, so the result is always IMAGE_SIZE.
     */
    public static long getEstimatedImageSize(int index, int resolution) {
        return IMAGE_SIZE;
    }
}
