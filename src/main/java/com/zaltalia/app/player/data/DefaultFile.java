/*
 * Describes one file path for the player and passes it between Android components as a Parcelable.
 * The path constructor checks the disk. An existing file gets state 0 and its name, parent,
 * absolute path and length. A missing file gets state 4, size 0 and the raw path in every path
 * field. Subclasses chain the Parcel constructor and writeToParcel, so the base fields always come
 * first in the stream.
 */
package com.zaltalia.app.player.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Random;

public class DefaultFile implements Parcelable {
	public static final Parcelable.Creator<DefaultFile> CREATOR = new Parcelable.Creator<DefaultFile>() {

		@Override
		public DefaultFile createFromParcel(Parcel source) {
			return new DefaultFile(source);
		}

		@Override
		public DefaultFile[] newArray(int size) {
			return new DefaultFile[size];
		}
	};

	protected File file;
	protected String fileName;
	protected String absolutePath;
	protected String parentPath;
	protected int state;
	protected long stamp;
	protected long fileSize;

	/**
	 * Fills the cached fields from file; stamp is the current time in milliseconds plus a random 0
	 * to 99.
	 */
	private void loadFileInfo() {
		this.absolutePath = this.file.getAbsolutePath();
		this.parentPath = this.file.getParent();
		this.fileName = this.file.getName();
		this.fileSize = this.file.length();
		this.stamp = System.currentTimeMillis() + new Random().nextInt(100);
	}

	/**
	 * This calls the private readFromParcel, which a subclass method of the same name cannot
	 * override; file and parentPath are not in the stream, so they stay null here.
	 */
	protected DefaultFile(Parcel source) {
		this.readFromParcel(source);
	}

	protected DefaultFile(String mediaPath) {
		this.file = new File(mediaPath);

		if (this.file == null || !this.file.exists()) {
			this.absolutePath = mediaPath;
			this.parentPath = mediaPath;
			this.fileName = mediaPath;
			this.fileSize = 0;
			this.stamp = System.currentTimeMillis() + new Random().nextInt(100);
			this.state = 4;
		} else {
			this.state = 0;
			this.loadFileInfo();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fileName);
		dest.writeInt(this.state);
		dest.writeString(this.absolutePath);
		dest.writeLong(this.stamp);
		dest.writeLong(this.fileSize);
	}

	private void readFromParcel(Parcel source) {
		this.fileName = source.readString();
		this.state = source.readInt();
		this.absolutePath = source.readString();
		this.stamp = source.readLong();
		this.fileSize = source.readLong();
	}

	public String getName() {
		return this.fileName;
	}

	public long getStamp() {
		return this.stamp;
	}

	public int getState() {
		return this.state;
	}

	public String getAbsolutePath() {
		return this.absolutePath;
	}

	public String getParentPath() {
		return this.parentPath;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getFileSize() {
		return this.fileSize;
	}

}
