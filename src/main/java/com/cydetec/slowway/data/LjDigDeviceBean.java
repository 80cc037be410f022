/*
 * Carries the device's hardware and OS description plus its identifiers, and moves them through an
 * Android Parcel as eight strings in a fixed order.
 */
package com.cydetec.slowway.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LjDigDeviceBean implements Parcelable {

    public String model; // 设备型号
    public String brand; // 品牌
    public String osReleaseVer; // 系统版本
    /**
     * Filled from Build.VERSION.SDK_INT turned into a string by the factory, so an API level of 30
     * is stored as "30".
     */
    public String osBuildVer; // 系统版本号
    public String udid; // 设备唯一标识
    public String androidId; // Android ID
    public String imei;
    public String macAddress;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the read order in the Parcel constructor, since a Parcel keeps no
        // field names; a mismatch silently swaps values between fields.
        dest.writeString(this.model);
        dest.writeString(this.brand);
        dest.writeString(this.osReleaseVer);
        dest.writeString(this.osBuildVer);
        dest.writeString(this.udid);
        dest.writeString(this.androidId);
        dest.writeString(this.imei);
        dest.writeString(this.macAddress);
    }

    public LjDigDeviceBean() {
    }

    public LjDigDeviceBean(Parcel in) {
        this.model = in.readString();
        this.brand = in.readString();
        this.osReleaseVer = in.readString();
        this.osBuildVer = in.readString();
        this.udid = in.readString();
        this.androidId = in.readString();
        this.imei = in.readString();
        this.macAddress = in.readString();
    }

    /**
     * Lets Android rebuild the bean from a Parcel, including when it is nested inside a parcelled
     * LjDigRequestBean.
     */
    public static final Creator<LjDigDeviceBean> CREATOR = new Creator<LjDigDeviceBean>() {
        @Override
        public LjDigDeviceBean createFromParcel(Parcel source) {
            return new LjDigDeviceBean(source);
        }

        @Override
        public LjDigDeviceBean[] newArray(int size) {
            return new LjDigDeviceBean[size];
        }
    };
}
