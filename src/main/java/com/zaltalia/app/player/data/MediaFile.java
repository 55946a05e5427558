/*
 * Extends the file record with per-item playback, ordering and layout settings. A path-built
 * instance takes its values from resetDefaults, while one rebuilt from a Parcel takes every value
 * from the stream. This class's Parcel data is appended after DefaultFile's. So the Parcel
 * constructor must let super read first, then read its own block in the order it was written.
 */
package com.zaltalia.app.player.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile extends DefaultFile {
	public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {

		@Override
		public MediaFile createFromParcel(Parcel source) {
			return new MediaFile(source);
		}

		@Override
		public MediaFile[] newArray(int size) {
			return new MediaFile[size];
		}
	};

	private long startPosition;
	private long endPosition;
	private int playMode;
	private String caption;
	private int sequence;
	private int order;
	private int favorite;
	private long lastPlayed;
	private int flags;
	private int playState = 0;
	private long bookmark;
	private boolean enabled;
	private String originString;
	private String marginString;
	private String paddingString;
	private String clipString;
	private int scaleX;
	private int scaleY;

	// Constructor

	public MediaFile(Parcel source) {
		// super(source) consumes the base fields first, leaving the stream at this class's block
		// when the private readFromParcel below runs; swapping the two calls would misread every
		// field.
		super(source);
		this.readFromParcel(source);
	}

	public MediaFile(String mediaPath) {
		super(mediaPath);
		// Runs after super, so these defaults overwrite nothing the base class set; flags, order,
		// playState, bookmark and lastPlayed keep Java's default of 0.
		this.resetDefaults();
	}

	public long getStartPosition() {
		return this.startPosition;
	}

	/**
	 * Each layout string holds two values joined by a pipe, for example margin "20|20"; this class
	 * stores them only as text and never splits them.
	 */
	private void resetDefaults() {
		this.caption = "";
		this.sequence = 0;
		this.playMode = 1;
		this.startPosition = 0;
		this.endPosition = 0;
		this.originString = "0|0";
		this.marginString = "20|20";
		this.paddingString = "0|0";
		this.clipString = "-1|-1";
		this.scaleX = 0;
		this.scaleY = 0;
		this.favorite = 0;
		this.enabled = false;
	}

	/**
	 * Writes the base fields through super, then these seventeen values; the order must match
	 * readFromParcel exactly, so a new field goes at the same place in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeLong(this.startPosition);
		dest.writeLong(this.endPosition);
		dest.writeInt(this.flags);
		dest.writeInt(this.playState);
		dest.writeString(this.caption);
		dest.writeInt(this.sequence);
		dest.writeInt(this.playMode);
		dest.writeInt(this.order);
		dest.writeInt(this.scaleX);
		dest.writeInt(this.scaleY);
		dest.writeLong(this.bookmark);
		dest.writeLong(this.lastPlayed);
		dest.writeString(this.originString);
		dest.writeString(this.marginString);
		dest.writeString(this.paddingString);
		dest.writeString(this.clipString);
		dest.writeInt(this.favorite);
	}

	/**
	 * Private, so it stays separate from the base class's readFromParcel, which DefaultFile's
	 * constructor calls on its own.
	 */
	private void readFromParcel(Parcel source) {

		this.startPosition = source.readLong();
		this.endPosition = source.readLong();
		this.flags = source.readInt();
		this.playState = source.readInt();
		this.caption = source.readString();
		this.sequence = source.readInt();
		this.playMode = source.readInt();
		this.order = source.readInt();
		this.scaleX = source.readInt();
		this.scaleY = source.readInt();
		this.bookmark = source.readLong();
		this.lastPlayed = source.readLong();
		this.originString = source.readString();
		this.marginString = source.readString();
		this.paddingString = source.readString();
		this.clipString = source.readString();
		this.favorite = source.readInt();
	}

	public void setStartPosition(long time) {
		this.startPosition = time;
	}

	public long getEndPosition() {
		return this.endPosition;
	}

	public void setEndPosition(long time) {
		this.endPosition = time;
	}

	public int getPlayMode() {
		return this.playMode;
	}

	public void setPlayMode(int mode) {
		this.playMode = mode;
	}

	public int getFlags() {
		return this.flags;
	}

	public void setFlags(int f) {
		this.flags = f;
	}

	public int getPlayState() {
		return this.playState;
	}

	public void setPlayState(int ps) {
		this.playState = ps;
	}

	public String getCaption() {
		return this.caption;
	}

	public void setCaption(String c) {
		this.caption = c;
	}

	public int getSequence() {
		return this.sequence;
	}

	public void setSequence(int s) {
		this.sequence = s;
	}

	public int getOrder() {
		return this.order;
	}

	public void setOrder(int o) {
		this.order = o;
	}

	/**
	 * Only the stored value 1 counts as favourite; setFavorite writes 1 or 0, but a Parcel may
	 * carry any int.
	 */
	public boolean isFavorite() {
		return this.favorite == 1;
	}

	public void setFavorite(boolean f) {
		this.favorite = f ? 1 : 0;
	}

	public long getLastPlayed() {
		return this.lastPlayed;
	}

	public void setLastPlayed(long ts) {
		this.lastPlayed = ts;
	}

	public String getOriginString() {
		return this.originString;
	}

	public String getMarginString() {
		return this.marginString;
	}

	public String getPaddingString() {
		return this.paddingString;
	}

	public String getClipString() {
		return this.clipString;
	}

	public void setOriginString(String val) {
		this.originString = val;
	}

	public void setMarginString(String val) {
		this.marginString = val;
	}

	public void setPaddingString(String val) {
		this.paddingString = val;
	}

	public void setClipString(String val) {
		this.clipString = val;
	}

	public int getScaleX() {
		return this.scaleX;
	}

	public void setScaleX(int scaleX) {
		this.scaleX = scaleX;
	}

	public int getScaleY() {
		return this.scaleY;
	}

	public void setScaleY(int scaleY) {
		this.scaleY = scaleY;
	}

	public long getBookmark() {
		return this.bookmark;
	}

	public void setBookmark(long bookmark) {
		this.bookmark = bookmark;
	}

}
