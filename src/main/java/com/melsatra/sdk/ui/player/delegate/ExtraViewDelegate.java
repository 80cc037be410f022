/*
 * Lays out and renders the overlays that sit over the video, both on screen and as off-screen
 * bitmaps for export. On screen, updateExtraViewSize derives a fixed design size from the content
 * ratio and gives each delegate its own layout params, and updateExtraView forwards each playback
 * time to every delegate that is set. For export, getExtraViewData builds its own container and
 * views on first use and attaches them to the same delegates, which replaces any view those
 * delegates held. On each call it advances the views to the given time, lays the container out at
 * the export size and copies its pixels into a DashBoardImage. The params and delegates must be
 * set before these calls.
 */
package com.melsatra.sdk.ui.player.delegate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.ui.player.delegate.params.IExtraViewParams;
import com.melsatra.sdk.ui.player.utils.GeneralParamsUtils;
import com.melsatra.sdk.ui.player.widget.dashboard.DashBoardView;
import com.melsatra.sdk.ui.player.widget.text.FloatTextView;
import com.melsatra.sdk.util.ApplicationContextUtils;

import java.nio.ByteBuffer;

public class ExtraViewDelegate {

    private static final Logger sLogger = Logger.getLogger(ExtraViewDelegate.class);

    private IExtraViewParams mExtraViewParams;
    private FrameLayout mViewContainer;
    private DashBoardView mDashBoardView;
    private FloatTextView mFloatTextView;
    private PivotPointDelegate mPivotPointDelegate;
    private DashBoardDelegate mDashBoardDelegate;
    private FloatTextDelegate mFloatTextDelegate;
    /**
     * Export canvas size, taken from the first capture request.
     */
    private int mExportWidth;
    private int mExportHeight;
    /**
     * Design size of the overlay inside the export canvas, computed by getExtraViewSize from the
     * export size's ratio.
     */
    private int mExtraViewWidth;
    private int mExtraViewHeight;

    public void setExtraViewParams(IExtraViewParams extraViewParams) {
        mExtraViewParams = extraViewParams;
    }

    public void setDashboardDelegate(DashBoardDelegate dashBoardDelegate) {
        mDashBoardDelegate = dashBoardDelegate;
    }

    public void setFloatTextDelegate(FloatTextDelegate floatTextDelegate) {
        mFloatTextDelegate = floatTextDelegate;
    }

    public void setPivotPointDelegate(PivotPointDelegate pivotPointDelegate) {
        mPivotPointDelegate = pivotPointDelegate;
    }

    public void updateExtraViewSize(FrameLayout.LayoutParams layoutParams,
                                    boolean needDashBoard,
                                    boolean needFloatText,
                                    boolean needPivotPoint) {
        // The ratio and design size are computed once and shared by every overlay.
        int screenRatio[] = getExtraViewRatio(layoutParams.width, layoutParams.height);
        int extraViewSize[] = getExtraViewSize(screenRatio);
        if (needDashBoard) {
            // Each delegate gets its own LayoutParams copy because updateDashBoardViewSize
            // overwrites width and height with the design size.
            FrameLayout.LayoutParams playerWrapperLayoutParams =
                    new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity);
            mDashBoardDelegate.updateDashBoardViewSize(playerWrapperLayoutParams, extraViewSize);
        }
        if (needFloatText) {
            FrameLayout.LayoutParams floatTextLayoutParams =
                    new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity);
            mFloatTextDelegate.updateFloatTextViewSize(floatTextLayoutParams, extraViewSize);
        }
        if (needPivotPoint) {
            FrameLayout.LayoutParams pivotPointLayoutParams =
                    new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity);
            // The pivot point is sized from the layout alone and gets no design size.
            mPivotPointDelegate.updatePivotPointViewSize(pivotPointLayoutParams);
        }
    }

    /**
     * The flags pass through unchanged, and a delegate that is not set is skipped.
     */
    public void updateExtraView(long time, boolean bottomTipsFlag, boolean dashBoardFlag, boolean floatTextFlag, boolean pivotPointFlag, boolean pivotPointIsPlay) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.updateDashBoardView(dashBoardFlag, time);
        }
        if (mFloatTextDelegate != null) {
            mFloatTextDelegate.updateFloatTextView(floatTextFlag, time);
        }
        if (mPivotPointDelegate != null) {
            mPivotPointDelegate.updatePivotPointView(pivotPointFlag, pivotPointIsPlay, time, bottomTipsFlag);
        }
    }

    public DashBoardImage getExtraViewData(long time, int captureWidth, int captureHeight) {
        // Returns null before any view is created when neither the dashboard nor the floating text
        // applies.
        if ((mDashBoardDelegate == null || !mDashBoardDelegate.supportDashBoard())
                && (mFloatTextDelegate == null || !mFloatTextDelegate.supportFloatText())) {
            return null;
        }
        // On the first call, the capture size becomes the export size; once the design size is
        // set, later capture sizes are not adopted.
        if (mExportWidth <= 0 || mExtraViewHeight <= 0) {
            mExportWidth = captureWidth;
            mExportHeight = captureHeight;
        }
        if (mExtraViewWidth <= 0 || mExtraViewHeight <= 0) {
            int screenRatio[] = getExtraViewRatio(mExportWidth, mExportHeight);
            int extraViewSize[] = getExtraViewSize(screenRatio);
            mExtraViewWidth = extraViewSize[0];
            mExtraViewHeight = extraViewSize[1];
        }
        if (mViewContainer == null) {
            // The off-screen container uses the application context and is never attached to a
            // window, so it is measured and laid out by hand below.
            mViewContainer = new FrameLayout(ApplicationContextUtils.getApplicationContext());
            mViewContainer.setLayoutParams(new FrameLayout.LayoutParams(mExportWidth, mExportHeight));
        }
        if (mDashBoardDelegate != null && mDashBoardDelegate.supportDashBoard()) {
            if (mDashBoardView == null) {
                mDashBoardView = new DashBoardView(ApplicationContextUtils.getApplicationContext());
                mViewContainer.addView(mDashBoardView);
                // setDashBoardView makes this export view the delegate's view and reloads the GPS
                // data; the no-data tip is then hidden so it does not appear in exported frames.
                mDashBoardDelegate.setDashBoardView(mDashBoardView);
                mDashBoardDelegate.setDashBoardNoGpsDataTipsEnabled(false);
                FrameLayout.LayoutParams playerWrapperLayoutParams =
                        new FrameLayout.LayoutParams(mExportWidth, mExportHeight, Gravity.CENTER);
                // The design size is scaled up or down to fill the export canvas, as for the
                // on-screen view.
                mDashBoardDelegate.updateDashBoardViewSize(playerWrapperLayoutParams, new int[]{mExtraViewWidth, mExtraViewHeight});
            }
            mDashBoardDelegate.updateDashBoardView(true, time);
        }
        if (mFloatTextDelegate != null && mFloatTextDelegate.supportFloatText()) {
            if (mFloatTextView == null) {
                mFloatTextView = new FloatTextView(ApplicationContextUtils.getApplicationContext());
                mViewContainer.addView(mFloatTextView);
                mFloatTextDelegate.setFloatTextView(mFloatTextView);
                FrameLayout.LayoutParams playerWrapperLayoutParams =
                        new FrameLayout.LayoutParams(mExportWidth, mExportHeight, Gravity.CENTER);
                mFloatTextDelegate.updateFloatTextViewSize(playerWrapperLayoutParams, new int[]{mExtraViewWidth, mExtraViewHeight});
            }
            mFloatTextDelegate.updateFloatTextView(true, time);
        }
        // The container is measured and laid out at exactly the export size because, being
        // detached, it would otherwise have no size and draw nothing.
        mViewContainer.measure(
                View.MeasureSpec.makeMeasureSpec(mExportWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mExportHeight, View.MeasureSpec.EXACTLY));
        mViewContainer.layout(0, 0, mExportWidth, mExportHeight);
        if (mViewContainer.getChildCount() == 0) {
            sLogger.w("ExtraViewContainer has no child!");
            return null;
        } else {
            // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 export needs a buffer of 8294400
            // bytes. The pixels are copied out and the bitmap is recycled, so only the byte array
            // is kept.
            Bitmap bitmap = Bitmap.createBitmap(mExportWidth, mExportHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mViewContainer.draw(canvas);
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            DashBoardImage dashBoardImage = new DashBoardImage();
            dashBoardImage.setWidth(mExportWidth);
            dashBoardImage.setHeight(mExportHeight);
            dashBoardImage.setData(buffer.array());
            return dashBoardImage;
        }
    }

    /**
     * For UNPANORAMA files the ratio comes from the media size or, in the fit modes named below,
     * from the screen ratio, falling back to the content view size when either side is not
     * positive. Other files use the screen ratio, swapped when screen-ratio rotation is enabled
     * and the rotate settings call for swapping width and height.
     */
    private int[] getExtraViewRatio(int contentViewWidth, int contentViewHeight) {
        int screenRatio[];
        if (mExtraViewParams.getFileType() == FileType.UNPANORAMA) {
            int fitMode = mExtraViewParams.getFitMode();
            // fit modes 3 and 10 follow the screen ratio, others use the media size
            if (fitMode != 3 && fitMode != 10) {
                screenRatio = new int[]{mExtraViewParams.getWidth(), mExtraViewParams.getHeight()};
            } else {
                screenRatio = mExtraViewParams.getScreenRatio();
                if (screenRatio[0] <= 0 || screenRatio[1] <= 0) {
                    screenRatio = new int[]{contentViewWidth, contentViewHeight};
                }
            }
        } else {
            boolean rotated = mExtraViewParams.isRotateScreenRatioEnabled()
                    && GeneralParamsUtils.switchWidthAndHeight(mExtraViewParams.isRotateEnabled(), mExtraViewParams.getRotateDegree());
            screenRatio = GeneralParamsUtils.switchValueIfNeeded(mExtraViewParams.getScreenRatio(), rotated);
        }
        return screenRatio;
    }

    /**
     * Matches the ratio against portrait and landscape 2.35:1, 16:9, 4:3 and 1:1 and returns a
     * fixed design size. The integer cross-products match any scaled form, e.g. {720,1280} meets
     * 720*16 == 1280*9 and gives 1080x1920. An unknown ratio gets height 1080 and a proportional
     * width rounded down to a multiple of 8, e.g. {5,2} gives 1080*5/2 = 2700, then 2700/8*8 =
     * 2696. A null or short array yields {0,0}.
     */
    private int[] getExtraViewSize(int screenRatio[]) {
        int extraViewSize[] = new int[2];
        if (screenRatio != null && screenRatio.length >= 2) {
            if (Math.abs(((float) screenRatio[1]) / ((float) screenRatio[0]) - (2.35f)) < 0.001f) {
                extraViewSize[0] = 544;
                extraViewSize[1] = 1280;
            } else if (screenRatio[0] * 16 == screenRatio[1] * 9) {
                extraViewSize[0] = 1080;
                extraViewSize[1] = 1920;
            } else if (screenRatio[0] * 4 == screenRatio[1] * 3) {
                extraViewSize[0] = 1080;
                extraViewSize[1] = 1440;
            } else if (screenRatio[0] == screenRatio[1]) {
                extraViewSize[0] = 1080;
                extraViewSize[1] = 1080;
            } else if (screenRatio[0] * 3 == screenRatio[1] * 4) {
                extraViewSize[0] = 1440;
                extraViewSize[1] = 1080;
            } else if (screenRatio[0] * 9 == screenRatio[1] * 16) {
                extraViewSize[0] = 1920;
                extraViewSize[1] = 1080;
            } else if (Math.abs(((float) screenRatio[0]) / ((float) screenRatio[1]) - (2.35f)) < 0.001f) {
                extraViewSize[0] = 1280;
                extraViewSize[1] = 544;
            } else {
                sLogger.e("don't support this screen ratio!!! ratio = " + screenRatio[0] + " : " + screenRatio[1]);
                extraViewSize[1] = 1080;
                extraViewSize[0] = extraViewSize[1] * screenRatio[0] / screenRatio[1] / 8 * 8;
            }
        }
        return extraViewSize;
    }
}
