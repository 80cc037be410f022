/*
 * Carries two strings, udid and sid, as a Parcelable so they can cross Android component or
 * process boundaries. writeToParcel and the Parcel constructor must keep the same order, udid then
 * sid, because a Parcel holds values by position and not by name. CREATOR is the field the
 * framework looks up to rebuild an instance.
 */
package com.ke.httpserver.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class LJQPoseidonBean implements Parcelable {
    public String udid;
    public String sid;

    public LJQPoseidonBean() {
    }

    public LJQPoseidonBean(Parcel in) {
        AppMethodBeat.i(82987);
        // Null strings come back as null, because Parcel writes and reads a marker for them.
        udid = in.readString();
        sid = in.readString();
        AppMethodBeat.o(82987);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(82978);
        dest.writeString(udid);
        dest.writeString(sid);
        AppMethodBeat.o(82978);
    }

    public static final Creator<LJQPoseidonBean> CREATOR = new Creator<LJQPoseidonBean>() {
        @Override
        public LJQPoseidonBean createFromParcel(Parcel in) {
            AppMethodBeat.i(82270);
            LJQPoseidonBean bean = new LJQPoseidonBean(in);
            AppMethodBeat.o(82270);
            return bean;
        }

        @Override
        public LJQPoseidonBean[] newArray(int size) {
            return new LJQPoseidonBean[size];
        }
    };

    @Override
    public String toString() {
        AppMethodBeat.i(82995);
        String result = "LJQPoseidonBean{" +
                "udid='" + udid + '\'' +
                ", sid='" + sid + '\'' +
                '}';
        AppMethodBeat.o(82995);
        return result;
    }
}
