/*
 * Sizes floating text overlays and feeds them to a FloatTextView. Params and the view can arrive
 * in either order, and whichever setter runs second pushes the data list to the view.
 * updateFloatTextViewSize records the display resolution, lays the view out at that resolution and
 * scales it down to fit the player area. From then on, each item handed to the view is a copy
 * whose text size comes from the resolution's aspect ratio and the item's vertical gravity.
 */
package com.melsatra.sdk.ui.player.delegate;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.ui.player.delegate.params.IFloatTextParams;
import com.melsatra.sdk.ui.player.widget.text.FloatTextData;
import com.melsatra.sdk.ui.player.widget.text.FloatTextView;
import com.melsatra.sdk.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FloatTextDelegate {

    private static final Logger sLogger = Logger.getLogger(FloatTextDelegate.class);

    private FloatTextView mFloatTextView;
    private IFloatTextParams mFloatTextParams;
    /**
     * Display resolution from the last updateFloatTextViewSize call; while it is null, items reach
     * the view with their text size unchanged.
     */
    private int[] mScreenRatio;

    public void reset() {
        mFloatTextView = null;
        mFloatTextParams = null;
        mScreenRatio = null;
    }

    public boolean supportFloatText() {
        return mFloatTextParams != null && mFloatTextParams.getFloatTextDataList() != null
                && !mFloatTextParams.getFloatTextDataList().isEmpty();
    }

    public void setFloatTextView(FloatTextView floatTextView) {
        mFloatTextView = floatTextView;
        if (mFloatTextParams != null) {
            applyFloatTextData();
        }
    }

    public void setFloatTextParams(IFloatTextParams floatTextParams) {
        mFloatTextParams = floatTextParams;
        if (mFloatTextView != null) {
            applyFloatTextData();
        }
    }

    /**
     * Without params the list is dropped rather than stored, so params must be set first.
     */
    public void setFloatTextData(List<FloatTextData> floatTextDatas) {
        if (mFloatTextParams != null) {
            mFloatTextParams.setFloatTextDataList(floatTextDatas);
            if (mFloatTextView != null) {
                applyFloatTextData();
            }
        }
    }

    public void updateFloatTextViewSize(FrameLayout.LayoutParams layoutParams, int[] displayResolution) {
        if (mFloatTextView == null || mFloatTextParams == null) {
            return;
        }

        // 记录视频和UI的比例
        mScreenRatio = new int[]{displayResolution[0], displayResolution[1]};

        // 视频和UI比例不一样，重新计算UI的宽高
        if (layoutParams.width * displayResolution[1] / displayResolution[0] > layoutParams.height) {
            // Here the area is too wide for the display ratio, so width is cut to match the
            // height; the else branch cuts height instead. For an area of 1080x1920 and a display
            // of 1920x1080, 1080*1080/1920 = 607 is not above 1920, so height becomes 607 and
            // width stays 1080.
            layoutParams.width = layoutParams.height * displayResolution[0] / displayResolution[1];
        } else {
            layoutParams.height = layoutParams.width * displayResolution[1] / displayResolution[0];
        }

        if (displayResolution.length == 2) {
            // 获取宽度和高度的比例，并缩放TextView
            sLogger.d("player view size: " + layoutParams.width + " x " + layoutParams.height);
            sLogger.d("float text size: " + displayResolution[0] + " x " + displayResolution[1]);

            // In that example scaleX = 1080/1920 = 0.5625 and scaleY = 607/1080 ≈ 0.562. The view
            // is then laid out at the full display resolution and shrunk by these factors, so text
            // is placed in display pixels.
            float scaleX = 1.0f * layoutParams.width / displayResolution[0];
            float scaleY = 1.0f * layoutParams.height / displayResolution[1];
            layoutParams.width = displayResolution[0];
            layoutParams.height = displayResolution[1];

            mFloatTextView.setLayoutParams(layoutParams);

            sLogger.d("float text scale: " + scaleX + " x " + scaleY);

            float result = scaleX / scaleY;

            // Integer division above rounds the fitted side, so the two factors differ slightly; a
            // gap over 1% is only logged, and both factors are still applied.
            if (result > 1.01 || result < 0.99) {
                sLogger.e("the scaleX / scaleY result is " + result + ", may be error!");
            }

            mFloatTextView.setScaleX(scaleX);
            mFloatTextView.setScaleY(scaleY);
        }

        // Runs even when the scaling branch is skipped, so items are resized from the recorded
        // resolution.
        applyFloatTextData();
    }

    private void applyFloatTextData() {
        if (mScreenRatio != null && mFloatTextParams.getFloatTextDataList() != null) {
            List<FloatTextData> floatTextDatas = new ArrayList<>();
            for (FloatTextData floatTextData : mFloatTextParams.getFloatTextDataList()) {
                floatTextDatas.add(fixFloatTextSize(floatTextData, mScreenRatio));
            }

            mFloatTextView.setFloatTextData(floatTextDatas);
        } else {
            mFloatTextView.setFloatTextData(mFloatTextParams.getFloatTextDataList());
        }
    }

    private FloatTextData fixFloatTextSize(FloatTextData floatTextData, int[] screenRatio) {
        // Only the copy is changed, so the items held by params keep their own text size.
        FloatTextData data = floatTextData.copy();
        if (screenRatio == null || screenRatio.length < 2) {
            return data;
        }

        // Ratios are matched by cross multiplication, so any resolution of that shape matches:
        // 1080x1920 gives 1080*16 = 17280 = 1920*9.
        if (screenRatio[0] * 16 == screenRatio[1] * 9) {
            // 9:16的屏幕
            if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                // In each branch, items that are not bottom-aligned (top, centre or no vertical
                // gravity) get the larger size and bottom-aligned items get the smaller one.
                data.setTextSize(FrameworksSystemUtils.dp2px(35.5f));
            } else {
                data.setTextSize(FrameworksSystemUtils.dp2px(24.9f));
            }
        } else if (screenRatio[0] == screenRatio[1]) {
            // 1:1的屏幕
            if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                data.setTextSize(FrameworksSystemUtils.dp2px(20f));
            } else {
                data.setTextSize(FrameworksSystemUtils.dp2px(14f));
            }
        } else if (screenRatio[0] * 9 == screenRatio[1] * 16) {
            // 16:9的屏幕
            if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                data.setTextSize(FrameworksSystemUtils.dp2px(23.7f));
            } else {
                data.setTextSize(FrameworksSystemUtils.dp2px(16.6f));
            }
        } else if (Math.abs(1f * screenRatio[0] / screenRatio[1] - 2.35f) < 0.001f) {
            // 2.35:1的屏幕
            if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                // 2.35:1 is tested with a float tolerance of 0.001, for example 2350x1000, and it
                // uses the same sizes as 16:9.
                data.setTextSize(FrameworksSystemUtils.dp2px(23.7f));
            } else {
                data.setTextSize(FrameworksSystemUtils.dp2px(16.6f));
            }
        } else {
            // Unknown ratios are logged and fall back to the 16:9 sizes.
            sLogger.e("don't support this screen ratio!!! ratio = " + screenRatio[0] + " : " + screenRatio[1]);
            if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                data.setTextSize(FrameworksSystemUtils.dp2px(23.7f));
            } else {
                data.setTextSize(FrameworksSystemUtils.dp2px(16.6f));
            }
        }

        return data;
    }

    /**
     * stateChanged is unused; only currentTime reaches the view, and nothing happens before the
     * view is set.
     */
    public void updateFloatTextView(boolean stateChanged, long currentTime) {
        if (mFloatTextView != null) {
            mFloatTextView.update(currentTime);
        }
    }

    /**
     * The flag is not stored, so calls made before setFloatTextView have no effect; the same holds
     * for the click listener below.
     */
    public void setFloatTextClickEnable(boolean clickEnable) {
        if (mFloatTextView != null) {
            mFloatTextView.setFloatTextClickEnable(clickEnable);
        }
    }

    public void setOnFloatTextClickListener(FloatTextView.IOnFloatTextClickListener listener) {
        if (mFloatTextView != null) {
            mFloatTextView.setOnFloatTextClickListener(listener);
        }
    }

}
