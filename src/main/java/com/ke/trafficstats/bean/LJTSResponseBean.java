/*
 * Records one HTTP response: status, length, headers, body, an optional error bean and timing,
 * plus a request id. The transient fields reqUrl, httpMessage and contentType appear in toMap and
 * toString but are not parcelled, so an unparcelled copy has them null. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, with headers sent as a count
 * followed by key and value pairs.
 */
package com.ke.trafficstats.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class LJTSResponseBean implements Parcelable {
    public String request_id;
    public transient String reqUrl; // 原始请求URL，不参与序列化
    public long timestamp; // 响应返回时间
    public long length;     //回执内容长度
    public int status;   // http请求码，如503, 404, 200等
    public transient String httpMessage; // http 返回解析，如 OK, Bad Gateway 等
    public Map<String, String> header; // 回执内容头部
    public LJTSBodyBean body; //回执内容
    public LJTSErrorBean error; // 错误信息
    public long responseCost; // 响应耗时
    public transient String contentType;  // 返回数据内容类型

    public LJTSResponseBean() {
    }

    /**
     * Uses the same format as the request bean: each entry becomes key:value; in iteration order,
     * and a null map gives an empty string.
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


    /**
     * Exports the transient fields too but leaves out responseCost. The header, body and error
     * keys are added only when there is something to put.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("reqUrl", reqUrl);
        map.put("request_id", request_id);
        map.put("timestamp", timestamp);
        map.put("length", length);
        map.put("status", status);
        map.put("httpMessage", httpMessage);
        String headers = headers();
        if (!TextUtils.isEmpty(headers)) {
            map.put("header", headers);
        }
        if (body != null) {
            map.put("body", body.toMap());
        }
        // A present error is nested through its own toMap, which keys the type as errorType.
        if (error != null) {
            map.put("error", error.toMap());
        }
        map.put("contentType", contentType);
        return map;
    }

    @Override
    public String toString() {
        return "LJTSResponseBean{" +
                "reqUrl='" + reqUrl + '\'' +
                ", request_id='" + request_id + '\'' +
                ", timestamp=" + timestamp +
                ", length=" + length +
                ", status=" + status +
                ", httpMessage='" + httpMessage + '\'' +
                ", header=" + ((header == null) ? "null" : headers()) +
                ", body=" + ((body == null) ? "null" : body.toString()) +
                ", error=" + ((error == null) ? "null" : error.toString()) +
                ", responseCost=" + responseCost +
                ", contentType='" + contentType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.request_id);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.length);
        dest.writeInt(this.status);
        // Null headers go out as a zero count and come back as an empty map.
        if (header == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(header.size());
            for (Map.Entry<String, String> entry : header.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        // Body and error are written with writeParcelable, which also records absent beans, so
        // either may come back null.
        dest.writeParcelable(this.body, flags);
        dest.writeParcelable(this.error, flags);
        dest.writeLong(this.responseCost);
    }

    public LJTSResponseBean(Parcel in) {
        this.request_id = in.readString();
        this.timestamp = in.readLong();
        this.length = in.readLong();
        this.status = in.readInt();
        int headerSize = in.readInt();
        // A fresh HashMap is built for any count, including zero, so header is never null after
        // unparcelling.
        this.header = new HashMap<>(headerSize);
        for (int i = 0; i < headerSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.header.put(key, value);
        }
        this.body = in.readParcelable(LJTSBodyBean.class.getClassLoader());
        // Error is read after body, matching the write order, using LJTSErrorBean's class loader.
        this.error = in.readParcelable(LJTSErrorBean.class.getClassLoader());
        this.responseCost = in.readLong();
    }

    public static final Creator<LJTSResponseBean> CREATOR = new Creator<LJTSResponseBean>() {
        @Override
        public LJTSResponseBean createFromParcel(Parcel source) {
            return new LJTSResponseBean(source);
        }

        @Override
        public LJTSResponseBean[] newArray(int size) {
            return new LJTSResponseBean[size];
        }
    };
}
