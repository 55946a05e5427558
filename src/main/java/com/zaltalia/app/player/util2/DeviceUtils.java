/*
 * Tells whether the device is a tablet from a boolean resource, reading it once per process.
 */
package com.zaltalia.app.player.util2;

import android.content.Context;

import com.zaltalia.app.player.AppResources;

public class DeviceUtils {
	private static Boolean tabletCache = null;
	
	public static boolean isTablet(Context context) {
		// Later calls return the cached value and ignore the context passed.
		if (DeviceUtils.tabletCache == null) {
			DeviceUtils.tabletCache = Boolean.valueOf(context.getResources().getBoolean(AppResources.Bools.isTablet));
		}
		
		return DeviceUtils.tabletCache;
	}
}
