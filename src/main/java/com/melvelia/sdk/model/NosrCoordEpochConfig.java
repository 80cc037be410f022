/*
 * Parcelable pair of an int coordFrameValue and an epoch string. writeToParcel writes the int and
 * then the string, and the Parcel constructor reads them back in that order. CREATOR lets Android
 * rebuild one instance, or an array of them, from a Parcel.
 */
package com.melvelia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class NosrCoordEpochConfig implements Parcelable {
	public int coordFrameValue;
	public String epoch;

	public NosrCoordEpochConfig(){
	}

	/**
	 * The order must match writeToParcel exactly, or both fields are misread.
	 */
	public NosrCoordEpochConfig(Parcel in) {
		coordFrameValue = in.readInt();
		epoch = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are carried, so zero.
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

	public static final Creator<NosrCoordEpochConfig> CREATOR = new Creator<NosrCoordEpochConfig>() {
		@Override public NosrCoordEpochConfig createFromParcel(Parcel in) {
			return new NosrCoordEpochConfig(in);
		}

		@Override public NosrCoordEpochConfig[] newArray(int size) {
			return new NosrCoordEpochConfig[size];
		}
	};
}
