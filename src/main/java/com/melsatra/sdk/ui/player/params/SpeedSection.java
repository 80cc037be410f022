/*
 * Holds one time span with a playback speed, and the end may be set before the start. correction
 * swaps the two into order, getLength measures the gap in either order, and timeInRange treats the
 * span as half-open, from start inclusive to end exclusive. isTimeGapValid needs a non-negative
 * start and a length strictly greater than MIN_SPEED_SECTION_DURATION, and compareTo orders
 * sections by start time.
 */
package com.melsatra.sdk.ui.player.params;

public class SpeedSection implements Cloneable, Comparable<SpeedSection> {

    /**
     * Static and non-final, so it is shared by every instance and can be changed at runtime; with
     * value 1, a span of exactly 1 fails isTimeGapValid because the check uses strict
     * greater-than.
     */
    public static long MIN_SPEED_SECTION_DURATION = 1;

    /** 起始时间 */
    private long mStartTime;
    /** 结束时间 */
    private long mEndTime;
    /** 倍速 */
    private float mSpeed;

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getLength() {
        // Works in either order: start 500 and end 200 give 300, so the length is valid before
        // correction runs.
        return Math.abs(mStartTime - mEndTime);
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public float getSpeed() {
        return mSpeed;
    }

    @Deprecated
    public String getSpeedText() {
        // Above 1 the speed is truncated to an integer, so 2.5 shows as 2X; otherwise a reciprocal
        // is shown, so 0.25 gives 1/4.
        if (mSpeed > 1) {
            return (int) mSpeed + "X";
        } else {
            return "1/" + Math.round(1 / mSpeed);
        }
    }

    public void reset() {
        mStartTime = 0;
        mEndTime = 0;
        mSpeed = 0;
    }

    public boolean timeInRange(long time) {
        // A time equal to the end is outside, so at a shared boundary such as 100 between 0–100
        // and 100–200, only the later section matches.
        return time >= getStartTime() && time < getEndTime();
    }

    /**
     * 确保startTime <= endTime
     */
    public void correction() {
        long startTime = getStartTime();
        long endTime = getEndTime();
        // Only a reversed span is swapped; equal times are left as they are.
        if (startTime > endTime) {
            setStartTime(endTime);
            setEndTime(startTime);
        }
    }

    public boolean isTimeGapValid() {
        return mStartTime >= 0 && getLength() > MIN_SPEED_SECTION_DURATION;
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof SpeedSection) {
            SpeedSection otherSpeedSection = (SpeedSection) obj;
            if (mStartTime == otherSpeedSection.mStartTime && mEndTime == otherSpeedSection.mEndTime && mSpeed == otherSpeedSection.mSpeed) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(SpeedSection o) {
        // Only start times are compared, so two sections that equals treats as different can still
        // compare as 0.
        return (int) (mStartTime - o.mStartTime);
    }

    @Override
    public String toString() {
        return "[mStartTime: " + mStartTime + ", mEndTime: " + mEndTime + "], mSpeed: " + mSpeed;
    }

    @Override
    public SpeedSection clone() throws CloneNotSupportedException {
        return (SpeedSection) super.clone();
    }
}
