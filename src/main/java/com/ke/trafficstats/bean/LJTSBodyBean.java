/*
 * Carries one long. toMap puts it under the key "length", and the Parcelable methods write and
 * read it as a single long, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.ke.trafficstats.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a recorded request or response (its length in bytes).
 */
public class LJTSBodyBean implements Parcelable {

    public long length;

    public LJTSBodyBean() {
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("length", length);
        return map;
    }

    /**
     * Reads exactly what writeToParcel writes; any new field has to be added to both in the same
     * position.
     */
    protected LJTSBodyBean(Parcel in) {
        length = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(length);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<LJTSBodyBean> CREATOR = new Creator<LJTSBodyBean>() {
        @Override
        public LJTSBodyBean createFromParcel(Parcel in) {
            return new LJTSBodyBean(in);
        }

        @Override
        public LJTSBodyBean[] newArray(int size) {
            return new LJTSBodyBean[size];
        }
    };
}
