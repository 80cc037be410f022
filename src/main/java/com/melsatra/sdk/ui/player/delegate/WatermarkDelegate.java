/*
 * Builds an optional watermark filter for clip rendering when the caller's flag and the params
 * object both allow it and the resource path names an existing file. The file is loaded as an
 * image asset and placed near the frame's right edge. Its size is scaled from the frame width, and
 * its height keeps the image's aspect ratio.
 */
package com.melsatra.sdk.ui.player.delegate;

import android.text.TextUtils;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.ui.player.delegate.params.IWatermarkParams;

import java.io.File;
import java.util.HashMap;

public class WatermarkDelegate {

    private static final Logger sLogger = Logger.getLogger(WatermarkDelegate.class);

    private IWatermarkParams mWatermarkParams;

    public WatermarkDelegate(IWatermarkParams watermarkParams) {
        mWatermarkParams = watermarkParams;
    }

    public boolean isWatermarkEnabled(boolean enableWatermark) {
        // The `&&` short-circuits, so the params object is only queried when the caller's flag is
        // true.
        return enableWatermark && mWatermarkParams.isWatermarkEnabled();
    }

    public enum Model {
        SPHERE, PLANE,
    }

    public ClipRenderInfo.FilterInfo getWatermarkFilterInfo(int width, int height, boolean enableWatermark) {
        if (isWatermarkEnabled(enableWatermark)) {
            String watermarkResourcesPath = mWatermarkParams.getWatermarkResourcesPath();
            // A null or empty path, or a missing file, makes the method return null instead of a
            // filter.
            if (!TextUtils.isEmpty(watermarkResourcesPath) && new File(watermarkResourcesPath).exists()) {
                ClipRenderInfo.FilterInfo filterInfo = new ClipRenderInfo.FilterInfo();
                filterInfo.setFilterName("watermark_filter");
                HashMap<String, Object> filterParams = new HashMap<>();
                ImageAsset imageAsset = new ImageAsset(watermarkResourcesPath);
                imageAsset.parse(256);
                filterParams.put("watermark_imageasset", imageAsset);
                // The non-preview placement is passed here, so the rect's y is just the vertical
                // margin.
                filterParams.put("watermark_rect", getWatermarkRect(width, height, imageAsset.getWidth(), imageAsset.getHeight(), false));
                filterInfo.setFilterParams(filterParams);
                return filterInfo;
            }
        }
        return null;
    }

    // Returns {x, y, width, height}; sizes are scaled from a 1792 px reference width and rounded to even values.
    public float[] getWatermarkRect(int width, int height, int watermarkWidth, int watermarkHeight, boolean isPireview) {
        // `/ 2 * 2` floors each rounded size to an even number. For example, a width of 1792 gives
        // a margin of 50.
        int bottomRightMarginWidth = Math.round(width * 50.0f / 1792.0f) / 2 * 2;
        int bottomRightMarginHeight = Math.round(height * 46.0f / 1792.0f) / 2 * 2;
        int waterMarkWidth = Math.round(width * 313.0f / 1792.0f) / 2 * 2;
        // Example: a 312 px box with a 626x200 image gives 312*200/626 = 99.7, which rounds to
        // 100.
        int watermarkHeightPx = Math.round(waterMarkWidth * ((float) watermarkHeight) / watermarkWidth) / 2 * 2;
        float[] rect;
        // Example on 1792x1008: x = 1792-312-50 = 1430. In preview, y = 1008-100-26 = 882;
        // otherwise y = 26.
        if (isPireview) {
            rect = new float[]{width - waterMarkWidth - bottomRightMarginWidth, height - watermarkHeightPx - bottomRightMarginHeight, waterMarkWidth, watermarkHeightPx};
        } else {
            rect = new float[]{width - waterMarkWidth - bottomRightMarginWidth, bottomRightMarginHeight, waterMarkWidth, watermarkHeightPx};
        }
        return rect;
    }

}
