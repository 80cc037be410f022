/*
 * Describes one upload request: a data mark, platform, app and device blocks, two version strings,
 * optional custom public parameters and the event array. Gson turns it into the request body,
 * while its Parcel support carries only the header fields.
 */
package com.cydetec.slowway.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;

import java.util.Map;

public class LjDigRequestBean implements Parcelable {

    public static final String PLATFORM_VALUE = "android";

    public String cydetec_base_framework; //数据联通标识号
    public String platform; //平台
    public LjDigAppBean app; //{app相关数据}
    public LjDigDeviceBean device;  //{device相关数据}
    public String digSdkVer; //埋点SDK版本
    public String sdkVer; //数据版本号

    /**
     * transient keeps these out of Gson output and out of the Parcel; packDigBeanJson copies them
     * in as top-level keys instead.
     */
    public transient Map<String, String> pubParams; //自定义公共参数

    public JsonArray list; //数据数组

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the header is written: pubParams and list are left out, so a bean rebuilt from a
        // Parcel has both null.
        dest.writeString(this.cydetec_base_framework);
        dest.writeString(this.platform);
        dest.writeParcelable(this.app, flags);
        dest.writeParcelable(this.device, flags);
        dest.writeString(this.digSdkVer);
        dest.writeString(this.sdkVer);
    }

    public LjDigRequestBean() {
    }

    public LjDigRequestBean(Parcel in) {
        this.cydetec_base_framework = in.readString();
        this.platform = in.readString();
        // Nested beans are read with their own class loader, in the same order writeToParcel
        // writes them.
        this.app = in.readParcelable(LjDigAppBean.class.getClassLoader());
        this.device = in.readParcelable(LjDigDeviceBean.class.getClassLoader());
        this.digSdkVer = in.readString();
        this.sdkVer = in.readString();
    }

    public static final Creator<LjDigRequestBean> CREATOR = new Creator<LjDigRequestBean>() {
        @Override
        public LjDigRequestBean createFromParcel(Parcel source) {
            return new LjDigRequestBean(source);
        }

        @Override
        public LjDigRequestBean[] newArray(int size) {
            return new LjDigRequestBean[size];
        }
    };
}
