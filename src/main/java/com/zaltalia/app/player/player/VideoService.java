/*
 * Shows a floating, non-focusable video window over other apps and plays the media URL stored in
 * Prefs, resuming from the pause time that PlaytimeDbHelper holds for the current file. onCreate
 * builds the window, wires the buttons and a touch listener that drags, pinch-resizes and toggles
 * the controls, and registers the headset receiver and audio focus. A double tap or the back
 * button saves the position, reopens MediaPlayerActivity and stops the service. When a video ends,
 * a hidden WebView asks its page for the next item; the page replies through WebPlayerBridge.play,
 * which writes Prefs and calls openVideo. mParams, playing, clickCount and fileInfo are state
 * shared across these callbacks.
 */
package com.zaltalia.app.player.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.zaltalia.app.player.AppResources;
import com.zaltalia.app.player.PlaytimeDbHelper;
import com.zaltalia.app.player.receiver.HeadsetReceiver;
import com.zaltalia.app.player.util.Logger;

import java.util.HashMap;

public class VideoService extends Service {

	Context context;
	private View mView;
	VideoView videoView;
	Button backButton;
	Button playButton;
	Button fullScreenButton;
	private WebView invisibleWebView;
	private ProgressBar loadingBar;
	int screenWidth;
	int screenHeight;
	DisplayMetrics displayMetrics;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	/**
	 * Set only by startPlayback and pausePlayback; the control-area click toggles on this flag,
	 * not on videoView.isPlaying().
	 */
	private boolean playing = false;
	/**
	 * Becomes true once the finger travels more than 10 px from ACTION_DOWN; ACTION_UP treats the
	 * gesture as a tap only while it is false.
	 */
	private boolean moved = false;
	/**
	 * Window width after the last move or pinch; 0 means never resized, and onPrepared then falls
	 * back to two thirds of screenWidth.
	 */
	int savedWidth = 0;
	/**
	 * Position in ms that onPrepared seeks to; read from the database in onCreate and reset to 0
	 * by openVideo.
	 */
	private int pauseTime = 0;
	private PlaytimeDbHelper playlistDb;
	private LinearLayout coverLayout;
	private LinearLayout controlLayout;
	private AudioManager audioManager;
	/**
	 * Number of pending 3-second hide timers; a timer hides the controls only if it is the last
	 * one outstanding, so each new click or showControls restarts the countdown.
	 */
	private int clickCount = 0;
	AudioFocusService audioFocusListener;
	/**
	 * Time of the last single tap; an ACTION_UP within 300 ms of it counts as a double tap.
	 */
	private long lastTapTime = 0;
	public static String mediaUrl;
	private HeadsetReceiver headsetReceiver;
	/**
	 * Static, so every instance shares it, and each onCreate adds the screen on/off actions to the
	 * same filter.
	 */
	private static IntentFilter headsetFilter = new IntentFilter(
			AudioManager.ACTION_HEADSET_PLUG);
	private float oldDistance = 1f;
	private float newDistance = 1f;
	boolean zooming = false;
	boolean dragging = false;
	/**
	 * Raw screen coordinates and window position at ACTION_DOWN; drags are computed from these,
	 * not step by step.
	 */
	private float touchStartX;
	private float touchStartY;
	private int startParamX;
	private int startParamY;

	/**
	 * Database row for the current file; the keys file_name, pause_time and contents_name are read
	 * from it.
	 */
	HashMap<String, String> fileInfo;


	private float offsetX;
	private float offsetY;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started use is supported; binding throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the view is added straight to WindowManager below.
		mView = inflater.inflate(AppResources.LayoutRes.service_video, null);
		context = this;

		Toast.makeText(this, "화면을 두번 터치하면\n이전화면으로 돌아갑니다.",
				Toast.LENGTH_SHORT).show();
		Prefs.getInstance(context);

		
		  playlistDb = new PlaytimeDbHelper(
		  getApplicationContext());
		  
		  fileInfo=playlistDb.getContents(Prefs.getString("PREFERENCE_MEDIA_FILENAME"));
		  Logger.log("url","multitask open: "+fileInfo.get("file_name")+"/ "+Integer.parseInt(fileInfo.get
		  ("pause_time")));

		mediaUrl = Prefs.getStringOrDefault(
				"PREFERENCE_MEDIA_URL", null);
		
		
		
		  // pause_time is parsed as milliseconds, the unit seekTo takes in onPrepared.
		  pauseTime = Integer.parseInt(fileInfo.get
		  ("pause_time"));

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioFocusListener = new AudioFocusService(context, 2);
		// Transient focus is requested here, again on each play click and on prepare, and
		// abandoned in onDestroy.
		audioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		// Adds screen on/off to the headset filter, so the receiver also gets those broadcasts.
		headsetFilter.addAction(Intent.ACTION_SCREEN_ON);
		headsetFilter.addAction(Intent.ACTION_SCREEN_OFF);

		headsetReceiver = new HeadsetReceiver(context, true);
		registerReceiver(headsetReceiver, headsetFilter);
		headsetReceiver.startListening();

		loadingBar = (ProgressBar) mView.findViewById(AppResources.IdRes
				.progressBar_mediaplayer_loadingbar);

		videoView = (VideoView) mView
				.findViewById(AppResources.IdRes.videoView);

		fullScreenButton = (Button) mView
				.findViewById(AppResources.IdRes.btnFullScreen);
		// Saves the position through stopVideoView and stops the service without opening the
		// player.
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopVideoView(v);
			}
		});
		playButton = (Button) mView.findViewById(AppResources.IdRes.btnStart);

		backButton = (Button) mView.findViewById(AppResources.IdRes.btnGoback);

		setTouchArea(backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the position 2000 ms earlier so resuming replays the last two seconds,
				// e.g. 65000 ms is stored as 63000; a position under 2000 ms stores a negative
				// value.
				playlistDb.updatePauseTime(fileInfo.get("file_name"), videoView.getCurrentPosition() -2000);
				Prefs.putBoolean(
						"PREFERENCE_MEDIA_MULTIMODE", true);

				Logger.log("url","multitask over: "+fileInfo.get("contents_name")+" "+videoView.getCurrentPosition());
				MediaPlayerActivity.startPlayer(getApplicationContext(),
						Prefs.getString(
								"PREFERENCE_MEDIA_URL"), fileInfo.get("contents_name"));

				// Stopping the service runs onDestroy, which removes the floating window.
				stopService(new Intent(getApplicationContext(),
						VideoService.class));
			}
		});

		controlLayout = (LinearLayout) mView
				.findViewById(AppResources.IdRes.btnStartClick);
		controlLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (playing)
					pausePlayback();
				else{
					audioManager.requestAudioFocus(audioFocusListener,
							AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					startPlayback();
				}
					
				// Example: clicks at 0 s and 2 s raise the count to 2; at 3 s the first timer sees
				// 2 and decrements; at 5 s the second sees 1, hides and decrements to 0.
				clickCount++;
				(new Handler()).postDelayed(new Runnable() {
					public void run() {
						if (clickCount == 1)
							hideControls();

						clickCount--;
					}
				}, 3000L);
			}
		});

		mView.setOnTouchListener(touchListener);

		displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		// screenWidth always holds the portrait width and screenHeight the portrait height,
		// whatever the current orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
		} else {

			screenHeight = displayMetrics.widthPixels;
			screenWidth = displayMetrics.heightPixels;
		}

		// Initial window is two thirds of screenWidth wide and one third tall, e.g. 1080 gives 720
		// × 360; TYPE_PHONE places it above other apps and FLAG_NOT_FOCUSABLE leaves key input to
		// the app below.
		mParams = new WindowManager.LayoutParams((screenWidth * 2) / 3,
				screenWidth / 3, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		mWindowManager.addView(mView, mParams);

		videoView.requestFocus();

		videoView.setVideoURI(Uri.parse(mediaUrl));
		hideControls();

		// coverLayout must be found before showLoading, which uses it.
		coverLayout = (LinearLayout) mView
				.findViewById(AppResources.IdRes.VideoCover);
		showLoading(true);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.log("url",
						"current_time " + pauseTime);

				audioManager.requestAudioFocus(audioFocusListener,
						AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				videoView.seekTo(pauseTime);

				// The window is rebuilt with WRAP_CONTENT height, keeping its current x and y and
				// the resized width if any, so a new playlist item does not jump or shrink the
				// window.
				int x = mParams.x, y = mParams.y;
				if (savedWidth != 0) {
					mParams = new WindowManager.LayoutParams(savedWidth,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_PHONE,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
				} else {
					mParams = new WindowManager.LayoutParams(
							(screenWidth * 2) / 3,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_PHONE,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
				}
				mParams.x = x;
				mParams.y = y;
				mWindowManager.updateViewLayout(mView, mParams);

				startPlayback();
				showControls();
				showLoading(false);
			}
		});

		// The hidden page holds the playlist; JavaScript is enabled and the bridge registered
		// under the name the page calls, in service mode so its play() reaches openVideo.
		invisibleWebView = (WebView) mView
				.findViewById(AppResources.IdRes.InvisibleWebview);

		invisibleWebView.setVisibility(View.GONE);
		invisibleWebView
				.loadUrl("https://m.videosite.example/asp_app/video_player/player.php?mode=play_list&bbs_idx="
						+ Prefs.getString("PREFERENCE_MEDIA_CONTENTSID") + "&file_idx=" + fileInfo.get("file_name"));
		invisibleWebView.getSettings().setJavaScriptEnabled(true);

		invisibleWebView.addJavascriptInterface(new WebPlayerBridge(context,
				true), "bankplayer");

		// At the end, playback pauses and rewinds, then the page is asked for item PLAYNUM + 1;
		// its answer arrives through WebPlayerBridge.play.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				pausePlayback();
				videoView.seekTo(0);
				int nextPlayNum = Prefs.getIntOrDefault(
						"PREFERENCE_MEDIA_PLAYNUM", 0) + 1;
				Logger.log("url", "play 끝 요청번호: " + nextPlayNum);
				// ask the web page for the next item in the play list
				invisibleWebView.loadUrl("javascript:nextPlayInfo('"
						+ nextPlayNum + "')");
				// The finished file keeps a resume point one minute before its end, e.g. a 600000
				// ms video stores 540000.
				playlistDb.updatePauseTime(fileInfo.get("file_name"), videoView.getDuration()-60000);
			}
		});
	}

	/**
	 * The progress bar only turns invisible while the cover is removed from layout.
	 */
	public void showLoading(boolean shown) {

		loadingBar.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		coverLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called by WebPlayerBridge.play after it stores the new item; pauseTime is zeroed so
	 * onPrepared starts the new item from the beginning, and fileInfo is reloaded for the file
	 * name just stored.
	 */
	public void openVideo(String path) {
		Logger.log("url", "시작!!! : ");
		pauseTime = 0;
		
		fileInfo = playlistDb.getContents(Prefs
				  .getString("PREFERENCE_MEDIA_FILENAME"));
		Logger.log("url:","open db:  "+Prefs
				  .getString("PREFERENCE_MEDIA_FILENAME"));
		videoView.requestFocus();

		videoView.setVideoURI(Uri.parse(path));
	}

	/**
	 * Stores position minus 2000 ms unless within the last minute, where duration minus 60000 is
	 * stored instead, e.g. duration 600000 and position 580000 stores 540000; then stops the
	 * service.
	 */
	public void stopVideoView(View v) {
		Prefs.putInt("PREFERENCE_MEDIA_PAUSE_TIME",
				videoView.getCurrentPosition() - 2000);

		if (videoView.getCurrentPosition() < videoView.getDuration() - 60000)
			playlistDb.updatePauseTime(fileInfo.get("file_name"),  Prefs
					  .getInt("PREFERENCE_MEDIA_PAUSE_TIME"));
		else
			playlistDb.updatePauseTime(fileInfo.get("file_name"), videoView.getDuration()-60000);

		stopService(new Intent(this, VideoService.class));
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	/**
	 * pausePlayback and startPlayback keep the playing flag and the button image in step with the
	 * video.
	 */
	public void pausePlayback() {
		videoView.pause();
		playing = false;
		playButton
				.setBackgroundResource(AppResources.DrawableRes.mediaplayer_ui_button_play_press);
	}

	public void startPlayback() {
		videoView.start();
		playing = true;
		playButton
				.setBackgroundResource(AppResources.DrawableRes.mediaplayer_ui_button_pause_press);
	}

	@Override
	public void onDestroy() {
		// Receiver, audio focus and window are released here; mView is nulled so a repeated call
		// skips removeView.
		if (headsetReceiver != null) {
			headsetReceiver.stopListening();
			unregisterReceiver(headsetReceiver);
		}
		audioManager.abandonAudioFocus(audioFocusListener);
		
		super.onDestroy();
		if(mView!=null){
			mWindowManager.removeView(mView);
			invisibleWebView.destroy();
			mView=null;
		}
	}

	/**
	 * Handles drag, pinch-resize, single tap and double tap on the window; it returns true for
	 * every event so it receives the whole gesture.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				moved = false;
				dragging = true;
				touchStartX = event.getRawX();
				touchStartY = event.getRawY();
				startParamX = mParams.x;
				startParamY = mParams.y;
				
			
			Logger.log("url", " now:"+videoView.getCurrentPosition()+" url"+Prefs.getString("PREFERENCE_MEDIA_URL"));
				break;

			// A second finger switches from dragging to zooming; both distances start equal so
			// resizing begins only after the spacing changes.
			case MotionEvent.ACTION_POINTER_DOWN:

				zooming = true;
				dragging = false;
				newDistance = getFingerSpacing(event);
				oldDistance = getFingerSpacing(event);

				Logger.log("zoom", "newDist=" + newDistance);
				Logger.log("zoom", "oldDist=" + oldDistance);
				Logger.log("zoom", "mode=ZOOM");

				break;

			case MotionEvent.ACTION_MOVE:
				Logger.log("action", "무브");
				int distX = (int) (event.getRawX() - touchStartX);
				int distY = (int) (event.getRawY() - touchStartY);
				// Movements of 10 px or less still count as a tap.
				if (Math.abs(distX) > 10 || Math.abs(distY) > 10)
					moved = true;
				if (dragging) {
					// Under 5 px on both axes the window stays put and the layout update is
					// skipped.
					if (distX > -5 && distX < 5 && distY > -5 && distY < 5) {
						moved = false;
						break;
					}
					mParams.y = startParamY + distY;
					mParams.x = startParamX + distX;

				} else if (zooming) {

					hideControls();
					newDistance = getFingerSpacing(event);
					// Width stays between two thirds of screenWidth and screenWidth; a change of
					// more than 20 px in finger spacing is needed per step.
					int MAX_SIZE = screenWidth;
					int MIN_SIZE = screenWidth / 3 * 2;
					int deltaDistance = 20;
					// calculate scale

					if (newDistance - oldDistance > deltaDistance
							&& mParams.width < MAX_SIZE) {
						// Scale is the spacing change over the window diagonal; e.g. 720 × 360 has
						// diagonal about 805, so a 60 px spread gives 0.0745 and width about 773.
						float scale = (float) Math.sqrt((newDistance - oldDistance)
								* (newDistance - oldDistance)
								/ (mParams.height * mParams.height + mParams.width
										* mParams.width));
						offsetY = offsetY - mParams.height * scale / 2;
						offsetX = offsetX - mParams.width * scale / 2;
						mParams.width = (int) ((1 + scale) * mParams.width);
						// oldDistance moves only after a resize, so small changes add up until
						// they pass 20 px.
						oldDistance = newDistance;
					} else if (oldDistance - newDistance > deltaDistance
							&& mParams.width > MIN_SIZE) {

						// Same magnitude as the growing branch but negative, so the width shrinks
						// by that fraction.
						float scale = 0 - (float) Math.sqrt((newDistance - oldDistance)
								* (newDistance - oldDistance)
								/ (mParams.height * mParams.height + mParams.width
										* mParams.width));

						offsetY = offsetY - mParams.height * scale / 2;
						offsetX = offsetX - mParams.width * scale / 2;

						Logger.log("zoom", "scale=" + scale);
						Logger.log("zoom", "x=" + offsetX + "y=" + offsetY);
						mParams.width = (int) ((1 + scale) * mParams.width);
						oldDistance = newDistance;
					}

				}
				// The growth check runs before resizing, so a step can pass screenWidth; this
				// clamps it.
				if (mParams.width > screenWidth) {
					mParams.width = screenWidth;
				}

				Logger.log("zoom", "mParams.mHeight=" + mParams.height
						+ "mParams.mWidth=" + mParams.width + " "
						+ screenWidth);
				mWindowManager.updateViewLayout(v, mParams);

				// Makes the video surface follow the new window size.
				videoView.getHolder().setSizeFromLayout();

				savedWidth = mParams.width;
				break;

			// Lifting one finger ends zoom and drag; the remaining finger moves nothing until the
			// next ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				Logger.log("zoom", "mode=FALSE");
				zooming = false;
				moved = false;
				dragging = false;
				break;

			case MotionEvent.ACTION_UP:

				if (!moved && !zooming) {

					// a second tap within 300 ms returns to the full player
					if (System.currentTimeMillis() > lastTapTime + 300) {
						Logger.log("action", "up=" + lastTapTime);
						lastTapTime = System.currentTimeMillis();
						if (fullScreenButton.getVisibility() == View.VISIBLE) {
							hideControls();
							Logger.log("action", "setControllerInvisible");
						} else {
							showControls();
							Logger.log("action", "setControllerVisible");

						}

					} else if (System.currentTimeMillis() <= lastTapTime + 300) {
						Logger.log("action", "더블탭");
						playlistDb.updatePauseTime(fileInfo.get("file_name"), videoView.getCurrentPosition() - 2000);
						Prefs.putBoolean(
								"PREFERENCE_MEDIA_MULTIMODE", true);
						Logger.log("url","multitask over: "+
								  fileInfo.get("contents_name")+" "+
										  videoView.getCurrentPosition());

						MediaPlayerActivity.startPlayer(getApplicationContext(),
								Prefs.getString(
										"PREFERENCE_MEDIA_URL"), fileInfo.get("contents_name"));

						stopService(new Intent(getApplicationContext(),
								VideoService.class));
					}
				} else {
					moved = false;
				}
				break;
			}
			return true;
		}
	};

	/**
	 * Posted to the parent so it runs after layout, when the hit rectangle is valid; the rectangle
	 * is shifted to start at x = 0 with the parent's width, and touches inside it go to the
	 * button.
	 */
	private void setTouchArea(final View view) {
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			public void run() {
				final Rect bounds = new Rect();

				parent.getHitRect(bounds);
				bounds.right -= bounds.left;
				bounds.left = 0;
				Logger.log("touchArea", view.getId() + " "
						+ bounds.toString() + " " + view.getWidth() + "/"
						+ view.getHeight());
				parent.setTouchDelegate(new TouchDelegate(bounds, view));

			}
		});
	}

	/**
	 * Distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; only called while two
	 * pointers are down.
	 */
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void hideControls() {
		controlLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		fullScreenButton.setVisibility(View.GONE);
	}

	private void showControls() {
		controlLayout.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		fullScreenButton.setVisibility(View.VISIBLE);
		// Starts its own hide timer on the same counter used by control clicks.
		clickCount++;
		(new Handler()).postDelayed(new Runnable() {
			public void run() {
				if (clickCount == 1)
					hideControls();

				clickCount--;
			}
		}, 3000L);
	}

}
