/*
 * User side of the crash payload: base context, exception, page tracking params, custom key and
 * value data, and runtime info. It is parcelled in a fixed order: context, exception,
 * event_tracking_context, the user_addition map as a count and pairs, then runtimeInfo. The
 * constructor reads in that same order.
 */
package com.ke.crashly.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ke.httpserver.bean.LJQDigQueryParams;

import java.util.HashMap;
import java.util.Map;

public class LJCrashUserNetBean implements Parcelable {


    /**
     * 基础上下文信息
     */
    public LJCrashBaseContextNetBean context;

    /**
     * 异常描述信息
     */
    public LJCrashExceptionNetBean exception;

    /**
     * 页面统计信息
     */
    public LJQDigQueryParams event_tracking_context;

    /**
     * 用户自定义数据
     */
    private Map<String, String> user_addition;


    /**
     * 收集当前崩溃的运行状态信息
     * 当前进程的运行状态
     */
    public LJCrashRuntimeInfoNetBean runtimeInfo;

    /**
     * Returns the stored map itself, and syncSaveCrashData merges global values into it with
     * putAll.
     */
    public Map<String, String> getUser_addition() {
        return user_addition;
    }

    /**
     * Keeps the given reference; syncSaveCrashData passes the map from LJCrashReport directly.
     */
    public void setUser_addition(Map<String, String> user_addition) {
        this.user_addition = user_addition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.context, flags);
        dest.writeParcelable(this.exception, flags);
        dest.writeParcelable(this.event_tracking_context, flags);
        // Null and empty maps are both written as a count of 0.
        if (user_addition == null || user_addition.isEmpty()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(user_addition.size());
            for (Map.Entry<String, String> entry : getUser_addition().entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeParcelable(this.runtimeInfo, flags);
    }

    public LJCrashUserNetBean() {
    }

    public LJCrashUserNetBean(Parcel in) {
        this.context = in.readParcelable(LJCrashBaseContextNetBean.class.getClassLoader());
        this.exception = in.readParcelable(LJCrashExceptionNetBean.class.getClassLoader());
        this.event_tracking_context = in.readParcelable(LJQDigQueryParams.class.getClassLoader());
        int userAdditionSize = in.readInt();
        // A count of 0 leaves user_addition null, so an empty map comes back as null.
        // syncSaveCrashData handles that case by setting a new map.
        if(userAdditionSize>0) {
            setUser_addition(new HashMap<String, String>(userAdditionSize));
            for (int i = 0; i < userAdditionSize; i++) {
                String key = in.readString();
                String value = in.readString();
                user_addition.put(key, value);
            }
        }
        this.runtimeInfo = in.readParcelable(LJCrashRuntimeInfoNetBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<LJCrashUserNetBean> CREATOR = new Parcelable.Creator<LJCrashUserNetBean>() {
        @Override
        public LJCrashUserNetBean createFromParcel(Parcel source) {
            return new LJCrashUserNetBean(source);
        }

        @Override
        public LJCrashUserNetBean[] newArray(int size) {
            return new LJCrashUserNetBean[size];
        }
    };
}
