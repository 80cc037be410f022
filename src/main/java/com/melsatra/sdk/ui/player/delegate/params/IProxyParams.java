/*
 * Read-only description of media to play: whether it is video or MJPEG, its name, play URLs, size,
 * duration and trim bounds, audio presence, speed factor, frame rate and speed sections.
 */
package com.melsatra.sdk.ui.player.delegate.params;

import com.melsatra.sdk.ui.player.params.SpeedSection;

import java.util.List;

public interface IProxyParams {

    boolean isVideo();

    boolean isMJpeg();

    String getName();

    String[] getUrlsForPlay();

    int getWidth();

    int getHeight();

    long getDurationInMs();

    long getTrimStart();

    long getTrimEnd();

    boolean hasAudio();

    float getSpeedFactor();

    double getFps();

    List<SpeedSection> getSpeedSectionList();

}
