/*
 * Parcelable request holding a list of task id strings. writeToParcel writes the list with
 * writeStringList, and the Parcel constructor rebuilds it with createStringArrayList.
 */
package com.melvelia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * This top-level class is distinct from the nested ResolveTaskResultInfo.ResolveTaskQueryInfo,
 * which carries per-task results.
 */
public class ResolveTaskQueryInfo implements Parcelable {
	public List<String> taskIds;

	public ResolveTaskQueryInfo(){

	}

	public ResolveTaskQueryInfo(Parcel in) {
		// A null list written by writeStringList comes back as null. Otherwise the result is a new
		// ArrayList, whatever List type was written.
		taskIds = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "ResolveTaskQueryInfo{" +
				"taskIds=" + taskIds +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(taskIds);
	}

	public static final Creator<ResolveTaskQueryInfo> CREATOR = new Creator<ResolveTaskQueryInfo>() {
		@Override public ResolveTaskQueryInfo createFromParcel(Parcel in) {
			return new ResolveTaskQueryInfo(in);
		}

		@Override public ResolveTaskQueryInfo[] newArray(int size) {
			return new ResolveTaskQueryInfo[size];
		}
	};
}
