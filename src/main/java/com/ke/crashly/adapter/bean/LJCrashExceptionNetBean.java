/*
 * Category and type of the exception, parcelled as two strings in fixed order.
 */
package com.ke.crashly.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ke.crashly.LJCDataType;

public class LJCrashExceptionNetBean implements Parcelable {


    /**
     * Carries the same annotation as the report's crashCategory, from which both syncSaveCrashData
     * overloads copy it.
     */
    @LJCDataType
    public String category;

    /**
     * Copied from the report's crashType.
     */
    public String type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.type);
    }

    public LJCrashExceptionNetBean() {
    }

    public LJCrashExceptionNetBean(Parcel in) {
        this.category = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<LJCrashExceptionNetBean> CREATOR = new Parcelable.Creator<LJCrashExceptionNetBean>() {
        @Override
        public LJCrashExceptionNetBean createFromParcel(Parcel source) {
            return new LJCrashExceptionNetBean(source);
        }

        @Override
        public LJCrashExceptionNetBean[] newArray(int size) {
            return new LJCrashExceptionNetBean[size];
        }
    };
}
