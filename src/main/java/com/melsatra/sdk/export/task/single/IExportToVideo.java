/*
 * Shared encoder setting strings for the x264 preset, H.264 profile and tune.
 */
package com.melsatra.sdk.export.task.single;

public interface IExportToVideo {

    String X264_PRESET = "veryfast";

    String VIDEO_ENCODE_PROFILE = "baseline";

    String VIDEO_ENCODE_TUNE = "zerolatency";

}
