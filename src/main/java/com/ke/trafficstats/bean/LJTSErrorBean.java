/*
 * Holds an error's type, code, subtype, subcode, title and description, and turns part of it into
 * a string-keyed map or an Android Parcel. The Parcel constructor reads back, in the same order,
 * what writeToParcel writes.
 */
package com.ke.trafficstats.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LJTSErrorBean implements Parcelable {
    public static final int TYPE_HTTP = 1;
    public static final int TYPE_NET_EXCEPTION = 2;
    public static final int TYPE_BUSINESS_NONZERO = 3;
    public static final int ERROR_CODE_DEFAULT = -1;

    public int type; // 错误类型 errorType
    /**
     * Transient, and skipped by both toMap and writeToParcel, so a parcelled copy comes back with
     * subtype 0; the same holds for subcode.
     */
    public transient int subtype;   //错误子类型
    public int code;    // 响应内逻辑码
    public transient int subcode;   //错误子类别码号
    public String title; // 错误标题
    public String desc; // 错误描述

    public LJTSErrorBean() {
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // The type goes into the map under the key errorType, not type.
        map.put("errorType", type);
        map.put("code", code);
        map.put("title", title);
        map.put("desc", desc);
        return map;
    }

    @Override
    public String toString() {
        // Omits desc, but includes the subtype and subcode that the map leaves out.
        return "LJTSErrorBean{" +
                "type=" + type +
                ", subtype=" + subtype +
                ", code=" + code +
                ", subcode=" + subcode +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four fields in the order type, code, title, desc. The Parcel constructor must
        // read them in exactly this order, or each later value lands in the wrong field.
        dest.writeInt(this.type);
        dest.writeInt(this.code);
        dest.writeString(this.title);
        dest.writeString(this.desc);
    }

    public LJTSErrorBean(Parcel in) {
        this.type = in.readInt();
        this.code = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
    }

    public static final Creator<LJTSErrorBean> CREATOR = new Creator<LJTSErrorBean>() {
        @Override
        public LJTSErrorBean createFromParcel(Parcel source) {
            return new LJTSErrorBean(source);
        }

        @Override
        public LJTSErrorBean[] newArray(int size) {
            return new LJTSErrorBean[size];
        }
    };
}
