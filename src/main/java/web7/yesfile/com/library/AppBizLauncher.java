/*
 * Keeps one process-wide launcher that reads a default address from the app's manifest metadata
 * and works out a device identifier, then opens the web view screen with either a given address or
 * that default and closes the calling screen. The constructor fills both static fields, so init or
 * getInstance has to run before openWebview can use the default. The device identifier comes from
 * the phone's device id, and falls back to the Wi-Fi hardware address when that is empty.
 */
package web7.yesfile.com.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltalia.app.player.util.Logger;

import web7.yesfile.com.browser.WebviewActivity;

public class AppBizLauncher {
	private static String deviceId;
	private static String defaultUrl;
	
	/**
	 * Each construction rewrites both static fields, so the newest instance decides the default
	 * address and identifier.
	 */
	private static AppBizLauncher instance; 
	
	private AppBizLauncher(Context context) {
		
		try {
			Logger.log("url", "초기");
			// Metadata without the key leaves the default null rather than taking the fallback;
			// only a thrown exception, such as absent metadata, reaches the catch.
			defaultUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("appbiz_default_url");
		} catch (Exception e) {
			defaultUrl = "about:link";
			e.printStackTrace();
		} 
		deviceId = resolveDeviceId(context);
	}

	public static void init(Context context) {
		// Always builds a new instance, unlike getInstance, which builds one only when none
		// exists.
		instance = new AppBizLauncher(context);
	}

	public static boolean isInitialized() {
		return (instance != null);
	}

	public static AppBizLauncher getInstance(Context context) {
		if (instance == null) {
			instance = new AppBizLauncher(context);
		}
		return instance;
	}
	
	/**
	 * A null or empty redirect address loads the stored default, and both branches finish the
	 * calling activity right after starting the web view.
	 */
	public void openWebview(Activity activity, String redirectUrl) {
        if (!TextUtils.isEmpty(redirectUrl)) {
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("load_url", redirectUrl);
            activity.startActivity(intent);
            activity.finish();
        }else {
        	Intent intent = new Intent(activity, WebviewActivity.class);
            intent.putExtra("load_url", defaultUrl);
            activity.startActivity(intent);
            activity.finish();
        }
	}
	
	private String resolveDeviceId(Context context) {
		String deviceId = getTelephonyDeviceId(context);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getWifiMacAddress(context);
		}

		return deviceId;
	}

	/**
	 * Returns an empty string instead of null, so the isEmpty check in resolveDeviceId switches to
	 * the Wi-Fi address.
	 */
	private String getTelephonyDeviceId(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = telManager.getDeviceId();
		} catch (SecurityException e) {
			// Without phone-state access the id stays empty, and the Wi-Fi address stands in.
		}
		if (TextUtils.isEmpty(deviceId))
			deviceId = "";

		return deviceId;
	}
	
	private String getWifiMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info.getMacAddress();
	}
}
