/*
 * Shows a GPS dashboard (heading, position, track, distance, elevation, slope and speed) for a
 * given UTC time. initData drops unusable samples, keeps those in a time window, smooths them with
 * one KalmanFilter per axis, fits the bounding box to the track view's shape, and precomputes
 * track points and cumulative distances. updateView then finds the samples around the requested
 * time, interpolates between them and passes the results through the private update helpers into
 * child views. setScreenRatio picks which set of TextViews shows coordinates, elevation and slope,
 * and must run before updateView, which writes to those chosen views. The enable and unit setters
 * raise mForceUpdate so that a repeated timestamp still redraws.
 */
package com.melsatra.sdk.ui.player.widget.dashboard;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.sdk.R;
import com.melsatra.sdk.model.gps.GpsData;

import java.util.ArrayList;
import java.util.List;

public class DashBoardView extends RelativeLayout {

    private static final String TAG = "DashBoardView";

    /**
     * Feet per metre and miles per metre, used when mInternalSystem is false.
     */
    private static final float M2FT = 3.28084f;
    private static final float M2MI = 0.0006214f;
    // accuracy of 1 Meter
    private static final float DEFAULT_ACCURACY = 1.f;
    // 1 Degree mean 111225 Meter
    private static final double DEG_TO_METER = 111225d;
    private static final double METER_TO_DEG = 1.d / DEG_TO_METER;
    // 3.6e-5 Degree mean 4 Meter
    private static final double COORDINATE_NOISE = 3.596313778377164e-05d;
    /**
     * Passed as the time step to every KalmanFilter that initData builds.
     */
    private static final double TIME_STEP = 0.1d;

    private TextView mNoGpsDataTv;
    private ImageView mDirectionImg;
    private TextView mLeftLongitudeTv;
    private TextView mLeftLatitudeTv;
    private TextView mTopLongitudeTv;
    private TextView mTopLatitudeTv;
    private DashBoardTrackView mTrackView;
    private TextView mDirectionTv;
    private DashBoardSpeedView mSpeedView;
    private TextView mBottomElevationTv;
    private TextView mBottomElevationTitleTv;
    private TextView mBottomSlopeTv;
    private TextView mBottomSlopeTitleTv;
    private TextView mLeftElevationTv;
    private TextView mLeftElevationTitleTv;
    private TextView mLeftSlopTv;
    private TextView mLeftSlopTitleTv;
    private TextView mDistanceTv;

    /**
     * Aliases for whichever layout set setScreenRatio chose; they stay null until it has been
     * called once.
     */
    private TextView mLongitudeTv;
    private TextView mLatitudeTv;
    private TextView mElevationTv;
    private TextView mElevationTitleTv;
    private TextView mSlopTv;
    private TextView mSlopTitleTv;

    /**
     * Lets updateView redraw when called again with the same time after a setting changed; it is
     * cleared only on such a repeated call.
     */
    private boolean mForceUpdate;

    /**
     * True selects metres and kilometres; false selects feet and miles.
     */
    private boolean mInternalSystem = true;

    private boolean mDirectionEnable = false;
    private boolean mElevationEnable = false;
    private boolean mSlopeEnable = false;
    private boolean mSpeedEnable = false;
    private boolean mDistanceEnable = false;
    private boolean mTrackEnable = false;
    private boolean mNoGpsDataEnable = false;

    private String mNoGpsDataText;
    private String mElevationTitleText;
    private String mSlopeTitleText;

    /**
     * Set false at the start of initData and true at its end, so updateView refuses to draw from
     * half-built lists; volatile so another thread sees the change.
     */
    private volatile boolean mInit = false;
    /**
     * Time of the last drawn frame; MIN_VALUE means nothing has been drawn since the last
     * initData.
     */
    private long mPreviousTime = Long.MIN_VALUE;
    /**
     * Smoothed in-range samples in time order, plus at most one sample before the window at the
     * head and one after it at the tail.
     */
    private List<GpsData> mGpsDataList = new ArrayList<>();
    /**
     * Cumulative distance in metres up to each entry of mGpsDataList, index for index.
     */
    private List<Float> mDistanceList = new ArrayList<>();

    /**
     * Sentinels outside any valid degree range, so the first real sample replaces them.
     */
    private double mMinLat = 999;
    private double mMaxLat = -999;
    private double mMinLong = 999;
    private double mMaxLong = -999;
    private double mMaxSpeed = -999;

    /**
     * Aspect ratio of the output, used by setScreenRatio to choose the layout set.
     */
    public enum ScreenRatio {
        Ratio16X9, Ratio1X1, Ratio9X16
    }

    public DashBoardView(Context context) {
        this(context, null);
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view and looks up both sets of coordinate, elevation and slope
     * views, since the set in use depends on the screen ratio chosen later.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dash_board, this);
        mNoGpsDataTv = findViewById(R.id.no_gps_data);
        mDirectionImg = findViewById(R.id.direction_img);
        //16:9 and 1:1
        mTopLongitudeTv = findViewById(R.id.top_longitude);
        mTopLatitudeTv = findViewById(R.id.top_latitude);

        //9:16
        mLeftLongitudeTv = findViewById(R.id.left_longitude);
        mLeftLatitudeTv = findViewById(R.id.left_latitude);

        mTrackView = findViewById(R.id.track_view);
        mDirectionTv = findViewById(R.id.direction_tv);
        mSpeedView = findViewById(R.id.speed_view);

        //16:9
        mBottomElevationTv = findViewById(R.id.bottom_elevation);
        mBottomElevationTitleTv = findViewById(R.id.bottom_elevation_title);
        mBottomSlopeTv = findViewById(R.id.bottom_slope);
        mBottomSlopeTitleTv = findViewById(R.id.bottom_slope_title);

        //9:16 and 1:1
        mLeftElevationTv = findViewById(R.id.left_elevation);
        mLeftElevationTitleTv = findViewById(R.id.left_elevation_title);
        mLeftSlopTv = findViewById(R.id.left_slope);
        mLeftSlopTitleTv = findViewById(R.id.left_slope_title);

        mDistanceTv = findViewById(R.id.distance_tv);
    }


    /**
     * Rebuilds all cached data for the window startMs..endMs; a null or empty list returns at once
     * with mInit still false, so updateView stays disabled until a later call succeeds.
     */
    public void initData(List<GpsData> gpsDataList, long startMs, long endMs) {
        mInit = false;

        if (gpsDataList == null || gpsDataList.isEmpty()) {
            return;
        }
        mGpsDataList.clear();

        mMinLat = 999;
        mMaxLat = -999;

        mMinLong = 999;
        mMaxLong = -999;

        mMaxSpeed = -999;

        // One filter each for latitude, longitude and height, so the three axes are smoothed
        // independently.
        KalmanFilter kfLat = new KalmanFilter(TIME_STEP, COORDINATE_NOISE);
        KalmanFilter kfLong = new KalmanFilter(TIME_STEP, COORDINATE_NOISE);
        KalmanFilter kfHe = new KalmanFilter(TIME_STEP, COORDINATE_NOISE);

        GpsData gpsData;
        GpsData preGpsData = null;
        GpsData range1GpsData = null;
        GpsData range2GpsData = null;
        boolean initFlag = true;
        // Samples must arrive in time order: only the latest valid sample before startMs is kept,
        // and the loop stops at the first valid sample after endMs.
        for (GpsData data : gpsDataList) {
            // filter invalid
            gpsData = data;
            if (!gpsData.isVaild()) {
                continue;
            }
            // record data before start time
            if (gpsData.getUTCTimeMs() < startMs) {
                range1GpsData = gpsData;
                continue;
            }
            // record data after end time
            if (gpsData.getUTCTimeMs() > endMs) {
                range2GpsData = gpsData;
                break;
            }
            // filter duplicate
            if (preGpsData != null && gpsData.getUTCTimeMs() == preGpsData.getUTCTimeMs()) {
                continue;
            }
            // add valid data in range
            mGpsDataList.add(gpsData);

            // Kalman filter
            if (initFlag) {
                kfLat.setState(gpsData.getLatitude(), 0, DEFAULT_ACCURACY * METER_TO_DEG);
                kfLong.setState(gpsData.getLongitude(), 0, DEFAULT_ACCURACY * METER_TO_DEG);
                kfHe.setState(gpsData.getGeoidUndulation(), 0, DEFAULT_ACCURACY * METER_TO_DEG);
                mMinLat = gpsData.getLatitude();
                mMaxLat = gpsData.getLatitude();
                mMinLong = gpsData.getLongitude();
                mMaxLong = gpsData.getLongitude();
                initFlag = false;
            } else {
                kfLat.update(gpsData.getLatitude(), DEFAULT_ACCURACY * METER_TO_DEG);
                kfLat.predict(0);
                gpsData.setLatitude(kfLat.getPosition());

                kfLong.update(gpsData.getLongitude(), DEFAULT_ACCURACY * METER_TO_DEG);
                kfLong.predict(0);
                gpsData.setLongitude(kfLong.getPosition());

                kfHe.update(gpsData.getGeoidUndulation(), DEFAULT_ACCURACY * METER_TO_DEG);
                kfHe.predict(0);
                gpsData.setGeoidUndulation(kfHe.getPosition());
            }

            // The box is widened with the smoothed values, after the sample has been modified.
            filterGps(gpsData);
            preGpsData = gpsData;
        }

        // update range boundary
        if (mGpsDataList.isEmpty()) {
            GpsData firstGpsData = range1GpsData == null ? range2GpsData : range1GpsData;
            if (firstGpsData != null) {
                mMinLat = firstGpsData.getLatitude();
                mMaxLat = firstGpsData.getLatitude();
                mMinLong = firstGpsData.getLongitude();
                mMaxLong = firstGpsData.getLongitude();
            }
        }

        // add data before range
        if (range1GpsData != null) {
            // Neighbours outside the window are added unsmoothed so that updateView can
            // interpolate across the window edges.
            mGpsDataList.add(0, range1GpsData);
            filterGps(range1GpsData);
        }
        // add data after range
        if (range2GpsData != null) {
            mGpsDataList.add(range2GpsData);
            filterGps(range2GpsData);
        }

        // to keep ratio, make range ratio same with view ratio
        double latDis = mMaxLat - mMinLat;
        double longDis = mMaxLong - mMinLong;
        double latLength1 = mTrackView.getLayoutParams().width;
        double latLength2 = mTrackView.getLayoutParams().height;
        double ratio1 = latDis / latLength2;
        double ratio2 = longDis / latLength1;
        if (ratio1 > ratio2) {
            double newLongDis = ratio1 * latLength1;
            mMinLong = mMinLong - (newLongDis - longDis) / 2.d;
            longDis = newLongDis;
        } else if (ratio1 < ratio2) {
            double newLatDis = ratio2 * latLength2;
            mMinLat = mMinLat - (newLatDis - latDis) / 2.d;
            latDis = newLatDis;
        }

        // update track list
        List<DashBoardTrackView.TrackPoint> mTrackPoint = new ArrayList<>();
        // keep trackview in middle of the side
        float startRatio = 0.1f;
        // scale the track to 80% of the side
        float ratio = 0.8f;
        // Maps each sample into 0.1..0.9 on both axes, e.g. mMinLong gives 0.1 and mMinLong +
        // longDis gives 0.9; a zero span puts every point at 0.5.
        for (GpsData data : mGpsDataList) {
            mTrackPoint.add(new DashBoardTrackView.TrackPoint(
                    longDis == 0 ? startRatio + ratio / 2 : (float) ((data.getLongitude() - mMinLong) / longDis * ratio + startRatio),
                    latDis == 0 ? startRatio + ratio / 2 : (float) ((data.getLatitude() - mMinLat) / latDis * ratio + startRatio),
                    data.getUTCTimeMs()));
        }
        mTrackView.setTrackPointList(mTrackPoint);

        // update distance list
        mDistanceList = new ArrayList<>(mGpsDataList.size());
        float distance = 0.f;
        for (int i = 0; i < mGpsDataList.size(); i++) {
            if (i > 0) {
                float[] results = new float[1];
                GpsData data1 = mGpsDataList.get(i - 1);
                GpsData data2 = mGpsDataList.get(i);
                Location.distanceBetween(data1.getLatitude(), data1.getLongitude(),
                        data2.getLatitude(), data2.getLongitude(), results);
                distance += results[0];
            }
            mDistanceList.add(distance);
        }

        // Largest ground speed among all kept samples, including the two neighbours outside the
        // window.
        mSpeedView.setMaxValue((float) mMaxSpeed);

        // Resetting the last drawn time keeps the next updateView from being skipped as a repeat.
        mPreviousTime = Long.MIN_VALUE;
        mInit = true;
    }


    /**
     * Hides the views of the previous choice, points the alias fields at the set for this ratio,
     * and reapplies any stored title texts; every ratio other than 9:16 and 16:9 uses the top
     * coordinates with the left elevation and slope.
     */
    public void setScreenRatio(ScreenRatio ratio) {
        mForceUpdate = true;
        if (mLongitudeTv != null) {
            mLongitudeTv.setVisibility(GONE);
        }
        if (mLatitudeTv != null) {
            mLatitudeTv.setVisibility(GONE);
        }
        if (mElevationTv != null) {
            mElevationTv.setVisibility(GONE);
        }
        if (mElevationTitleTv != null) {
            mElevationTitleTv.setVisibility(GONE);
        }
        if (mSlopTv != null) {
            mSlopTv.setVisibility(GONE);
        }
        if (mSlopTitleTv != null) {
            mSlopTitleTv.setVisibility(GONE);
        }
        if (ratio == ScreenRatio.Ratio9X16) {
            mLongitudeTv = mLeftLongitudeTv;
            mLatitudeTv = mLeftLatitudeTv;
            mElevationTv = mLeftElevationTv;
            mElevationTitleTv = mLeftElevationTitleTv;
            mSlopTv = mLeftSlopTv;
            mSlopTitleTv = mLeftSlopTitleTv;
        } else if (ratio == ScreenRatio.Ratio16X9) {
            mLongitudeTv = mTopLongitudeTv;
            mLatitudeTv = mTopLatitudeTv;
            mElevationTv = mBottomElevationTv;
            mElevationTitleTv = mBottomElevationTitleTv;
            mSlopTv = mBottomSlopeTv;
            mSlopTitleTv = mBottomSlopeTitleTv;
        } else {
            mLongitudeTv = mTopLongitudeTv;
            mLatitudeTv = mTopLatitudeTv;
            mElevationTv = mLeftElevationTv;
            mElevationTitleTv = mLeftElevationTitleTv;
            mSlopTv = mLeftSlopTv;
            mSlopTitleTv = mLeftSlopTitleTv;
        }
        if (!TextUtils.isEmpty(mElevationTitleText)) {
            mElevationTitleTv.setText(mElevationTitleText);
        }
        if (!TextUtils.isEmpty(mSlopeTitleText)) {
            mSlopTitleTv.setText(mSlopeTitleText);
        }
    }

    /**
     * Maps a width and height pair to a fixed output size by exact ratio: 9:16 gives 1080x1920,
     * square gives 1080x1080, 16:9 gives 1280x720, and about 2.35:1 gives 1280x544. Any other
     * ratio is logged and treated as square; null or short input returns {0, 0}.
     */
    public int [] getViewSize( int[] size){
        int [] viewSize = new int[2];
        if (size != null && size.length >= 2) {
            if (size[0] * 16 == size[1] * 9) {
                viewSize[0] = 1080;
                viewSize[1] = 1920;
            } else if (size[0] == size[1]) {
                viewSize[0] = 1080;
                viewSize[1] = 1080;
            } else if (size[0] * 9 == size[1] * 16) {
                viewSize[0] = 1280;
                viewSize[1] = 720;
            }else if (Math.abs(size[0] * 1.0f / size[1] - 2.35f) < 0.001f) {
                viewSize[0] = 1280;
                viewSize[1] = 544;
            }else {
                Log.e(TAG, "don't support this screen ratio!!! ratio = " + size[0] + " : " + size[1]);
                viewSize[0] = 1080;
                viewSize[1] = 1080;
            }
        }
        return viewSize;
    }


    /**
     * Each text setter stores its text so setScreenRatio can apply it again to a newly chosen
     * TextView.
     */
    public void setNoGpsDataText(String noGpsDataText) {
        mNoGpsDataText = noGpsDataText;
        if (mNoGpsDataTv != null) {
            mNoGpsDataTv.setText(mNoGpsDataText);
        }
    }

    public void setElevationTitleText(String elevationTileText) {
        mElevationTitleText = elevationTileText;
        if (mElevationTitleTv != null) {
            mElevationTitleTv.setText(elevationTileText);
        }
    }

    public void setSlopeTitleText(String slopeTitleText) {
        mSlopeTitleText = slopeTitleText;
        if (mSlopTitleTv != null) {
            mSlopTitleTv.setText(mSlopeTitleText);
        }
    }

    /**
     * Each enable setter takes effect on the next updateView; mForceUpdate makes that call redraw
     * even if its time repeats.
     */
    public void setDirectionViewEnable(boolean directionEnable) {
        mDirectionEnable = directionEnable;
        mForceUpdate = true;
    }

    public void setElevationViewEnable(boolean elevationEnable) {
        mElevationEnable = elevationEnable;
        mForceUpdate = true;
    }

    public void setSlopeViewEnable(boolean slopeEnable) {
        mSlopeEnable = slopeEnable;
        mForceUpdate = true;
    }

    public void setSpeedViewEnable(boolean speedEnable) {
        mSpeedEnable = speedEnable;
        mForceUpdate = true;
    }

    public void setDistanceViewEnable(boolean distanceEnable) {
        mDistanceEnable = distanceEnable;
        mForceUpdate = true;
    }

    public void setTrackViewEnable(boolean trackEnable) {
        mTrackEnable = trackEnable;
        mForceUpdate = true;
    }

    public void setNoGpsDataEnable(boolean noGpsDataEnable) {
        mNoGpsDataEnable = noGpsDataEnable;
        mForceUpdate = true;
    }

    /**
     * Also switches the speed view's own unit at once.
     */
    public void setUnitSystem(boolean internalSystem) {
        mInternalSystem = internalSystem;
        mSpeedView.setInternalUnit(mInternalSystem);
        mForceUpdate = true;
    }

    /**
     * Draws the dashboard for one instant; initData must have succeeded and setScreenRatio must
     * have been called.
     */
    public void updateView(long currentUTCTimeMs) {

        if (!mInit) {
            Log.e(TAG, "update view failed : need init first");
            return;
        }
        if (mGpsDataList == null || mGpsDataList.isEmpty()) {
            Log.e(TAG, "update view failed : gps data list is null");
            return;
        }
        // A repeated time is skipped unless a setting changed; a new time always redraws and
        // leaves mForceUpdate as it was.
        if (mPreviousTime == currentUTCTimeMs) {
            if (!mForceUpdate) {
                return;
            } else {
                mForceUpdate = false;
            }
        }
        mPreviousTime = currentUTCTimeMs;

        GpsData preGpsData = null;
        GpsData nextGpsData = null;
        GpsData gpsData3s = null;
        long timeDiff = 0l;
        int indexBefore = -1;
        int index4wait = -1;
        int index3s = -1;
        // indexBefore ends at the last sample strictly before the current time and index3s at the
        // last one more than 1000 ms before it. Example: samples at 0, 500, 1000 and 1500 with
        // current 1700 give index3s 1 and indexBefore 3.
        for (int i = 0; i < mGpsDataList.size(); i++) {
            timeDiff = currentUTCTimeMs - mGpsDataList.get(i).getUTCTimeMs();
            if (timeDiff <= 0) {
                break;
            }
            // last data older than 1 second
            if (timeDiff > 1000) {
                index3s = i;
            }
            indexBefore = i;
        }
        // A time at or before the first sample falls back to index 0, and past the last sample
        // next equals previous.
        if (indexBefore < 0) {
            indexBefore = 0;
        }
        index4wait = indexBefore + 1;
        if (index4wait >= mGpsDataList.size()) {
            index4wait = indexBefore;
        }
        if (index3s < 0) {
            index3s = 0;
        }
        preGpsData = mGpsDataList.get(indexBefore);
        nextGpsData = mGpsDataList.get(index4wait);
        gpsData3s = mGpsDataList.get(index3s);

        // Fraction of the way from previous to next sample, e.g. samples at 1000 and 2000 with
        // current 1500 give 0.5; if both are the same sample it stays 0.
        long timeDiff2 = nextGpsData.getUTCTimeMs() - preGpsData.getUTCTimeMs();
        long timeDiff3 = currentUTCTimeMs - preGpsData.getUTCTimeMs();
        float another = 0;
        if (timeDiff2 > 0) {
            another = 1.f * timeDiff3 / timeDiff2;
        }
        int cDirecte = (int) preGpsData.getGroundCrouse();
        float cDistance = mDistanceList.get(indexBefore);
        float[] results = new float[1];
        double cLatitude = preGpsData.getLatitude();
        double cLongitude = preGpsData.getLongitude();
        double cHeight = preGpsData.getGeoidUndulation();
        double cSlope = 0f;
        double deltaHeight = 0f;
        //calc slope against the last data older than 1 second
        Location.distanceBetween(gpsData3s.getLatitude(), gpsData3s.getLongitude(), preGpsData.getLatitude(), preGpsData.getLongitude(), results);
        deltaHeight = preGpsData.getGeoidUndulation() - gpsData3s.getGeoidUndulation();
        if (results[0] != 0) {
            cSlope = 1.d * deltaHeight / results[0];
        }
        double cSpeed = preGpsData.getGroundSpeed();
        // Interpolation only runs once the previous sample is in the past, so before the first
        // sample its raw values are shown.
        if (preGpsData.getUTCTimeMs() < currentUTCTimeMs) {
            double speedDiff = nextGpsData.getGroundCrouse() - preGpsData.getGroundCrouse();
            // Takes the shorter way round, e.g. previous 350 and next 10 give -340, corrected to
            // +20, so halfway is 360 mod 360 = 0.
            if (speedDiff > 180) {
                speedDiff -= 360;
            } else if (speedDiff < -180) {
                speedDiff += 360;
            }
            cDirecte = (int) (((speedDiff * another + preGpsData.getGroundCrouse()) % 360 + 360) % 360);
            Location.distanceBetween(preGpsData.getLatitude(), preGpsData.getLongitude(), nextGpsData.getLatitude(), nextGpsData.getLongitude(), results);
            cDistance += results[0] * another;
            cLatitude += (nextGpsData.getLatitude() - preGpsData.getLatitude()) * another;
            cLongitude += (nextGpsData.getLongitude() - preGpsData.getLongitude()) * another;
            cHeight += (nextGpsData.getGeoidUndulation() - preGpsData.getGeoidUndulation()) * another;
            cSpeed = (nextGpsData.getGroundSpeed() - preGpsData.getGroundSpeed()) * another + preGpsData.getGroundSpeed();
        }

        // True only before the first stored sample; past the last sample the last values stay on
        // screen.
        boolean noGpsData = currentUTCTimeMs < mGpsDataList.get(0).getUTCTimeMs();

        mDirectionImg.setVisibility(mDirectionEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mDirectionTv.setVisibility(mDirectionEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mTrackView.setVisibility(mTrackEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mDistanceTv.setVisibility(mDistanceEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mLatitudeTv.setVisibility(mDirectionEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mLongitudeTv.setVisibility(mDirectionEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mElevationTv.setVisibility(mElevationEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mElevationTitleTv.setVisibility(mElevationEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mSlopTv.setVisibility(mSlopeEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mSlopTitleTv.setVisibility(mSlopeEnable && !noGpsData ? VISIBLE : INVISIBLE);
        mSpeedView.setVisibility(mSpeedEnable && !noGpsData ? VISIBLE : INVISIBLE);
        // The no-data notice appears only when at least one other widget is enabled.
        mNoGpsDataTv.setVisibility(mNoGpsDataEnable && noGpsData && (mDirectionEnable || mTrackEnable
                || mDistanceEnable || mElevationEnable || mSlopeEnable || mSpeedEnable) ? VISIBLE : INVISIBLE);

        updateDirection(cDirecte);
        updateTrackView(currentUTCTimeMs);
        updateDistanceView(cDistance);
        updateLatLong(cLatitude, cLongitude);
        updateElevation(cHeight);
        updateSlope(cSlope);
        updateSpeedView(cSpeed);
    }

    /**
     * Widens the running bounding box and max speed with one sample; the else branches rely on min
     * <= max already holding.
     */
    private void filterGps(GpsData gpsData) {
        // calculate max speed
        mMaxSpeed = Math.max(mMaxSpeed, gpsData.getGroundSpeed());

        // calculate range boundary
        if (gpsData.getLatitude() > mMaxLat) {
            mMaxLat = gpsData.getLatitude();
        } else if (gpsData.getLatitude() < mMinLat) {
            mMinLat = gpsData.getLatitude();
        }
        if (gpsData.getLongitude() > mMaxLong) {
            mMaxLong = gpsData.getLongitude();
        } else if (gpsData.getLongitude() < mMinLong) {
            mMinLong = gpsData.getLongitude();
        }
    }

    /**
     * Each 22.5° step is half a sector, so every compass label covers 45° centred on its heading.
     * Example: 30 gives 1.33, NE; 350 gives 15.56 and 22 gives 0.98, both N.
     */
    private void updateDirection(int direction) {
        mDirectionImg.setRotation(direction);
        String value = "";
        float part = (float) (direction / 22.5d);
        if (part >= 15 || part < 1) {
            value = direction + "°N";
        } else if (part >= 1 && part < 3) {
            value = direction + "°NE";
        } else if (part >= 3 && part < 5) {
            value = direction + "°E";
        } else if (part >= 5 && part < 7) {
            value = direction + "°SE";
        } else if (part >= 7 && part < 9) {
            value = direction + "°S";
        } else if (part >= 9 && part < 11) {
            value = direction + "°SW";
        } else if (part >= 11 && part < 13) {
            value = direction + "°W";
        } else if (part >= 13 && part < 15) {
            value = direction + "°NW";
        }

        mDirectionTv.setText(value);
    }

    private void updateTrackView(long timeString) {
        mTrackView.updateTime(timeString);
    }


    /**
     * Example: 1500 m shows 1.50KM, or 0.93miles when imperial.
     */
    private void updateDistanceView(float distance) {
        String unit;
        float distanceValue;
        if (mInternalSystem) {
            unit = "%.2f" + "KM";
            distanceValue = distance / 1000.f;
        } else {
            unit = "%.2f" + "miles";
            distanceValue = distance * M2MI;
        }
        String distanceString = String.format(unit, distanceValue);

        mDistanceTv.setText(distanceString);
    }

    /**
     * Truncates to whole degrees, minutes and seconds, e.g. 31.5125 gives 31°30'45"N; exactly zero
     * gets S or W since only positive values take N or E.
     */
    private void updateLatLong(double latitude, double longitude) {

        // hemisphere is shown by the letter, so the parts are built from the absolute value
        double absLatitude = Math.abs(latitude);
        int latDegree = (int) absLatitude;
        double latFraction = absLatitude - latDegree;
        int latMinute = (int) (latFraction * 60);
        int latSecond = (int) ((latFraction * 60 - latMinute) * 60);

        String latide = latDegree + "°" + latMinute + "'" + latSecond + "\"" + (latitude > 0 ? "N" : "S");

        double absLongitude = Math.abs(longitude);
        int longDegree = (int) absLongitude;
        double longFraction = absLongitude - longDegree;
        int longMinute = (int) (longFraction * 60);
        int longSecond = (int) ((longFraction * 60 - longMinute) * 60);

        String longitudeS = longDegree + "°" + longMinute + "'" + longSecond + "\"" + (longitude > 0 ? "E" : "W");


        mLatitudeTv.setText(latide);
        mLongitudeTv.setText(longitudeS);
    }


    /**
     * Example: 100 m shows 100.00M, or 328.08ft when imperial.
     */
    private void updateElevation(double elevation) {
        String unit;
        if (mInternalSystem) {
            unit = "%.2f" + "M";
        } else {
            unit = "%.2f" + "ft";
            elevation = elevation * M2FT;
        }
        String elevationString = String.format(
                unit, elevation);
        mElevationTv.setText(elevationString);
    }


    /**
     * Clamps to plus or minus 1 before converting to a percentage, so 0.1 shows 10.0% and 2.0
     * shows 100.0%.
     */
    private void updateSlope(double slope) {
        slope = slope > 1 ? 1 : slope;
        slope = slope < -1 ? -1 : slope;
        String slpoeValue = String.format("%.1f", slope * 100.d) + "%";
        mSlopTv.setText(slpoeValue);
    }

    private void updateSpeedView(double speed) {
        mSpeedView.setCurrentValue((float) speed);
    }

}
