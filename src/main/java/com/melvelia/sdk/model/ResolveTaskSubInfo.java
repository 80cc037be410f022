/*
 * Carries a resolve task's file entries and key/value metadata across Android Parcels. The outer
 * object writes its two lists as typed lists, and each element type writes and reads its own
 * string fields through its CREATOR. Reading must mirror writing field by field, so a field added
 * on one side has to be added at the same position on the other.
 */
package com.melvelia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ResolveTaskSubInfo implements Parcelable {

    /**
     * Used by createTypedArrayList and by Android when unparcelling this type; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<ResolveTaskSubInfo> CREATOR = new Creator<ResolveTaskSubInfo>() {
        @Override
        public ResolveTaskSubInfo createFromParcel(Parcel in) {
            return new ResolveTaskSubInfo(in);
        }

        @Override
        public ResolveTaskSubInfo[] newArray(int size) {
            return new ResolveTaskSubInfo[size];
        }
    };
    /**
     * Either list may be null; writeTypedList records a null list and createTypedArrayList turns
     * it back into null, so readers must null-check.
     */
    public List<MetaInfo> metaInfos;
    public List<FileEntry> files;

    public ResolveTaskSubInfo() {
    }

    public ResolveTaskSubInfo(Parcel in) {
        // Files are read before metadata because writeToParcel writes them in that order; swapping
        // one side alone would feed FileEntry data into MetaInfo objects.
        this.files = in.createTypedArrayList(FileEntry.CREATOR);
        this.metaInfos = in.createTypedArrayList(MetaInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The metadata list is printed under the label metaInfo, not metaInfos.
        return "ResolveTaskSubInfo{" +
                "files=" + files +
                ", metaInfo=" + metaInfos +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(files);
        dest.writeTypedList(metaInfos);
    }

    /**
     * One metadata pair whose key and value are parcelled in that fixed order; null strings
     * survive the round trip.
     */
    public static class MetaInfo implements Parcelable {
        public static final Creator<MetaInfo> CREATOR = new Creator<MetaInfo>() {
            @Override
            public MetaInfo createFromParcel(Parcel in) {
                return new MetaInfo(in);
            }

            @Override
            public MetaInfo[] newArray(int size) {
                return new MetaInfo[size];
            }
        };
        public String key;
        public String value;

        public MetaInfo() {
        }

        public MetaInfo(Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "MetaInfo{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }
    }

    /**
     * Describes one file by id, type and format, all kept as strings and written and read in that
     * same order.
     */
    public static class FileEntry implements Parcelable {

        public static final Creator<FileEntry> CREATOR = new Creator<FileEntry>() {
            @Override
            public FileEntry createFromParcel(Parcel in) {
                return new FileEntry(in);
            }

            @Override
            public FileEntry[] newArray(int size) {
                return new FileEntry[size];
            }
        };
        public String fileId;
        public String fileType;
        public String fileFormat;

        public FileEntry() {
        }

        public FileEntry(Parcel in) {
            this.fileId = in.readString();
            this.fileType = in.readString();
            this.fileFormat = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "FileEntry{" +
                    "fileId='" + fileId + '\'' +
                    ", fileType='" + fileType + '\'' +
                    ", fileFormat='" + fileFormat + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fileId);
            dest.writeString(fileType);
            dest.writeString(fileFormat);
        }
    }
}
