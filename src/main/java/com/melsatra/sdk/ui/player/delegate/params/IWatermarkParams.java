/*
 * Reports whether a watermark is enabled and the path to its resources.
 */
package com.melsatra.sdk.ui.player.delegate.params;

public interface IWatermarkParams {

    boolean isWatermarkEnabled();

    String getWatermarkResourcesPath();

}
