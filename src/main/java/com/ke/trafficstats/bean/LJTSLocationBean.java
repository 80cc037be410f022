/*
 * Holds one longitude and latitude pair and carries it across Android Parcels as two doubles.
 */
package com.ke.trafficstats.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LJTSLocationBean implements Parcelable {
    public double longitude; // 位置信息
    public double latitude;

    public LJTSLocationBean() {
    }

    @Override
    public String toString() {
        return "LJTSLocationBean{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Longitude is written before latitude, and the Parcel constructor reads them in the same
        // order; swapping either side would silently exchange the coordinates.
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
    }

    /**
     * Each double is read back unchanged, so a round trip reproduces both coordinates exactly.
     */
    public LJTSLocationBean(Parcel in) {
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
    }

    public static final Creator<LJTSLocationBean> CREATOR = new Creator<LJTSLocationBean>() {
        @Override
        public LJTSLocationBean createFromParcel(Parcel source) {
            return new LJTSLocationBean(source);
        }

        @Override
        public LJTSLocationBean[] newArray(int size) {
            return new LJTSLocationBean[size];
        }
    };
}
