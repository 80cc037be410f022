/*
 * Holds one captured crash or ANR record: thread, memory and storage figures, device and app
 * identifiers, exception text and stack traces. It crosses process boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor must write and read the fields in exactly the same
 * order and with the same types. The per-thread stack map is written as a count followed by key
 * and value string pairs. Numeric figures default to -1 until filled, and each new instance gets a
 * random reportId.
 */
package com.ke.crashly.crash;

import android.os.Parcel;
import android.os.Parcelable;

import com.ke.crashly.LJCDataType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * @decs: 异常，包括捕获到的Java Crash以及ANR
 */
public class LJCrashDetailBean implements Parcelable {

    public String threadName;

    public long threadId;

    public long availableRAM = -1;

    public long availableROM = -1;

    public long totalRAM = -1;

    public long totalROM = -1;

    public long launchTime = -1;

    public String sha;

    public String romId;

    public long id = -1;

    /**
     * A new random UUID on each construction; the Parcel constructor overwrites it with the
     * sender's value.
     */
    public String reportId = UUID.randomUUID().toString();

    public String uId;

    public String pkgVerName;

    public String sysCountry;

    @LJCDataType
    public String crashType;

    /**
     * 异常类型
     */
    public String exceptionType;

    /**
     * 异常信息
     */
    public String exceptionMessage;

    /**
     * 异常堆栈顶部
     */
    public String shortStackTrace;

    /**
     * 异常堆栈(过长处理)
     */
    public String longStackTrace;

    /**
     * Stack text for other threads, filled by LJCrashManager; it must be non-null before
     * writeToParcel, which reads its size without a check.
     */
    public Map<String, String> longAllStackTrace;

    /**
     * 当前进程name
     */
    public String processName;

    /**
     * 异常产生时间
     */
    public long createTime;


    public String netType;


    /**
     * logcat filePath
     */
    public String logcatFilePath;

    public LJCrashDetailBean() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.threadName);
        dest.writeLong(this.threadId);
        dest.writeLong(this.availableRAM);
        dest.writeLong(this.availableROM);
        dest.writeLong(this.totalRAM);
        dest.writeLong(this.totalROM);
        // romId is written after totalROM and before launchTime, not in declaration order; the
        // Parcel constructor mirrors this exact position.
        dest.writeString(this.romId);
        dest.writeLong(this.launchTime);
        dest.writeLong(this.id);
        dest.writeString(this.reportId);
        dest.writeString(this.uId);
        dest.writeString(this.pkgVerName);
        dest.writeString(this.sysCountry);
        dest.writeString(this.exceptionType);
        dest.writeString(this.exceptionMessage);
        dest.writeString(this.shortStackTrace);
        dest.writeString(this.longStackTrace);
        dest.writeLong(this.createTime);
        dest.writeString(this.sha);
        // The entry count goes first so the reader knows how many pairs follow; two entries are
        // written as 2, key1, value1, key2, value2.
        dest.writeInt(longAllStackTrace.size());
        Iterator<Map.Entry<String, String>> it = longAllStackTrace.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(this.processName);
        dest.writeString(this.crashType);
        dest.writeString(this.netType);
        dest.writeString(this.logcatFilePath);
    }

    /**
     * Reads every field back in the same order as writeToParcel; adding or moving a field in one
     * method without the other shifts every later value.
     */
    public LJCrashDetailBean(Parcel in) {
        this.threadName = in.readString();
        this.threadId = in.readLong();
        this.availableRAM = in.readLong();
        this.availableROM = in.readLong();
        this.totalRAM = in.readLong();
        this.totalROM = in.readLong();
        this.romId = in.readString();
        this.launchTime = in.readLong();
        this.id = in.readLong();
        this.reportId = in.readString();
        this.uId = in.readString();
        this.pkgVerName = in.readString();
        this.sysCountry = in.readString();
        this.exceptionType = in.readString();
        this.exceptionMessage = in.readString();
        this.shortStackTrace = in.readString();
        this.longStackTrace = in.readString();
        this.createTime = in.readLong();
        this.sha = in.readString();
        int size = in.readInt();
        // Rebuilt as a HashMap sized to the count, so the sender map's iteration order is not
        // preserved.
        this.longAllStackTrace = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            this.longAllStackTrace.put(key, value);
        }
        this.processName = in.readString();
        this.crashType = in.readString();
        this.netType = in.readString();
        this.logcatFilePath = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LJCrashDetailBean> CREATOR = new Parcelable.Creator<LJCrashDetailBean>() {
        @Override
        public LJCrashDetailBean createFromParcel(Parcel source) {
            return new LJCrashDetailBean(source);
        }

        @Override
        public LJCrashDetailBean[] newArray(int size) {
            return new LJCrashDetailBean[size];
        }
    };
}
