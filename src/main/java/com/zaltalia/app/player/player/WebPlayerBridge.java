/*
 * JavaScript bridge through which a WebView page sends playback commands. Each method posts its
 * work to a Handler bound to the constructing thread's looper, so it runs there rather than on the
 * WebView's script thread. serviceMode decides whether context is cast to VideoService or to
 * MediaPlayerActivity. play stores the chosen item in Prefs, the same keys VideoService reads,
 * makes sure it has a database row and opens it; the other two methods act only in activity mode.
 */
package com.zaltalia.app.player.player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zaltalia.app.player.PlaytimeDbHelper;
import com.zaltalia.app.player.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPlayerBridge {

	private boolean serviceMode;

	private final Handler handler = new Handler();

	private Context context = null;

	public WebPlayerBridge(Context c, boolean serviceMode) {
		super();
		context = c;
		this.serviceMode = serviceMode;
	}

	@JavascriptInterface
	public void play(String playInfo, boolean autoplay) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.log("url:", "playinfo:  " + playInfo + "/"
							+ autoplay);
					// All keys are read before anything is stored, so bad JSON or a missing key
					// stores nothing and only prints the exception.
					JSONObject json = new JSONObject(playInfo);
					String contentsIdx = json.getString("ContentsID");
					int playnum = json.getInt("PlayNum");
					String fileIdx = json.getString("FileID");
					String title = json.getString("FileTitle");
					String url = json.getString("Url");
					Log.d("cvrt test2:", "title:  " + title + "fileIdx:"
							+ fileIdx);

					Prefs.putString("PREFERENCE_MEDIA_URL",
							url);
					Prefs.putString(
							"PREFERENCE_MEDIA_FILENAME", fileIdx);
					Prefs.putString(
							"PREFERENCE_MEDIA_CONTENTSID", contentsIdx);
					Prefs.putInt("PREFERENCE_MEDIA_PLAYNUM",
							playnum);

					PlaytimeDbHelper db = new PlaytimeDbHelper(context);
					if (!db.containsFile(fileIdx)) {
						db.insertContents(title, fileIdx);
						Logger.log("url:", "make new db:  ");
					}

					if (serviceMode) {
						Logger.log("url", "서비스 다음재생 : " + fileIdx);
						((VideoService) context).openVideo(url);
					}

					else {

						Logger.log("cvrt", "플레이어 다음재생  : ");

						((MediaPlayerActivity) context).reloadMedia(url,
								autoplay, title);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@JavascriptInterface
	public void setFinishPlayer(String playInfo) {

		handler.post(new Runnable() {
			@Override
			public void run() {

				Logger.log("cvrt test:", "playinfo:  " + playInfo + "/종료종료");
				if (!serviceMode) {

					// An empty string stores null as the go-to URL before the activity finishes.
					if (playInfo.equals("")) {
						Prefs.putString(
								"PREFERENCE_MEDIA_GOTOURL", null);
					} else {
						Prefs.putString(
								"PREFERENCE_MEDIA_GOTOURL", playInfo);

					}

					((MediaPlayerActivity) context).finish();
				}
			}
		});
	}

	@JavascriptInterface
	public void closeWebviewList() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Logger.log("cvrt test:", "playinfo:  /웹뷰리스트종료종료");
				if (!serviceMode)
					((MediaPlayerActivity) context).hideSidePanel();

			}
		});
	}
}
