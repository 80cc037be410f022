/*
 * Holds the app's identity strings (version name, version code, channel, package identifier) and
 * moves them through an Android Parcel, writing and reading the four strings in one fixed order.
 */
package com.cydetec.slowway.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LjDigAppBean implements Parcelable {

    public String releaseVer;
    public String buildVer;
    public String channel;
    public String identifier;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor; reordering or adding a
        // field on one side only shifts every later value into the wrong field.
        dest.writeString(this.releaseVer);
        dest.writeString(this.buildVer);
        dest.writeString(this.channel);
        dest.writeString(this.identifier);
    }

    public LjDigAppBean() {
    }

    public LjDigAppBean(Parcel in) {
        this.releaseVer = in.readString();
        this.buildVer = in.readString();
        this.channel = in.readString();
        this.identifier = in.readString();
    }

    public static final Creator<LjDigAppBean> CREATOR = new Creator<LjDigAppBean>() {
        @Override
        public LjDigAppBean createFromParcel(Parcel source) {
            return new LjDigAppBean(source);
        }

        @Override
        public LjDigAppBean[] newArray(int size) {
            return new LjDigAppBean[size];
        }
    };
}
