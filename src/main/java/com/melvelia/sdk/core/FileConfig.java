/*
 * Carries one file's metadata: name, size, type, a begin/end validity range as strings, a flag and
 * a file key. It is the record IRtcmSDKFileUploadCallback reports on. Implementing Parcelable lets
 * Android flatten it into a Parcel and rebuild it through CREATOR.
 */
package com.melvelia.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 文件配置
 */
public class FileConfig implements Parcelable {

    /**
     * Android's Parcelable contract requires this public static CREATOR field; Parcel uses it to
     * rebuild FileConfig objects.
     */
    public static final Creator<FileConfig> CREATOR;

    static {
        AppMethodBeat.i(92685);
        CREATOR = new Creator<FileConfig>() {

            @Override
            public FileConfig createFromParcel(Parcel source) {
                AppMethodBeat.i(92854);
                FileConfig config = new FileConfig();
                // Reads fields in exactly the order writeToParcel writes them: name, size, type,
                // begin, end, flag, fileKey. A Parcel stores no field names, so reordering or
                // adding a field on only one side shifts every later read.
                config.name = source.readString();
                config.size = source.readInt();
                config.type = source.readString();
                config.begin = source.readString();
                config.end = source.readString();
                config.flag = source.readInt();
                config.fileKey = source.readString();
                AppMethodBeat.o(92854);
                return config;
            }

            @Override
            public FileConfig[] newArray(int size) {
                // Returns an array of nulls with the requested size, which Parcel uses when
                // reading arrays.
                return new FileConfig[size];
            }
        };
        AppMethodBeat.o(92685);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(92600);
        // This write order is the wire format and must stay in step with createFromParcel.
        dest.writeString(this.name);
        dest.writeInt(this.size);
        dest.writeString(this.type);
        dest.writeString(this.begin);
        dest.writeString(this.end);
        dest.writeInt(this.flag);
        dest.writeString(this.fileKey);
        AppMethodBeat.o(92600);
    }

    /**
     * 描述标识
     */
    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so CONTENTS_FILE_DESCRIPTOR is not set.
        return 0;
    }

    public String name; // 文件名
    public int size; // 文件大小
    public String type; // 文件类型
    public String begin; // 文件有效时间开始范围
    public String end; // 文件有效时间结束范围
    public int flag; // 文件标识
    public String fileKey; // 文件关键键值

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public int getFlag() {
        return flag;
    }

    public String getFileKey() {
        return fileKey;
    }

    @Override
    public String toString() {
        AppMethodBeat.i(92658);
        String result = "FileConfig{" +
            "name='" + name + '\'' +
            ", size=" + size +
            ", type='" + type + '\'' +
            ", begin='" + begin + '\'' +
            ", end='" + end + '\'' +
            ", flag=" + flag +
            ", fileKey='" + fileKey + '\'' +
            '}';
        AppMethodBeat.o(92658);
        return result;
    }
}
