/*
 * Adds a display mode and a private flag to a width and height pair. The two-argument constructor
 * sets mode to DEFAULT_MODE, and the empty one leaves mode and flag at 0.
 */
package com.zaltalia.app.player.data;

public class WithDisplaySize extends WithSize {
	public static int MODE_ORIGINAL = 0;
	public static int MODE_FIT = 1;
	public static int MODE_STRETCH = 2;
	public static int MODE_CROP = 3;

	public static int DEFAULT_MODE = 0;
	public static int ALT_MODE = 1;

	public int mode;

	private int flag;

	public WithDisplaySize ( int width, int height ) {
		this.width = width;
		this.height = height;
		this.mode = DEFAULT_MODE;
		this.flag = 0;
	}

	public WithDisplaySize ( ) {
		this.width = 0;
		this.height = 0;
	}

	@Override
	public String toString ( ) {
		return "Width : " + this.width + ", Height:" + this.height;
	}
}
