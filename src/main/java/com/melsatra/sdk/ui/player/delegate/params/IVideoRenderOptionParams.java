/*
 * Gathers video render options. The LRV play URLs, AAA data list and fit mode are read-only. The
 * LUT filter, denoise switch, and sharpness and contrast intensities each have a setter, so
 * callers can change them.
 */
package com.melsatra.sdk.ui.player.delegate.params;

import com.melsatra.sdk.model.aaa.AAAData;
import com.melsatra.sdk.model.lutfilter.LutFilter;

import java.util.List;

public interface IVideoRenderOptionParams {

    String[] getLrvUrlsForPlay();

    List<AAAData> getAAADataList();

    LutFilter getLutFilter();

    void setLutFilter(LutFilter lutFilter);

    boolean isDenoise();

    void setDenoise(boolean denoise);

    float getSharpnessIntensity();

    void setSharpnessIntensity(float sharpnessIntensity);

    float getContrastIntensity();

    void setContrastIntensity(float contrastIntensity);

    int getFitMode();

}
