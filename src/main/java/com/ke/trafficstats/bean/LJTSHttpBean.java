/*
 * Pairs one request bean with its response bean, plus a request id and a hit flag that live only
 * in memory. toMap nests the two beans' own maps, while the Parcel form carries just the two
 * beans.
 */
package com.ke.trafficstats.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LJTSHttpBean implements Parcelable {
    public transient String requestId;
    public LJTSRequestBean request;
    public LJTSResponseBean response;
    public transient boolean ishit;

    public LJTSHttpBean() {
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        // A missing request or response is stored as the string null rather than as a nested map,
        // so readers of the map must check the value's type.
        map.put("request", (request == null) ? "null" : request.toMap());
        map.put("response", (response == null) ? "null" : response.toMap());
        map.put("ishit", ishit);
        return map;
    }

    @Override
    public String toString() {
        return "LJTSHttpBean{" +
                "request=" + ((request == null) ? "null" : request.toString()) +
                ", response=" + ((response == null) ? "null" : response.toString()) +
                ", ishit=" + ishit +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records null beans, so either one may be absent. requestId and
        // ishit are not written, so an unparcelled copy has null and false.
        dest.writeParcelable(this.request, flags);
        dest.writeParcelable(this.response, flags);
    }

    public LJTSHttpBean(Parcel in) {
        // Reads request before response, matching the write order.
        this.request = in.readParcelable(LJTSRequestBean.class.getClassLoader());
        this.response = in.readParcelable(LJTSResponseBean.class.getClassLoader());
    }

    public static final Creator<LJTSHttpBean> CREATOR = new Creator<LJTSHttpBean>() {
        @Override
        public LJTSHttpBean createFromParcel(Parcel source) {
            return new LJTSHttpBean(source);
        }

        @Override
        public LJTSHttpBean[] newArray(int size) {
            return new LJTSHttpBean[size];
        }
    };
}
