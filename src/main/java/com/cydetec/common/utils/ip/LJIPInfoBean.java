/*
 * Response wrapper that Gson fills for the two info endpoints. The client treats code 0 with a
 * non-null data as success and reads data.ip. It is Parcelable so it can be carried through
 * Android Parcels.
 */
package com.cydetec.common.utils.ip;

import android.os.Parcel;
import android.os.Parcelable;

public class LJIPInfoBean implements Parcelable {
    public int code;
    public LJIPInfoDataBean data;


    public LJIPInfoBean() {

    }

    @Override
    public String toString() {
        // A null data prints as an empty string rather than the word null.
        return "LJIPInfoBean{" +
                "code=" + code +
                ", data=" + (data == null ? "" : data.toString()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // code is written before data, and the Parcel constructor reads them in the same order; a
        // null data round-trips as null through writeParcelable and readParcelable.
        dest.writeInt(this.code);
        dest.writeParcelable(this.data, flags);
    }

    public LJIPInfoBean(Parcel in) {
        this.code = in.readInt();
        // The data class's loader is passed so readParcelable can find LJIPInfoDataBean's CREATOR.
        this.data = in.readParcelable(LJIPInfoDataBean.class.getClassLoader());
    }

    public static final Creator<LJIPInfoBean> CREATOR = new Creator<LJIPInfoBean>() {
        @Override
        public LJIPInfoBean createFromParcel(Parcel source) {
            return new LJIPInfoBean(source);
        }

        @Override
        public LJIPInfoBean[] newArray(int size) {
            return new LJIPInfoBean[size];
        }
    };
}
