/*
 * Carries the identifiers, authorization flag, token and timestamp for an RTC/IM session as a
 * Parcelable, so it can travel in Intents or Bundles. writeToParcel and the Parcel constructor
 * must handle the eight fields in the same order.
 */
package com.cydetec.common.vr.rtc.net;

import android.os.Parcel;
import android.os.Parcelable;

public class RtcIMParam implements Parcelable {

    public String ucid;
    public boolean authorized;
    public String userId;
    public String appId;
    public String appKey;
    public String token;
    public String deviceId;
    public long timestamp;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ucid);
        // The flag is stored as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.authorized ? 1 : 0));
        dest.writeString(this.userId);
        dest.writeString(this.appId);
        dest.writeString(this.appKey);
        dest.writeString(this.token);
        dest.writeString(this.deviceId);
        dest.writeLong(this.timestamp);
    }

    public RtcIMParam() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding or reordering a field
     * needs the same change in both methods.
     */
    public RtcIMParam(Parcel in) {
        this.ucid = in.readString();
        this.authorized = in.readByte() != 0;
        this.userId = in.readString();
        this.appId = in.readString();
        this.appKey = in.readString();
        this.token = in.readString();
        this.deviceId = in.readString();
        this.timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RtcIMParam> CREATOR = new Creator<RtcIMParam>() {
        @Override
        public RtcIMParam createFromParcel(Parcel source) {
            return new RtcIMParam(source);
        }

        @Override
        public RtcIMParam[] newArray(int size) {
            return new RtcIMParam[size];
        }
    };
}
