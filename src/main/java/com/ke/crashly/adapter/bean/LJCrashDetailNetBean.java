/*
 * Top-level crash payload made of a report part and a user part, each parcelled as a nested
 * Parcelable. LJCCollectorUtils serializes this object with Gson for saving.
 */
package com.ke.crashly.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 完整的 崩溃日志 JsonBean
 */
public class LJCrashDetailNetBean implements Parcelable {


    public LJCrashReportNetBean report;

    public LJCrashUserNetBean user;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.report, flags);
        dest.writeParcelable(this.user, flags);
    }

    public LJCrashDetailNetBean() {
    }

    /**
     * Each child is read with its own class loader in write order; a child written as null by
     * writeParcelable reads back as null.
     */
    public LJCrashDetailNetBean(Parcel in) {
        this.report = in.readParcelable(LJCrashReportNetBean.class.getClassLoader());
        this.user = in.readParcelable(LJCrashUserNetBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<LJCrashDetailNetBean> CREATOR = new Parcelable.Creator<LJCrashDetailNetBean>() {
        @Override
        public LJCrashDetailNetBean createFromParcel(Parcel source) {
            return new LJCrashDetailNetBean(source);
        }

        @Override
        public LJCrashDetailNetBean[] newArray(int size) {
            return new LJCrashDetailNetBean[size];
        }
    };
}
