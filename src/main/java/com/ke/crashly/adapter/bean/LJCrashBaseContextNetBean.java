/*
 * Parcelable holder for five identifier strings, filled by
 * LJCCollectorUtils.collectUserBaseContextInfo and sent as the user's context.
 */
package com.ke.crashly.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LJCrashBaseContextNetBean implements Parcelable {


    public String sid;
    public String udid;
    public String idfp;
    public String idfi;
    public String ssid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sid);
        dest.writeString(this.udid);
        dest.writeString(this.idfp);
        dest.writeString(this.idfi);
        dest.writeString(this.ssid);
    }

    public LJCrashBaseContextNetBean() {
    }

    /**
     * Reads in the same order writeToParcel writes (sid, udid, idfp, idfi, ssid); a change to one
     * side must be mirrored in the other.
     */
    public LJCrashBaseContextNetBean(Parcel in) {
        this.sid = in.readString();
        this.udid = in.readString();
        this.idfp = in.readString();
        this.idfi = in.readString();
        this.ssid = in.readString();
    }

    public static final Parcelable.Creator<LJCrashBaseContextNetBean> CREATOR = new Parcelable.Creator<LJCrashBaseContextNetBean>() {
        @Override
        public LJCrashBaseContextNetBean createFromParcel(Parcel source) {
            return new LJCrashBaseContextNetBean(source);
        }

        @Override
        public LJCrashBaseContextNetBean[] newArray(int size) {
            return new LJCrashBaseContextNetBean[size];
        }
    };
}
