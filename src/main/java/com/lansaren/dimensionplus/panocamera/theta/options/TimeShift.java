/*
 * Parcelable holder for a label and two integers. The Parcel constructor reads a string, then two
 * ints, in the same order writeToParcel writes them.
 */
package com.lansaren.dimensionplus.panocamera.theta.options;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeShift implements Parcelable {

    private String label;
    private Integer firstValue;
    private Integer secondValue;

    protected TimeShift(Parcel in) {
        label = in.readString();
        firstValue = in.readInt();
        secondValue = in.readInt();
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor, or the fields are
        // restored into the wrong slots.
        dest.writeString(label);
        dest.writeInt(firstValue);
        dest.writeInt(secondValue);
    }
}
