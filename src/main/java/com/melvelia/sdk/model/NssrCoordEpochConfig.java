/*
 * Parcelable pair of an int coordFrameValue and an epoch string. Serialization writes the int
 * first and then the string, and the Parcel constructor mirrors that order. CREATOR is the static
 * factory Android looks up to unparcel single instances and arrays.
 */
package com.melvelia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class NssrCoordEpochConfig implements Parcelable {
	public int coordFrameValue;
	public String epoch;

	public NssrCoordEpochConfig(){
	}

	/**
	 * Reads in writeToParcel's order, int and then string, and any change to one side must be made
	 * to the other.
	 */
	public NssrCoordEpochConfig(Parcel in) {
		coordFrameValue = in.readInt();
		epoch = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "NssrCoordEpochConfig{" +
				"coordFrameValue=" + coordFrameValue +
				", epoch='" + epoch + '\'' +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(coordFrameValue);
		dest.writeString(epoch);
	}

	/**
	 * Android finds this field by the exact name CREATOR, so it must stay public static final.
	 */
	public static final Creator<NssrCoordEpochConfig> CREATOR = new Creator<NssrCoordEpochConfig>() {
		@Override public NssrCoordEpochConfig createFromParcel(Parcel in) {
			return new NssrCoordEpochConfig(in);
		}

		@Override public NssrCoordEpochConfig[] newArray(int size) {
			return new NssrCoordEpochConfig[size];
		}
	};
}
