/*
 * Memory, storage and network state at crash time, copied from the crash detail by
 * collectRuntimeInfoInfo, plus the ROM id.
 */
package com.ke.crashly.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 崩溃瞬间,应用的运行信息
 */
public class LJCrashRuntimeInfoNetBean implements Parcelable {

    /**
     * 剩余内存
     */
    public long availableRAM = -1;

    /**
     * 剩余磁盘ROM
     */
    public long availableROM = -1;

    /**
     * 内存的总大小
     */
    public long totalRAM = -1;


    /**
     * 磁盘ROM总大小
     */
    public long totalROM = -1;

    /**
     * 网络情况
     */
    public String netType;


    /**
     * rom
     */
    public String romDetail;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.availableRAM);
        dest.writeLong(this.availableROM);
        dest.writeLong(this.totalRAM);
        dest.writeLong(this.totalROM);
        dest.writeString(this.netType);
        dest.writeString(this.romDetail);
    }

    public LJCrashRuntimeInfoNetBean() {
    }

    /**
     * Reads in write order: the four longs, then netType and romDetail.
     */
    public LJCrashRuntimeInfoNetBean(Parcel in) {
        this.availableRAM = in.readLong();
        this.availableROM = in.readLong();
        this.totalRAM = in.readLong();
        this.totalROM = in.readLong();
        this.netType = in.readString();
        this.romDetail = in.readString();
    }

    public static final Parcelable.Creator<LJCrashRuntimeInfoNetBean> CREATOR = new Parcelable.Creator<LJCrashRuntimeInfoNetBean>() {
        @Override
        public LJCrashRuntimeInfoNetBean createFromParcel(Parcel source) {
            return new LJCrashRuntimeInfoNetBean(source);
        }

        @Override
        public LJCrashRuntimeInfoNetBean[] newArray(int size) {
            return new LJCrashRuntimeInfoNetBean[size];
        }
    };
}
