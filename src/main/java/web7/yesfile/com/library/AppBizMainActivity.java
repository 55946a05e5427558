/*
 * Entry screen that starts the bundled kit, then either shows a blocking network error dialog or
 * reads an optional redirect address from its starting intent. It hands that address to the
 * launcher, which opens the web view and finishes this screen.
 */
package web7.yesfile.com.library;

import thirdparty.sdk.kit.core.KitManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sdk.kit.StartupKit;

/**
 * Developer manifest activity register 해야 되는 스크린
 */

public class AppBizMainActivity extends Activity {
	private String redirectUrl;
	
	@Override
	public AssetManager getAssets() {
		return getResources().getAssets();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		KitManager.start(this, new StartupKit());
		
		if (!isNetworkAvailable(this)) {
			showNetworkErrorDialog(this);
		} else {
			// A no-display theme has no visible window; openWebview finishes this activity within
			// onCreate, as such activities need.
			setTheme(android.R.style.Theme_NoDisplay);
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
			    redirectUrl = extras.getString("KEY_REDIRECT_URL");
			}else {
				redirectUrl = null;
			}
			
			// Creates the launcher only once, so a running process keeps its earlier default
			// address and identifier.
			if(!AppBizLauncher.isInitialized())
				AppBizLauncher.init(AppBizMainActivity.this);
			
			AppBizLauncher.getInstance(AppBizMainActivity.this).openWebview(AppBizMainActivity.this, redirectUrl);
		}
	}
	
	/**
	 * 네트워크의 연결 여부 판단
	 */
	public boolean isNetworkAvailable(Context context) {

		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();

		// A network that is still connecting also counts as available.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	public void showNetworkErrorDialog(final Activity activity) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

		alertDialog.setMessage("네트워크에 연결되어 있지 않습니다.\n연결 후 다시 시도해 주세요.");
		// With cancel turned off, the confirm button is the only way out, and it closes this
		// screen.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		alertDialog.show();
	}
}
