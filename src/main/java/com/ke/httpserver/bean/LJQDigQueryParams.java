/*
 * Carries the tracking ids a crash report needs to be joined with the app's tracking events.
 * newInstance fills the device, install and session ids from LJQDigDependencyManager and the sid
 * and channel from LJQCommonDataHelper. The Parcelable methods pass the five strings between
 * components in a fixed order.
 */
package com.ke.httpserver.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.database.LJQCommonDataHelper;

/**
 * The tracking ids (device, install, session, channel) a crash report carries so it can be
 * joined with the app's tracking events.
 */
public class LJQDigQueryParams implements Parcelable {

    public String udid;
    public String idfi;
    public String ssid;
    public String sid;
    public String channel;

    public LJQDigQueryParams() {
    }

    /**
     * @return the current ids; the session fields stay empty before LJQCommonDataHelper.init
     */
    public static LJQDigQueryParams newInstance(Context context) {
        LJQDigQueryParams params = new LJQDigQueryParams();
        params.udid = LJQDigDependencyManager.getUdid();
        params.idfi = LJQDigDependencyManager.getIdfi();
        params.ssid = LJQDigDependencyManager.getSsid();
        // The helper may throw when it is not yet set up. That throw is swallowed, and sid and
        // channel are left null.
        try {
            params.sid = LJQCommonDataHelper.getInstance().getSid();
            params.channel = LJQCommonDataHelper.getInstance().getChannel();
        } catch (Throwable ignored) {
            // not initialised yet
        }
        return params;
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Changing one order without the
     * other would put values into the wrong fields.
     */
    protected LJQDigQueryParams(Parcel in) {
        udid = in.readString();
        idfi = in.readString();
        ssid = in.readString();
        sid = in.readString();
        channel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(udid);
        dest.writeString(idfi);
        dest.writeString(ssid);
        dest.writeString(sid);
        dest.writeString(channel);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so 0 is returned.
        return 0;
    }

    /**
     * The Creator is required by Parcelable to rebuild the object, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator<LJQDigQueryParams> CREATOR = new Creator<LJQDigQueryParams>() {
        @Override
        public LJQDigQueryParams createFromParcel(Parcel in) {
            return new LJQDigQueryParams(in);
        }

        @Override
        public LJQDigQueryParams[] newArray(int size) {
            return new LJQDigQueryParams[size];
        }
    };
}
