package com.cydetec.ljlog.bean;

/**
 * One log file on this device and the time window it covers (epoch ms).
 */
public class FileBean {
    public long mStartTime;
    public long mEndTime;
    public String mNativePath;

    public FileBean(long startTime, long endTime, String nativePath) {
        mStartTime = startTime;
        mEndTime = endTime;
        mNativePath = nativePath;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getNativePath() {
        return mNativePath;
    }
}
