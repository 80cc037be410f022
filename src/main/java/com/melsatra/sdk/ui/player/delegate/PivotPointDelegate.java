/*
 * Finds the pivot point record closest to the playback time, draws it on a PivotPointView and
 * toggles a GridMaskView while paused. The params supply the records, an optional time listener
 * maps record and playback times into one time base, and an optional position listener maps a
 * record's sphere position to view coordinates. Collaborators are injected through setters and
 * cleared by reset. updatePivotPointView is the per-update entry point and tolerates any of them
 * being absent.
 */
package com.melsatra.sdk.ui.player.delegate;

import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.ui.player.delegate.params.IPivotPointParams;
import com.melsatra.sdk.ui.player.listener.IPositionConvertListener;
import com.melsatra.sdk.ui.player.listener.ITimeConvertListener;
import com.melsatra.sdk.ui.player.params.Record;
import com.melsatra.sdk.ui.player.params.playstate.StatePoint;
import com.melsatra.sdk.ui.player.widget.GridMaskView;
import com.melsatra.sdk.ui.player.widget.PivotPointView;

public class PivotPointDelegate {

    private static final Logger sLogger = Logger.getLogger(PivotPointDelegate.class);

    /**
     * pivotPoint显示的时间范围
     */
    private static final int PIVOT_POINT_DISPLAY_TIME_RANGE = 500;

    private PivotPointView mPivotPointView;
    private GridMaskView mGridMaskView;
    private BaseCameraController mBaseCameraController;
    private IPivotPointParams mPivotPointParams;
    private ITimeConvertListener mTimeConvertListener;
    private IPositionConvertListener mPositionConvertListener;

    private boolean mForceGridMaskDisplay; // 是否强制显示GridMask
    /**
     * Starts false, but reset sets it to true.
     */
    private boolean mDisplayGridMaskOnPause; // Pause时只要有pivotPoint点就显示GridMask

    public void setPivotPointParams(IPivotPointParams pivotPointParams) {
        mPivotPointParams = pivotPointParams;
    }

    public void setTimeConvertListener(ITimeConvertListener timeConvertListener) {
        mTimeConvertListener = timeConvertListener;
    }

    public void setPositionConvertListener(IPositionConvertListener positionConvertListener) {
        mPositionConvertListener = positionConvertListener;
    }

    public void reset() {
        mPivotPointParams = null;
        mPivotPointView = null;
        mGridMaskView = null;
        mBaseCameraController = null;
        mTimeConvertListener = null;
        mForceGridMaskDisplay = false;
        mDisplayGridMaskOnPause = true;
    }

    /**
     * True when params exist and the file type is anything but UNPANORAMA.
     */
    public boolean supportPivotPoint() {
        return mPivotPointParams != null && mPivotPointParams.getFileType() != FileType.UNPANORAMA;
    }

    public void setBaseCameraController(BaseCameraController baseCameraController) {
        mBaseCameraController = baseCameraController;
    }

    public void setPivotPointView(PivotPointView pivotPointView) {
        mPivotPointView = pivotPointView;
    }

    public void setGridMaskView(GridMaskView gridMaskView) {
        mGridMaskView = gridMaskView;
    }

    public void setForceGridMaskDisplay(boolean forceGridMaskDisplay) {
        mForceGridMaskDisplay = forceGridMaskDisplay;
    }

    public void setDisplayGridMaskOnPause(boolean displayGridMaskOnPause) {
        mDisplayGridMaskOnPause = displayGridMaskOnPause;
    }

    /**
     * Both views get the same layout params, so the point and the mask cover the same area.
     */
    public void updatePivotPointViewSize(FrameLayout.LayoutParams layoutParams) {
        if (mPivotPointView != null) {
            mPivotPointView.setLayoutParams(layoutParams);
        }
        if (mGridMaskView != null) {
            mGridMaskView.setLayoutParams(layoutParams);
        }
    }

    public void updatePivotPointView(boolean stateChanged, boolean isPaused, long currentTime, boolean isSeeking) {
        Record pivotPointRecord = null;
        // No search runs while seeking, before the point view is set, without record data or for
        // negative times; the record then stays null, which hides the point.
        if (mPivotPointView != null
                && mPivotPointParams != null
                && mPivotPointParams.containsRecordListData()
                && currentTime >= 0
                && !isSeeking) {

            // 寻找最接近的时间点
            for (Record record : mPivotPointParams.getRecordList()) {
                if (record == null || record.getType() != Record.Type.PIVOTPOINT) {
                    continue;
                }

                // Record time and playback time go through the same listener, so both are compared
                // in the same time base; without a listener the raw times are compared.
                long recordTime = record.getFirstPoint().getTime();
                if (mTimeConvertListener != null) {
                    recordTime = mTimeConvertListener.convertSrcTimeToMediaTime(recordTime);
                }

                long playTime = currentTime;
                if (mTimeConvertListener != null) {
                    playTime = mTimeConvertListener.convertSrcTimeToMediaTime(playTime);
                }

                long deltaTime = recordTime - playTime;
                if (Math.abs(deltaTime) >= PIVOT_POINT_DISPLAY_TIME_RANGE) {
                    continue;
                }

                if (pivotPointRecord == null) {
                    pivotPointRecord = record;
                    continue;
                }

                long pivotRecordTime = pivotPointRecord.getFirstPoint().getTime();
                if (mTimeConvertListener != null) {
                    pivotRecordTime = mTimeConvertListener.convertSrcTimeToMediaTime(pivotRecordTime);
                }

                long pivotPointDeltaTime = pivotRecordTime - playTime;

                // Keeps the record with the smallest absolute distance, and a tie keeps the
                // earlier one in the list. With playback at 10000 and records at 9600 and 10300,
                // the distances are 400 and 300, so 10300 wins; a record at 10500 falls outside
                // the 500 window.
                if (Math.abs(deltaTime) < Math.abs(pivotPointDeltaTime)) {
                    pivotPointRecord = record;
                }
            }
        }

        if (mPivotPointView != null) {
            // The point is drawn only on calls flagged as a state change; every other call hides
            // it, even if a record matched.
            if (stateChanged && pivotPointRecord != null) {
                mPivotPointView.showPoint(getPointAxis(pivotPointRecord.getFirstPoint()));
            } else {
                mPivotPointView.hidePoint();
            }
        }

        if (mGridMaskView != null) {
            // The mask shows while paused when a record matched and display-on-pause is on, or
            // when forced, and never while playing. Paused with no match and no force gives GONE.
            boolean maskShow = isPaused
                    && (pivotPointRecord != null && mDisplayGridMaskOnPause || mForceGridMaskDisplay);
            mGridMaskView.setVisibility(maskShow ? View.VISIBLE : View.GONE);
        }
    }

    private float[] getPointAxis(StatePoint statePoint) {
        double[] fovParam = statePoint.getPositionValues();
        // Missing position values become three zeros before they are passed to the listener.
        if (fovParam == null) {
            fovParam = new double[3];
        }

        if (mPositionConvertListener != null) {
            double[] result = mPositionConvertListener.spherePointToScreenPoint(new double[]{
                    fovParam[0],
                    fovParam[1],
                    fovParam[2]
            });
            if (result != null) {
                // The listener's output is taken as fractions of the view's measured size, so 0.5
                // and 0.25 on an 800x400 view give 400 and 100.
                float x = (float) result[0] * mPivotPointView.getMeasuredWidth();
                float y = (float) result[1] * mPivotPointView.getMeasuredHeight();
                return new float[]{x, y};
            }
        }

        // Without a listener or with a null result, the point goes to the view's top-left corner.
        sLogger.e("getPointAxis, but spherePointToViewPoint failed~");
        return new float[]{0, 0};
    }

}
