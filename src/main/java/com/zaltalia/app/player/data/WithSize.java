/*
 * Adds width and height fields kept apart from Point's own x and y.
 */
package com.zaltalia.app.player.data;

import android.graphics.Point;

public class WithSize extends Point {
	public int width = 0;
	public int height = 0;
}
