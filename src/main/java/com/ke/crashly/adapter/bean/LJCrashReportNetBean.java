/*
 * Device, process and crash fields of one crash report, filled by collectCrashReportInfo and
 * serialized by Gson for saving. The class also parcels itself field by field and builds the
 * record tag string that LJCCollectorUtils hashes with MD5 to key the saved record.
 */
package com.ke.crashly.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ke.crashly.LJCDataType;

import java.util.HashMap;
import java.util.Map;

public class LJCrashReportNetBean implements Parcelable {

    /**
     * Key in application_stats whose Boolean value records whether the app was in the foreground
     * at collect time.
     */
    public static final String APP_STATS_KEY_APPLICATION_IN_FOREGROUND = "application_in_foreground";

    /**
     * Copied from the crash detail's reportId.
     */
    public String id;

    public String romId;

    /**
     * 手机型号(设备名称)
     */
    public String model;


    /**
     * 当前进程名称
     */
    public String processName;


    /**
     * 当前进程的ProcessId
     */
    public int processId;


    /**
     * 启动时间(进程启动)
     */
    public long launchTime;


    /**
     * OS版本 (Android:x.x.x)
     */
    public String osVersion;


    /**
     * 包名
     */
    public String packageName;


    /**
     * 应用版本号(version_name)
     */
    public String appVersion;


    /**
     * 构建版本号(version_code)
     */
    public String buildVersion;


    /**
     * cpu架构V7,Arm64
     */
    public String cpuABI;


    /**
     * 发生崩溃的时间
     */
    public long crashTime;


    /**
     * 异常描述,JAVA,NATIVE
     */
    @LJCDataType
    public String crashCategory;


    /**
     * 异常类型,java.lang.NullPointException
     */
    public String crashType;


    /**
     * 发生崩溃的线程名称
     */
    public String crashThread;


    /**
     * 发生崩溃的线程ID
     */
    public long crashThreadId;


    /**
     * 堆栈详细信息
     */
    public String crashStack;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor. application_stats is written as a count
     * followed by key and value pairs through writeValue, which handles the Boolean stored under
     * the foreground key. currentActivity comes last, after the map.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.romId);
        dest.writeString(this.model);
        dest.writeString(this.processName);
        dest.writeInt(this.processId);
        dest.writeLong(this.launchTime);
        dest.writeString(this.osVersion);
        dest.writeString(this.packageName);
        dest.writeString(this.appVersion);
        dest.writeString(this.buildVersion);
        dest.writeString(this.cpuABI);
        dest.writeLong(this.crashTime);
        dest.writeString(this.crashCategory);
        dest.writeString(this.crashType);
        dest.writeString(this.crashThread);
        dest.writeLong(this.crashThreadId);
        dest.writeString(this.crashStack);
        dest.writeInt(this.application_stats.size());
        for (Map.Entry<String, Object> entry :
                application_stats.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
        dest.writeString(this.currentActivity);
    }

    public LJCrashReportNetBean() {
    }

    /**
     * Unlike the other beans' maps, application_stats is always created here, and it is left empty
     * when the count is 0.
     */
    public LJCrashReportNetBean(Parcel in) {
        this.id = in.readString();
        this.romId = in.readString();
        this.model = in.readString();
        this.processName = in.readString();
        this.processId = in.readInt();
        this.launchTime = in.readLong();
        this.osVersion = in.readString();
        this.packageName = in.readString();
        this.appVersion = in.readString();
        this.buildVersion = in.readString();
        this.cpuABI = in.readString();
        this.crashTime = in.readLong();
        this.crashCategory = in.readString();
        this.crashType = in.readString();
        this.crashThread = in.readString();
        this.crashThreadId = in.readLong();
        this.crashStack = in.readString();
        int mapSize = in.readInt();
        this.application_stats = new HashMap<>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            String key = in.readString();
            // Object's class loader is enough for platform value types such as Boolean.
            Object value = in.readValue(Object.class.getClassLoader());
            application_stats.put(key, value);
        }
        this.currentActivity = in.readString();
    }

    /**
     * Joins ten fields with ";" and then the stack, with no escaping, and null fields append as
     * "null". The id, pid, times and thread fields are left out, so repeated crashes with equal
     * device, version, type and stack build the same tag.
     */
    public String getRecordTag() {
        StringBuilder sb = new StringBuilder();
        sb.append(romId).append(";");
        sb.append(model).append(";");
        sb.append(processName).append(";");
        sb.append(osVersion).append(";");
        sb.append(packageName).append(";");
        sb.append(appVersion).append(";");
        sb.append(buildVersion).append(";");
        sb.append(cpuABI).append(";");
        sb.append(crashCategory).append(";");
        sb.append(crashType).append(";");
        sb.append(crashStack);
        return sb.toString();
    }

    /**
     * Filled from the user addition value under the currentActivity key.
     */
    public String currentActivity;

    /**
     * Values are untyped Objects so writeValue and readValue can carry any supported type.
     */
    public Map<String, Object> application_stats;

    public static final Parcelable.Creator<LJCrashReportNetBean> CREATOR = new Parcelable.Creator<LJCrashReportNetBean>() {
        @Override
        public LJCrashReportNetBean createFromParcel(Parcel source) {
            return new LJCrashReportNetBean(source);
        }

        @Override
        public LJCrashReportNetBean[] newArray(int size) {
            return new LJCrashReportNetBean[size];
        }
    };
}
