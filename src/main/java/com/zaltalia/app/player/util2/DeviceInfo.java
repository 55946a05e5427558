package com.zaltalia.app.player.util2;

import android.content.res.Resources;

public class DeviceInfo {
	// Size of the whole display in pixels, as the system reports it.
	public static int getWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
