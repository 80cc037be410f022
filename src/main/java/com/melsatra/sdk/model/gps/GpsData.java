package com.melsatra.sdk.model.gps;

/**
 * One GPS fix recorded with a work, as the dashboard reads it: position in degrees, height (geoid
 * undulation, metres), ground speed and ground course, the fix's UTC time in ms and whether the
 * fix is valid. The dashboard smooths the position and height in place (the setters).
 */
public class GpsData {

    private boolean mVaild;
    private long mUTCTimeMs;
    private double mLatitude;
    private double mLongitude;
    private double mGeoidUndulation;
    private double mGroundSpeed;
    private double mGroundCrouse;

    public boolean isVaild() {
        return mVaild;
    }

    public void setVaild(boolean vaild) {
        mVaild = vaild;
    }

    public long getUTCTimeMs() {
        return mUTCTimeMs;
    }

    public void setUTCTimeMs(long utcTimeMs) {
        mUTCTimeMs = utcTimeMs;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getGeoidUndulation() {
        return mGeoidUndulation;
    }

    public void setGeoidUndulation(double geoidUndulation) {
        mGeoidUndulation = geoidUndulation;
    }

    public double getGroundSpeed() {
        return mGroundSpeed;
    }

    public void setGroundSpeed(double groundSpeed) {
        mGroundSpeed = groundSpeed;
    }

    public double getGroundCrouse() {
        return mGroundCrouse;
    }

    public void setGroundCrouse(double groundCrouse) {
        mGroundCrouse = groundCrouse;
    }
}
