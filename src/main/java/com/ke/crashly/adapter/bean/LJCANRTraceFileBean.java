/*
 * Parcelable holder for one ANR trace: the process id, the process name, a time, and per-thread
 * entries keyed by a string with string-array values. writeToParcel and the Parcel constructor
 * must keep the same field order. The map is written as a count followed by key and array pairs.
 */
package com.ke.crashly.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LJCANRTraceFileBean implements Parcelable {

    public long pid;

    public String processName;

    public long time;

    public Map<String, String[]> threadStacks;

    /**
     * Entries with a null array or fewer than 3 items are skipped. Items 0, 1 and 2 are printed
     * under the local names threadName, threadGroup and threadID. Example: key "main" with
     * {"a","b","7"} gives "\"main\" tid=7 :\na\nb\n\n". A null or empty map gives "".
     */
    private String threadStacksToString() {
        if (threadStacks == null || threadStacks.isEmpty()) {
            return "";
        }
        StringBuilder stringBuffer = new StringBuilder();
        for (Map.Entry<String, String[]> entry :
                threadStacks.entrySet()) {
            if (entry.getValue() == null || entry.getValue().length < 3) {
                continue;
            }
            String threadName = entry.getValue()[0];
            String threadGroup = entry.getValue()[1];
            String threadID = entry.getValue()[2];
            stringBuffer.append("\"").append(entry.getKey()).append("\" tid=").append(threadID).append(" :\n").append(threadName).append("\n").append(threadGroup).append("\n\n");
        }
        return stringBuffer.toString();
    }

    @Override
    public String toString() {
        return "LJCANRTraceFileBean{" +
                "pid=" + pid +
                ", processName='" + processName + '\'' +
                ", time=" + time +
                ", threadStacks=" + threadStacksToString() +
                '}';
    }

    public LJCANRTraceFileBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.pid);
        dest.writeString(this.processName);
        dest.writeLong(this.time);
        // Null and empty maps are both written as a count of 0.
        if (threadStacks == null || threadStacks.isEmpty()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(threadStacks.size());
            for (Map.Entry<String, String[]> entry : threadStacks.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringArray(entry.getValue());
            }
        }
    }

    public LJCANRTraceFileBean(Parcel in) {
        this.pid = in.readLong();
        this.processName = in.readString();
        this.time = in.readLong();
        int threadSize = in.readInt();
        // A count of 0 leaves threadStacks null, so an empty map comes back as null.
        if (threadSize > 0) {
            this.threadStacks = new HashMap<>(threadSize);
            for (int i = 0; i < threadSize; i++) {
                String key = in.readString();
                String[] value = in.createStringArray();
                this.threadStacks.put(key, value);
            }
        }
    }

    public static final Parcelable.Creator<LJCANRTraceFileBean> CREATOR = new Parcelable.Creator<LJCANRTraceFileBean>() {
        @Override
        public LJCANRTraceFileBean createFromParcel(Parcel source) {
            return new LJCANRTraceFileBean(source);
        }

        @Override
        public LJCANRTraceFileBean[] newArray(int size) {
            return new LJCANRTraceFileBean[size];
        }
    };
}
