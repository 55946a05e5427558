/*
 * Extends MediaFile with an alias, path, note, label and mode, and keeps the most recently created
 * instance in a static field. Path-based instances come only from createInstance, which replaces
 * that field on each call. getCurrentInstance returns null until the first call, and copies built
 * from a Parcel never become current. This class's Parcel block follows MediaFile's.
 */
package com.zaltalia.app.player.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltalia.app.player.util.Logger;
import com.zaltalia.app.player.data.MediaFile;
import com.zaltalia.app.player.data.TimeSpan;

public class EntalMediaFile extends MediaFile {
	public static final Parcelable.Creator<EntalMediaFile> CREATOR = new Parcelable.Creator<EntalMediaFile>() {

		@Override
		public EntalMediaFile createFromParcel(Parcel source) {
			return new EntalMediaFile(source);
		}

		@Override
		public EntalMediaFile[] newArray(int size) {
			return new EntalMediaFile[size];
		}
	};

	public TimeSpan range;
	public String note = "";
	public boolean pinned;
	public long position;
	public String path;
	public String alias;
	public String label;

	private int mode;

	private static EntalMediaFile currentInstance;

	public EntalMediaFile(Parcel source) {
		super(source);
		this.readFromParcel(source);
	}

	/**
	 * setMode(0) sets state to 0, so even a missing path, which DefaultFile marked 4, ends up with
	 * state 0.
	 */
	private EntalMediaFile(String mediaPath, String title) {
		super(mediaPath);
		this.alias = title;
		this.path = mediaPath;
		this.label = mediaPath;
		this.pinned = false;
		this.setMode(0);
	}

	public static EntalMediaFile getCurrentInstance() {
		Logger.log("cvrt5", "currentInstance : " + currentInstance);
		return currentInstance;
	}

	public static EntalMediaFile createInstance(String mediaPath, String title) {
		currentInstance = new EntalMediaFile(mediaPath, title);
		return currentInstance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Mode 1 maps to state 4, and any other value maps to state 0.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (this.mode == 1) {
			this.setState(4);
		} else {
			this.setState(0);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.alias);
		dest.writeString(this.path);
		dest.writeString(this.note);
		dest.writeString(this.label);
		dest.writeInt(this.mode);
	}

	/**
	 * Restores mode directly without setMode, so state keeps the value DefaultFile read from the
	 * stream.
	 */
	private void readFromParcel(Parcel source) {

		this.alias = source.readString();
		this.path = source.readString();
		this.note = source.readString();
		this.label = source.readString();
		this.mode = source.readInt();
	}
}
