/*
 * Read-only layout inputs for an extra view: file type, fit mode, width and height, screen ratio,
 * and rotation degree with its enable flags.
 */
package com.melsatra.sdk.ui.player.delegate.params;

import com.melsatra.sdk.model.FileType;

public interface IExtraViewParams {

    FileType getFileType();

    int getFitMode();

    int getWidth();

    int getHeight();

    int[] getScreenRatio();

    int getRotateDegree();

    boolean isRotateEnabled();

    boolean isRotateScreenRatioEnabled();

}
