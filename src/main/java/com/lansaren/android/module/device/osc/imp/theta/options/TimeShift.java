/*
 * Carries a label, a shift in seconds and a shift count across Android Parcels.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeShift implements Parcelable {
    public static final Creator<TimeShift> CREATOR = new Creator<TimeShift>() {
        @Override
        public TimeShift createFromParcel(Parcel in) {
            return new TimeShift(in);
        }

        @Override
        public TimeShift[] newArray(int size) {
            return new TimeShift[size];
        }
    };
    public String label;
    public Integer shiftSeconds;
    public Integer shiftCount;

    /**
     * Reads in the same order that writeToParcel writes: label, then seconds, then count. Changing
     * the order in only one of the two methods breaks the round trip.
     */
    public TimeShift(Parcel in) {
        label = in.readString();
        shiftSeconds = in.readInt();
        shiftCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        // writeInt takes an int, so a null shiftSeconds or shiftCount throws NullPointerException
        // when unboxed.
        out.writeInt(shiftSeconds);
        out.writeInt(shiftCount);
    }
}
