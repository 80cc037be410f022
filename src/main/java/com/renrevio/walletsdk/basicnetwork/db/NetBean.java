/*
 * Carries one recorded request and its response as six strings and implements Parcelable so it can
 * be sent through a Parcel. writeToParcel and the Parcel constructor must handle the fields in the
 * same order. The fields match the columns that NetDBHelper creates.
 */
package com.renrevio.walletsdk.basicnetwork.db;

import android.os.Parcel;
import android.os.Parcelable;

public class NetBean implements Parcelable {

    public String request_url;
    public String request_header;
    public String request_body;
    public String response_code;
    public String response_header;
    public String response_body;

    public NetBean() {
    }

    /**
     * Parcelable looks for this static CREATOR to rebuild instances and typed arrays.
     */
    public static final Creator<NetBean> CREATOR = new Creator<NetBean>() {
        @Override
        public NetBean createFromParcel(Parcel in) {
            return new NetBean(in);
        }

        @Override
        public NetBean[] newArray(int size) {
            return new NetBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(request_url);
        dest.writeString(request_header);
        dest.writeString(request_body);
        dest.writeString(response_code);
        dest.writeString(response_header);
        dest.writeString(response_body);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods in the same place.
     */
    public NetBean(Parcel in) {
        request_url = in.readString();
        request_header = in.readString();
        request_body = in.readString();
        response_code = in.readString();
        response_header = in.readString();
        response_body = in.readString();
    }
}
