/*
 * Parcelable pair of a file id string and an int offset, so it can be passed through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * string then int. CREATOR is the static hook Android uses to rebuild instances and arrays.
 */
package com.melvelia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFileInfo implements Parcelable {
	public String fileId;
	public int fileOffset;

	public DownloadFileInfo(){

	}

	/**
	 * Reads in exactly the order writeToParcel wrote, and swapping the two reads would misalign
	 * the stream.
	 */
	public DownloadFileInfo(Parcel in) {
		fileId = in.readString();
		fileOffset = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public String toString() {
		return "DownloadFileInfo{" +
				"fileId='" + fileId + '\'' +
				", fileOffset=" + fileOffset +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileId);
		dest.writeInt(fileOffset);
	}

	public static final Creator<DownloadFileInfo> CREATOR = new Creator<DownloadFileInfo>() {
		@Override public DownloadFileInfo createFromParcel(Parcel in) {
			return new DownloadFileInfo(in);
		}

		@Override public DownloadFileInfo[] newArray(int size) {
			return new DownloadFileInfo[size];
		}
	};
}
