/*
 * Holds the settings for a batch thumbnail export as plain mutable state. It starts from fixed
 * defaults set in the constructor and changes only through the interface setters, none of which
 * check their input. Equality, hashing and the text form all ignore the Android Handler, so two
 * parameter sets that differ only in where callbacks are posted compare as equal.
 */
package com.melsatra.sdk.export.task.batch.thumb;

import android.os.Handler;

import java.util.Objects;

public class SimpleExportBatchThumbParams implements IExportBatchThumbParams {

    /**
     * No default is assigned, so the folder stays null until set; equals compares it with
     * Objects.equals, so two unset folders match.
     */
    private String mFolder;

    private int mWidth;

    private int mHeight;

    private long mStartTime;

    private long mEndTime;

    private int mFrameType;

    private long mTimeInterval;

    private int mFrameInterval;

    private int mRenderModelType;

    private boolean mUseLrvUrlsIfAvailable;

    private boolean mUseSoftwareDecoder;

    private boolean mUseOriginalOutput;

    /**
     * Marked transient and left out of equals, hashCode and toString: it travels with the object
     * but plays no part in its identity.
     */
    private transient Handler mHandler;

    /**
     * Defaults: a 640 by 640 size, start and end times of -1, frame type 1, time interval 1, frame
     * interval and render model type 0, low-res URLs preferred when present, and both the software
     * decoder and original output off.
     */
    public SimpleExportBatchThumbParams() {
        mWidth = 640;
        mHeight = 640;
        mStartTime = -1;
        mEndTime = -1;
        mFrameType = 1;
        mTimeInterval = 1;
        mFrameInterval = 0;
        mRenderModelType = 0;
        mUseLrvUrlsIfAvailable = true;
        mUseSoftwareDecoder = false;
        mUseOriginalOutput = false;
    }

    @Override
    public String getFolder() {
        return mFolder;
    }

    @Override
    public void setFolder(String folder) {
        mFolder = folder;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    @Override
    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    @Override
    public int getFrameType() {
        return mFrameType;
    }

    @Override
    public void setFrameType(int frameType) {
        mFrameType = frameType;
    }

    @Override
    public long getTimeInterval() {
        return mTimeInterval;
    }

    @Override
    public void setTimeInterval(long timeInterval) {
        mTimeInterval = timeInterval;
    }

    @Override
    public int getFrameInterval() {
        return mFrameInterval;
    }

    @Override
    public void setFrameInterval(int frameInterval) {
        mFrameInterval = frameInterval;
    }

    @Override
    public int getRenderModelType() {
        return mRenderModelType;
    }

    @Override
    public void setRenderModelType(int renderModelType) {
        mRenderModelType = renderModelType;
    }

    @Override
    public boolean isUseLrvUrlsIfAvailable() {
        return mUseLrvUrlsIfAvailable;
    }

    @Override
    public void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable) {
        mUseLrvUrlsIfAvailable = useLrvUrlsIfAvailable;
    }

    @Override
    public boolean isUseSoftwareDecoder() {
        return mUseSoftwareDecoder;
    }

    @Override
    public void setUseSoftwareDecoder(boolean useSoftwareDecoder) {
        mUseSoftwareDecoder = useSoftwareDecoder;
    }

    @Override
    public void setUseOriginalOutput(boolean useOriginalOutput) {
        mUseOriginalOutput = useOriginalOutput;
    }

    @Override
    public boolean useOriginalOutput() {
        return mUseOriginalOutput;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes instead of using instanceof means a subclass instance never
        // equals an instance of this class, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        SimpleExportBatchThumbParams that = (SimpleExportBatchThumbParams) o;
        return mWidth == that.mWidth &&
                mHeight == that.mHeight &&
                mStartTime == that.mStartTime &&
                mEndTime == that.mEndTime &&
                mFrameType == that.mFrameType &&
                mTimeInterval == that.mTimeInterval &&
                mFrameInterval == that.mFrameInterval &&
                mRenderModelType == that.mRenderModelType &&
                mUseLrvUrlsIfAvailable == that.mUseLrvUrlsIfAvailable &&
                mUseSoftwareDecoder == that.mUseSoftwareDecoder &&
                mUseOriginalOutput == that.mUseOriginalOutput &&
                Objects.equals(mFolder, that.mFolder);
    }

    @Override
    public int hashCode() {
        // Hashes only some of the fields that equals compares, which still keeps the contract that
        // equal objects get equal hashes. Objects that differ only in frame interval, the low-res
        // URL flag or the original output flag hash alike and share a bucket.
        return Objects.hash(mFolder, mWidth, mHeight, mStartTime, mEndTime, mFrameType, mTimeInterval, mRenderModelType, mUseSoftwareDecoder);
    }

    @Override
    public String toString() {
        // Lists every field except the handler, the same set equals compares.
        return "SimpleExportBatchThumbParams{" +
                "mFolder='" + mFolder + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mFrameType=" + mFrameType +
                ", mTimeInterval=" + mTimeInterval +
                ", mFrameInterval=" + mFrameInterval +
                ", mRenderModelType=" + mRenderModelType +
                ", mUseLrvUrlsIfAvailable=" + mUseLrvUrlsIfAvailable +
                ", mUseSoftwareDecoder=" + mUseSoftwareDecoder +
                ", mUseOriginalOutput=" + mUseOriginalOutput +
                '}';
    }
}
