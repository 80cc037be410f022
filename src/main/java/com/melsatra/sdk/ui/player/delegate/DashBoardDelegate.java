/*
 * Drives a dashboard overlay view from GPS samples supplied by a params object. setDashBoardView
 * filters the GPS list to the recording's time window, switches each gauge on or off, and stores
 * the first GPS source time. updateDashBoardView then adds that source time to each media time to
 * seek the view. The params must be set before setDashBoardView, which reads them without a null
 * check, and the optional time-convert listener only shapes the no-GPS-data label. The per-gauge
 * setters write each choice into the params first, so a view attached later gets the same choices.
 */
package com.melsatra.sdk.ui.player.delegate;

import android.widget.FrameLayout;

import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.model.gps.GpsData;
import com.melsatra.sdk.ui.player.delegate.params.IDashBoardParams;
import com.melsatra.sdk.ui.player.listener.ITimeConvertListener;
import com.melsatra.sdk.ui.player.params.UnitSystem;
import com.melsatra.sdk.ui.player.widget.dashboard.DashBoardView;

import java.util.List;

public class DashBoardDelegate {

    private static final Logger sLogger = Logger.getLogger(DashBoardDelegate.class);

    private DashBoardView mDashBoardView;
    private IDashBoardParams mDashBoardParams;
    private ITimeConvertListener mTimeConvertListener;

    /**
     * -1 means no GPS start is known; updateDashBoardView skips every update until
     * setDashBoardView stores a positive source time here.
     */
    private long mGpsStartSrcTime = -1;

    public void setDashBoardParams(IDashBoardParams dashBoardParams) {
        mDashBoardParams = dashBoardParams;
    }

    public void setTimeConvertListener(ITimeConvertListener timeConvertListener) {
        mTimeConvertListener = timeConvertListener;
    }

    /**
     * Clears the view, params and start time but keeps the time-convert listener, so the listener
     * carries over to the next media.
     */
    public void reset() {
        mDashBoardView = null;
        mDashBoardParams = null;
        mGpsStartSrcTime = -1;
    }

    /**
     * A dashboard needs params, a file type other than UNPANORAMA and a GPS list;
     * ExtraViewDelegate checks this before building an export view.
     */
    public boolean supportDashBoard() {
        return mDashBoardParams != null && mDashBoardParams.getFileType() != FileType.UNPANORAMA && mDashBoardParams.hasGpsList();
    }

    public void setDashBoardView(DashBoardView dashBoardView) {
        mDashBoardView = dashBoardView;
        // The layout orientation is chosen from the params' screen ratio before any GPS data is
        // loaded.
        mDashBoardView.setScreenRatio(getDashBoardViewScreenRatio(mDashBoardParams.getScreenRatio()));
        List<GpsData> gpsList = mDashBoardParams.loadGps();
        // The window passed to the GpsData formatter runs from the first GPS timestamp to that
        // timestamp plus the media duration, e.g. 1000 and 60000 ms give 1000 to 61000.
        List<GpsData> validGpsList = GpsData.getGpsDataListFormatted(gpsList, mDashBoardParams.getFirstGpsTimeStamp(), mDashBoardParams.getFirstGpsTimeStamp() + mDashBoardParams.getDurationInMs());
        boolean hasGpsData = (validGpsList != null && validGpsList.size() > 0) && mDashBoardParams != null;
        // A gauge shows only when usable GPS data exists and its switch in the params is on; with
        // no data, all six gauges are disabled whatever the switches say.
        mDashBoardView.setSpeedViewEnable(hasGpsData && mDashBoardParams.isDashBoardSpeedOn());
        mDashBoardView.setElevationViewEnable(hasGpsData && mDashBoardParams.isDashBoardElevationOn());
        mDashBoardView.setDirectionViewEnable(hasGpsData && mDashBoardParams.isDashBoardDirectionOn());
        mDashBoardView.setDistanceViewEnable(hasGpsData && mDashBoardParams.isDashBoardDistanceOn());
        mDashBoardView.setSlopeViewEnable(hasGpsData && mDashBoardParams.isDashBoardGradeOn());
        mDashBoardView.setTrackViewEnable(hasGpsData && mDashBoardParams.isDashBoardTrackOn());
        mDashBoardView.setElevationTitleText("Elevation");
        mDashBoardView.setSlopeTitleText("Slope");
        // Cleared before the branch, so a view attached without data never seeks with a start time
        // left over from earlier media.
        mGpsStartSrcTime = -1;
        if (hasGpsData) {
            mDashBoardView.setUnitSystem(mDashBoardParams.getDashBoardUnitSystem() == UnitSystem.METRIC);
            mGpsStartSrcTime = mDashBoardParams.getFirstGpsTimeStampFormatted(validGpsList);
            // The trim offsets are added to the start source time, so the view's data range
            // follows the trimmed clip rather than the whole recording.
            mDashBoardView.initData(validGpsList,
                    mGpsStartSrcTime + mDashBoardParams.getTrimStart(),
                    mGpsStartSrcTime + mDashBoardParams.getTrimEnd());
        }
        // Builds the label for the span from zero to the media time of the first sample. For
        // example, a converted 125400 ms rounds to 125 s and gives "00:00-02:05 No Gps Data",
        // while 3725 s has hour 1 and gives "00:00:00-01:02:05".
        if (validGpsList != null && validGpsList.size() > 0 && mTimeConvertListener != null) {
            long firstGpsOffset = mDashBoardParams.getFirstGpsTimeStampFormatted(validGpsList);
            long offset = validGpsList.get(0).getUTCTimeMs() - firstGpsOffset;
            long firstTimeGps = Math.round(mTimeConvertListener.convertSrcTimeToMediaTime(offset) / 1000.0f);
            long hour = firstTimeGps / 3600L;
            long min = (firstTimeGps % 3600L) / 60L;
            long sec = firstTimeGps % 60L;
            String firstGpsDataText = hour > 0 ? "00:00:00" : "00:00";
            String secondGpsDataText = hour > 0 ? (hour >= 10 ? hour : "0" + hour) + ":" : "";
            secondGpsDataText += min >= 10 ? min : "0" + min;
            secondGpsDataText += ":";
            secondGpsDataText += sec >= 10 ? sec : "0" + sec;
            mDashBoardView.setNoGpsDataText(firstGpsDataText + "-" + secondGpsDataText + " No Gps Data");
        }
    }

    /**
     * Sizes the dashboard at its fixed design size (videoRatio) and then scales it to fill the
     * player area, e.g. a 540x960 player with a 1080x1920 design gives a scale of 0.5 on both
     * axes. The caller's layout params object is overwritten with the design size. Scales that
     * differ by more than 1% are only logged, and the view is still stretched unevenly.
     */
    public void updateDashBoardViewSize(FrameLayout.LayoutParams playerWrapperLayoutParams, int[] videoRatio) {
        if (mDashBoardView != null) {
            mDashBoardView.setScreenRatio(getDashBoardViewScreenRatio(videoRatio));
            if (videoRatio != null && videoRatio.length == 2) {
                sLogger.d("player view size: " + playerWrapperLayoutParams.width + " x " + playerWrapperLayoutParams.height);
                sLogger.d("dash board size: " + videoRatio[0] + " x " + videoRatio[1]);
                float scaleX = playerWrapperLayoutParams.width * 1.0f / videoRatio[0];
                float scaleY = playerWrapperLayoutParams.height * 1.0f / videoRatio[1];
                playerWrapperLayoutParams.width = videoRatio[0];
                playerWrapperLayoutParams.height = videoRatio[1];
                mDashBoardView.setLayoutParams(playerWrapperLayoutParams);
                sLogger.d("dash board scale: " + scaleX + " x " + scaleY);
                if (scaleX / scaleY > 1.01 || scaleX / scaleY < 0.99) {
                    sLogger.e("the scaleX / scaleY result is " + (scaleX / scaleY) + ", may be error!");
                }
                mDashBoardView.setScaleX(scaleX);
                mDashBoardView.setScaleY(scaleY);
            }
        }
    }

    public void updateDashBoardView(boolean playStateChanged, long mediaTime) {
        // The > 0 test blocks updates until setDashBoardView has found GPS data.
        if (mDashBoardView != null && mGpsStartSrcTime > 0) {
            mDashBoardView.updateView(mGpsStartSrcTime + mediaTime);
        }
    }

    /**
     * Width greater than height maps to 16X9, equal sides map to 1X1, and anything else or null
     * maps to 9X16, e.g. {1080,1920} gives Ratio9X16. Only the orientation is compared, not the
     * exact proportion.
     */
    private DashBoardView.ScreenRatio getDashBoardViewScreenRatio(int[] ratio) {
        DashBoardView.ScreenRatio dashBoardViewRatio = DashBoardView.ScreenRatio.Ratio9X16;
        if (ratio != null) {
            if (ratio[0] > ratio[1]) {
                dashBoardViewRatio = DashBoardView.ScreenRatio.Ratio16X9;
            } else if (ratio[0] == ratio[1]) {
                dashBoardViewRatio = DashBoardView.ScreenRatio.Ratio1X1;
            } else {
                dashBoardViewRatio = DashBoardView.ScreenRatio.Ratio9X16;
            }
        }
        return dashBoardViewRatio;
    }

    /**
     * Stores the switch in the params even when no view is attached, so it takes effect once
     * setDashBoardView runs; an attached view is updated directly, without rechecking for GPS
     * data.
     */
    public void setDashBoardSpeedEnabled(boolean isOn) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardSpeedOn(isOn);
            if (mDashBoardView != null) {
                mDashBoardView.setSpeedViewEnable(isOn);
            }
        }
    }

    public void setDashBoardElevationEnabled(boolean isOn) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardElevationOn(isOn);
            if (mDashBoardView != null) {
                mDashBoardView.setElevationViewEnable(isOn);
            }
        }
    }

    public void setDashBoardDirectionEnabled(boolean isOn) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardDirectionOn(isOn);
            if (mDashBoardView != null) {
                mDashBoardView.setDirectionViewEnable(isOn);
            }
        }
    }

    public void setDashBoardDistanceEnabled(boolean isOn) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardDistanceOn(isOn);
            if (mDashBoardView != null) {
                mDashBoardView.setDistanceViewEnable(isOn);
            }
        }
    }

    /**
     * In the view, grade is shown by the slope gauge.
     */
    public void setDashBoardGradeEnabled(boolean isOn) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardGradeOn(isOn);
            if (mDashBoardView != null) {
                mDashBoardView.setSlopeViewEnable(isOn);
            }
        }
    }

    public void setDashBoardTrackEnabled(boolean isOn) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardTrackOn(isOn);
            if (mDashBoardView != null) {
                mDashBoardView.setTrackViewEnable(isOn);
            }
        }
    }

    /**
     * The view takes a boolean that is true only for METRIC, so any other unit system shows as
     * non-metric.
     */
    public void setDashBoardUnitSystem(UnitSystem unitSystem) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardUnitSystem(unitSystem);
            if (mDashBoardView != null) {
                mDashBoardView.setUnitSystem(mDashBoardParams.getDashBoardUnitSystem() == UnitSystem.METRIC);
            }
        }
    }

    /**
     * Only reaches an attached view and is not stored in the params; ExtraViewDelegate turns it
     * off for export frames.
     */
    public void setDashBoardNoGpsDataTipsEnabled(boolean enabled) {
        if (mDashBoardView != null) {
            mDashBoardView.setNoGpsDataEnable(enabled);
        }
    }
}
