package com.cydetec.common.dig.sensors;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetec.common.utils.ContextHolder;
import com.cydetec.common.utils.device.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Visitor state the dig and analytics events carry: whether this is the app's first launch and
 * first day, the login and distinct ids, and the app start time of this process.
 */
public final class MySensorsDataAPI {

    private static final String PREF_NAME = "my_sensors_data_api";
    private static final String KEY_FIRST_DAY = "first_day";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_LOGIN_ID = "login_id";

    /**
     * Start time (epoch ms) of the current foreground session, set by the analytics app-start event.
     */
    public static long sAppStartTime;

    private static volatile MySensorsDataAPI sInstance;

    private final SharedPreferences mPreferences;
    private final String mFirstDay;
    private boolean mResumeFromBackground;

    private MySensorsDataAPI() {
        Context context = ContextHolder.appContext();
        mPreferences = context != null ? context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE) : null;
        String today = today();
        String firstDay = mPreferences != null ? mPreferences.getString(KEY_FIRST_DAY, null) : null;
        if (firstDay == null) {
            firstDay = today;
            if (mPreferences != null) {
                mPreferences.edit().putString(KEY_FIRST_DAY, firstDay).apply();
            }
        }
        mFirstDay = firstDay;
    }

    public static MySensorsDataAPI getInstance() {
        if (sInstance == null) {
            synchronized (MySensorsDataAPI.class) {
                if (sInstance == null) {
                    sInstance = new MySensorsDataAPI();
                }
            }
        }
        return sInstance;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * @return true on the calendar day of the app's first launch
     */
    public boolean isFirstDay() {
        return today().equals(mFirstDay);
    }

    /**
     * @return true until the first app start has been reported
     */
    public boolean isFirstTime() {
        return mPreferences == null || mPreferences.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setIsFirstTime(boolean isFirstTime) {
        if (mPreferences != null) {
            mPreferences.edit().putBoolean(KEY_FIRST_TIME, isFirstTime).apply();
        }
    }

    public boolean getResumeFromBackground() {
        return mResumeFromBackground;
    }

    public void setResumeFromBackground(boolean resumeFromBackground) {
        mResumeFromBackground = resumeFromBackground;
    }

    /**
     * @return the logged-in user's id, "" when none was stored
     */
    public String getLoginId() {
        return mPreferences != null ? mPreferences.getString(KEY_LOGIN_ID, "") : "";
    }

    /**
     * @return the device's id (DeviceUtil.getDeviceID)
     */
    public String getDistinctId() {
        Context context = ContextHolder.appContext();
        return context != null ? DeviceUtil.getDeviceID(context) : "";
    }
}
