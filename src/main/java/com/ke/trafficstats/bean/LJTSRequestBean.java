/*
 * Records one outgoing HTTP request: its time, size, URL, method, headers, body, remote address
 * and the cost of each connection phase. headers() flattens the header map into one string that
 * both toMap and toString use. writeToParcel and the Parcel constructor must list the fields in
 * the same order, with the header map sent as a count followed by key and value pairs. toMap
 * leaves out the five cost fields, which only the Parcel and toString carry.
 */
package com.ke.trafficstats.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class LJTSRequestBean implements Parcelable {
    public long timestamp; // 请求发起时间
    public long length;     //请求总长度
    public String url;   // 业务请求 URL
    public String method; // 本次请求方法
    public Map<String, String> header; // 请求头
    public LJTSBodyBean body; // 请求body
    public long dnsCost;    // 域名解析耗时
    public long connectCost; // 连接建立耗时
    public long handshakeCost; // 协议握手耗时
    public long firstPacketCost; // 请求首包时间
    public long requestCost;    // 请求耗时
    public String remoteAddress; //请求远端的地址

    public LJTSRequestBean() {
    }

    /**
     * Joins each entry as key:value followed by a semicolon, in the map's own iteration order. A
     * map holding Host to a.com and Accept to json gives Host:a.com;Accept:json;, and a null map
     * gives an empty string.
     */
    public String headers() {
        if (header == null) return "";

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> param : header.entrySet()) {
            sb.append(param.getKey());
            sb.append(":");
            sb.append(param.getValue());
            sb.append(";");
        }

        return sb.toString();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", timestamp);
        map.put("length", length);
        map.put("url", url);
        map.put("method", method);
        String headers = headers();
        // A null or empty header map yields an empty string, and then no header key is put at all
        // rather than an empty value.
        if (!TextUtils.isEmpty(headers)) {
            map.put("header", headers);
        }
        // The body is nested as its own map only when it is present.
        if (body != null) {
            map.put("body", body.toMap());
        }
        map.put("remoteAddress", remoteAddress);
        return map;
    }

    @Override
    public String toString() {
        return "LJTSRequestBean{" +
                "timestamp=" + timestamp +
                ", length=" + length +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", header=" + ((header == null) ? "null" : headers()) +
                ", body=" + ((body == null) ? "null" : body.toString()) +
                ", dnsCost=" + dnsCost +
                ", connectCost=" + connectCost +
                ", handshakeCost=" + handshakeCost +
                ", firstPacketCost=" + firstPacketCost +
                ", requestCost=" + requestCost +
                ", remoteAddress='" + remoteAddress + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeLong(this.length);
        dest.writeString(this.url);
        dest.writeString(this.method);
        // A null header map is written as a count of zero, so it comes back as an empty map, not
        // null.
        if (header == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(header.size());
            for (Map.Entry<String, String> entry : header.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeParcelable(this.body, flags);
        dest.writeLong(this.dnsCost);
        dest.writeLong(this.connectCost);
        dest.writeLong(this.handshakeCost);
        dest.writeLong(this.firstPacketCost);
        dest.writeLong(this.requestCost);
        dest.writeString(this.remoteAddress);
    }

    public LJTSRequestBean(Parcel in) {
        this.timestamp = in.readLong();
        this.length = in.readLong();
        this.url = in.readString();
        this.method = in.readString();
        int headerSize = in.readInt();
        // Builds a new HashMap even when the count is zero, so header is never null after a round
        // trip.
        this.header = new HashMap<>(headerSize);
        for (int i = 0; i < headerSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.header.put(key, value);
        }
        // Read with LJTSBodyBean's class loader; a body written as null comes back as null.
        this.body = in.readParcelable(LJTSBodyBean.class.getClassLoader());
        this.dnsCost = in.readLong();
        this.connectCost = in.readLong();
        this.handshakeCost = in.readLong();
        this.firstPacketCost = in.readLong();
        this.requestCost = in.readLong();
        this.remoteAddress = in.readString();
    }

    public static final Creator<LJTSRequestBean> CREATOR = new Creator<LJTSRequestBean>() {
        @Override
        public LJTSRequestBean createFromParcel(Parcel source) {
            return new LJTSRequestBean(source);
        }

        @Override
        public LJTSRequestBean[] newArray(int size) {
            return new LJTSRequestBean[size];
        }
    };
}
