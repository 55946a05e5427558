/*
 * Draws an on-screen video controller over the player and turns taps, buttons and drags into
 * playback, brightness, volume and lock actions. The constructors inflate the control layout and
 * bind every view, after which button clicks and touches are forwarded to the click and touch
 * callbacks by view id. Taps on the video area itself toggle the top/bottom bars, while scrolls
 * are classified as brightness (left half), volume (right half) or seek (horizontal). Visibility
 * changes are usually deferred through messages on a shared handler, so a later request for the
 * same view replaces an earlier pending one. A single locked flag is checked by almost every entry
 * point, and seeking only works once a VideoControl has been supplied.
 */
package com.zaltalia.app.player.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltalia.app.player.AppResources;
import com.zaltalia.app.player.customui.ProgressCenter;
import com.zaltalia.app.player.util.Logger;
import com.zaltalia.app.player.util2.DeviceUtils;
import com.zaltalia.app.player.util2.TimeFormatter;

import java.text.SimpleDateFormat;

/**
 * Implements the PlayerControls contract (duration, position, click and touch callbacks) on top of
 * MediaController, but replaces its stock UI with the inflated layout.
 */
public class MediaPlayerController extends MediaController implements PlayerControls {
	/*Control Button */
	public static final int startPauseButtonId = AppResources.IdRes.button_mediaplayercontroller_start_pause2;
	/**
	 * These ids are compared against v.getId() in the listeners and handed to the callbacks as the
	 * id argument, so a callback tells controls apart by matching these constants.
	 */
	public static final int prevButtonId = AppResources.IdRes.button_mediaplayercontroller_past2;
	public static final int fastButtonId = AppResources.IdRes.button_mediaplayercontroller_fast2;
	public static final int popupButtonId = AppResources.IdRes.button_popupPlayer;

	public static final int scaleButtonId = AppResources.IdRes.button_mediaplayercontroller_scale;
	public static final int appButtonId = AppResources.IdRes.button_app;
	public static final int lockButtonId = AppResources.IdRes.button_mediaplayercontroller_lock;
	public static final int fileListButtonId = AppResources.IdRes.button_mediaplayercontroller_filelist;
	public static final int settingButtonId = AppResources.IdRes.button_mediaplayercontroller_setting;
	/* Layout */
	public static final int centerLayoutId = AppResources.IdRes.relativeLayout_mediaplayercontroller_center;
	/**
	 * The handler treats a message for this id specially: hiding it also hides the system bars and
	 * plays the fade animation.
	 */
	public static final int topBottomLayoutId = AppResources.IdRes.relativeLayout_mediaplayercontroller_topbottom;
	/*Control TextView */
	public static final int fileNameTextId = AppResources.IdRes.textview_mediaplayercontroller_filename;
	public static final int positionTextId = AppResources.IdRes.textview_mediaplayercontroller_time_position;
	public static final int durationTextId = AppResources.IdRes.textview_mediaplayercontroller_time_duration;
	/*Control Seekbar */
	public static final int seekBarId = AppResources.IdRes.seekbar_mediaplayercontroller_time_position;
 
	/* Widget */
	public static final int centerPlayLayoutId = AppResources.IdRes.relativeLayout_mediaplayercontroller_center_play;

	public static int STATE_NONE = 0, STATE_ACTIVE = 1;
	/**
	 * Base value on the 0–255 backlight scale that setBrightness steps from; stays -1 if the
	 * system setting cannot be read, in which case the first step up yields 0.
	 */
	private int savedBrightness = -1;
	/**
	 * savedBrightness scaled to 0–100 for the indicator, for example 128 * 100 / 255 = 50 with
	 * integer division.
	 */
	private int brightnessPercent = 100;
	/**
	 * At most one of these three flags is set by onScroll at a time; ACTION_UP clears the
	 * brightness and volume flags and onFling clears all three.
	 */
	private boolean brightnessGesture;
	private boolean volumeGesture;
	private boolean seekGesture;
	private TextView fileNameText, positionText, durationText;
	private Button popupButton;
	private Button appButton;

	private MediaPlayerButton lockButton, fileListButton, settingButton, prevButton, fastButton, startPauseButton,
			scaleButton;

	private LinearLayout leftTitleLayout;
	private LinearLayout centerLinearLayout;
	private RelativeLayout rootView;
	private Context context;
	private GestureDetector gestureDetector;
	/**
	 * While locked is true, nearly every input path only shows the lock notice; autoRotateEnabled
	 * mirrors the system auto-rotate setting read when the views are bound.
	 */
	private boolean locked, autoRotateEnabled;
	private RelativeLayout lockContainer;
	private RelativeLayout topBottomLayout;
	private RelativeLayout centerLayout, topLayout, bottomLayout, bottomBottomLayout;
	private RelativeLayout centerPlayLayout;
	private ProgressCenter brightnessIndicator;
	private ProgressCenter volumeIndicator;
	private int screenHeight;
	/**
	 * Playback position captured in onDown; setSeeking adds its whole-second offset (times 1000)
	 * to this value.
	 */
	private int startPosition;
	/**
	 * Horizontal distance already covered when a scroll is first recognised as a seek, subtracted
	 * so the seek starts from zero; onDown resets it to 0.
	 */
	private int seekStartOffset;
	/**
	 * Last whole-second offset passed to setSeeking, so scroll events that map to the same second
	 * do not seek again.
	 */
	private int lastSeekOffset;
	private ImageView centerIcon, lockIcon, lockIconImage;
	private TextView centerText, centerSubText;
	private SeekBar seekBar;
	/**
	 * True while the finger is down or moving on the seek bar, so setPosition and
	 * setPositionSeekBar do not pull the thumb away from the user's drag.
	 */
	private boolean seekTouching;
	/**
	 * showAnimation is the one played when the bars are being hidden and hideAnimation when they
	 * are being shown; both are forced to 650 ms in bindViews.
	 */
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * On tablets setStatusMargin applies the same top and bottom insets whatever the orientation.
	 */
	private boolean tablet;
	/**
	 * Only set when the context is an Activity; hideSystemUI and showSystemUI call it directly.
	 */
	private View decorView;
	private RelativeLayout playButtonLayout;
	
	// 음량관련 
	
	int maxVolume;
	/**
	 * currentVolume is on the music stream's own scale, and scaledVolume is three times it so drag
	 * gestures need three steps per level; for example volume 5 gives 15, one step up gives 16,
	 * and 16 / 3 is still 5.
	 */
	int currentVolume;
	int scaledVolume;
	
	AudioManager audioManager;

	/**
	 * Both constructors inflate at once, so every view field is bound before any other method
	 * runs.
	 */
	public MediaPlayerController(Context context) {
		super(context);
		this.context = context;
		inflateLayout();
	}

	public MediaPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) inflater.inflate(AppResources.LayoutRes.control_mediaplayer_mediaplayercontroller,
				null);
		// Inflating with a null parent drops the root's XML layout params, so explicit
		// MATCH_PARENT params are supplied; bindViews must come after addView because findViewById
		// searches the added children.
		addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		bindViews();
	}

	/**
	 * Posting to the parent defers the work until after layout, when getHitRect returns real
	 * bounds.
	 */
	private void setButtonTouchArea(final View button) {
		final View parent = (View) button.getParent();
		parent.post(new Runnable() {
			public void run() {
				final Rect bounds = new Rect();
				parent.getHitRect(bounds);
				// Shifts the hit rectangle to start at x = 0 while keeping its width, for example
				// left 40 and right 240 become 0 and 200; a parent holds only one TouchDelegate,
				// so the last button set on a shared parent wins.
				bounds.right -= bounds.left;
				bounds.left = 0;
				parent.setTouchDelegate(new TouchDelegate(bounds, button));
			};
		});
	}

	/**
	 * The order matters: volumeIndicator must be found before initVolumeControl reads it, and the
	 * first setControllerVisibility call only posts a delayed message, which is why the animations
	 * can still be loaded afterwards.
	 */
	@SuppressLint("NewApi")
	private void bindViews() {
		lockContainer = (RelativeLayout) findViewById(AppResources.IdRes.lock_view_container);
		lockIconImage = (ImageView) findViewById(AppResources.IdRes.lock_view_img);
		lockIcon = (ImageView) findViewById(AppResources.IdRes.lock_view);
		fileListButton = (MediaPlayerButton) findViewById(fileListButtonId);
		settingButton = (MediaPlayerButton) findViewById(settingButtonId);
		prevButton = (MediaPlayerButton) findViewById(prevButtonId);
		fastButton = (MediaPlayerButton) findViewById(fastButtonId);
		startPauseButton = (MediaPlayerButton) findViewById(startPauseButtonId);
		popupButton = (Button) findViewById(popupButtonId);
		lockButton = (MediaPlayerButton) findViewById(lockButtonId);
		scaleButton = (MediaPlayerButton) findViewById(scaleButtonId);
		appButton = (Button) findViewById(appButtonId);
		fileNameText = (TextView) findViewById(fileNameTextId);
		durationText = (TextView) findViewById(durationTextId);
		positionText = (TextView) findViewById(positionTextId);
		seekBar = (SeekBar) findViewById(seekBarId);

		centerIcon = (ImageView) findViewById(AppResources.IdRes.imageView_mediaplayercontroller_center_icon);
		centerText = (TextView) findViewById(AppResources.IdRes.textView_mediaplayercontroller_center_textview);
		centerSubText = (TextView) findViewById(AppResources.IdRes.textView_mediaplayercontroller_center_textview2);
		// The shadow keeps white center text readable over bright video frames.
		centerText.setShadowLayer(1, 2, 2, Color.BLACK);
		centerSubText.setShadowLayer(1, 2, 2, Color.BLACK);
		centerLayout = (RelativeLayout) findViewById(centerLayoutId);
		bottomLayout = (RelativeLayout) findViewById(AppResources.IdRes.relativeLayout_mediaplayercontroller_bottom);
		bottomBottomLayout = (RelativeLayout) findViewById(AppResources.IdRes.relativeLayout_mediaplayercontroller_bottom_bottom);

		centerPlayLayout = (RelativeLayout) findViewById(centerPlayLayoutId);

		topLayout = (RelativeLayout) findViewById(AppResources.IdRes.relativeLayout_mediaplayercontroller_top);
		topBottomLayout = (RelativeLayout) findViewById(topBottomLayoutId);
		// The bars start visible and are auto-hidden by the 6000 ms request at the end of this
		// method.
		topBottomLayout.setVisibility(View.VISIBLE);
		playButtonLayout = (RelativeLayout) findViewById(AppResources.IdRes.layout_playbtn);

		brightnessIndicator = (ProgressCenter) findViewById(AppResources.IdRes.customProgress1);
		volumeIndicator = (ProgressCenter) findViewById(AppResources.IdRes.customProgress2);
		brightnessIndicator.setVisibility(View.INVISIBLE);
		volumeIndicator.setCustomVisibility(View.INVISIBLE);
		
		initVolumeControl();
		
		// Dragging the volume indicator writes the value straight to the music stream; flag 0
		// keeps the system volume panel from appearing.
		volumeIndicator.setOnChangeListener(new ProgressCenter.OnChangeListener() {

			@Override
			public void onValueChanged(int id, int current) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				Logger.log("RETURN", "REQ: "+current);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
				
			}
		});

		
		centerLayout.setVisibility(View.GONE);

		fileNameText.setSelected(true);
		centerLinearLayout = (LinearLayout) findViewById(AppResources.IdRes.center_layout);
		leftTitleLayout = (LinearLayout) findViewById(AppResources.IdRes.linearLayout_mediaplayercontroller_lefttitle);

		// All controls share one click listener, which handles lock clicks itself and otherwise
		// passes the view and its id to clickCallback.
		fileListButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		fastButton.setOnClickListener(clickListener);
		startPauseButton.setOnClickListener(clickListener);
		popupButton.setOnClickListener(clickListener);
		seekBar.setOnClickListener(clickListener);
		lockButton.setOnClickListener(clickListener);
		scaleButton.setOnClickListener(clickListener);
		appButton.setOnClickListener(clickListener);
		leftTitleLayout.setOnClickListener(clickListener);
		lockContainer.setOnClickListener(clickListener);
		lockIcon.setOnClickListener(clickListener);

		fileListButton.setOnTouchListener(touchListener);
		settingButton.setOnTouchListener(touchListener);
		prevButton.setOnTouchListener(touchListener);
		fastButton.setOnTouchListener(touchListener);
		startPauseButton.setOnTouchListener(touchListener);
		seekBar.setOnTouchListener(touchListener);
		lockButton.setOnTouchListener(touchListener);
		leftTitleLayout.setOnTouchListener(touchListener);
		// The touch listener returns true for these two bars, so taps on their background are
		// consumed and do not reach onTouchEvent, where they would toggle the controls.
		findViewById(AppResources.IdRes.relativeLayout_mediaplayercontroller_bottom).setOnTouchListener(touchListener);
		findViewById(AppResources.IdRes.relativeLayout_mediaplayercontroller_top).setOnTouchListener(touchListener);
		// A value of 1 means auto-rotate is on; a missing setting reads as 0.
		try {
			int rotationEnabled = Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			if (rotationEnabled == 1) {
				autoRotateEnabled = true;
			} else {
				autoRotateEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		locked = false;
		gestureDetector = new GestureDetector(context, gestureListener);

		// Without a default this call throws when the setting is missing, leaving savedBrightness
		// at -1.
		try {
			// 현재 밝기 저장 (사용자의 설정값을 사용 합니다.)
			savedBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Schedules the first auto-hide 6 seconds after binding.
		setControllerVisibility(View.INVISIBLE, 6000);
		tablet = DeviceUtils.isTablet(context);
		Logger.log("DEBUG90", "타블렛 여부 : " + DeviceUtils.isTablet(context) + " isTablet :" + tablet);
		showAnimation = (AnimationUtils.loadAnimation(context, AppResources.AnimRes.to_alpha));
		hideAnimation = (AnimationUtils.loadAnimation(context, AppResources.AnimRes.from_alpha));
		// These overrides replace whatever durations the animation resources define.
		showAnimation.setDuration(650);
		hideAnimation.setDuration(650);
		// Other methods cast context to Activity and use decorView, so this controller needs an
		// Activity context.
		if (context instanceof Activity) {
			decorView = ((Activity) context).getWindow().getDecorView();
		}

	}

	/**
	 * Reads the music stream's maximum and current levels and sets the indicator range to 0..max;
	 * for example max 15 and current 7 give scaledVolume 21.
	 */
	public void initVolumeControl() {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeIndicator.setMax(maxVolume);
		scaledVolume = currentVolume * 3;
		volumeIndicator.setProgress(currentVolume);
	}

	/**
	 * Lets callers reach views inside the inflated layout by resource id.
	 */
	public View findChildView(int resId) {
		return findViewById(resId);
	}

	/**
	 * Both callbacks stay null until set; the listeners check for null before calling them.
	 */
	private PlayerControls.ClickCallback clickCallback;
	private PlayerControls.TouchCallback touchCallback;

	/**
	 * Until this is called, setSeeking and showPositionDelta do nothing and onDown records no
	 * startPosition.
	 */
	public void setPlayerViewInterface(VideoControl controller) {
		playerInterface = controller;
	}

	private VideoControl playerInterface;
	/**
	 * Every touch on a control restarts the 2.5 s auto-hide, because postVisibility cancels the
	 * pending message for the same view; when locked, the touch is answered with the lock notice
	 * and not consumed.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			setControllerVisibility(View.INVISIBLE, 2500);
			Logger.log("DEBUG90", "onTouch ");
			if (isLocked()) {
				showLockNotice();
				return false;
			}
			boolean result = false;

			if (touchCallback != null) {
				touchCallback.onTouch(v, event, v.getId());
			}

			// Only down and move events on the seek bar set the flag, so lifting the finger or
			// touching any other control clears it.
			if (v.getId() == seekBarId && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
				seekTouching = true;
			} else {
				seekTouching = false;
			}
			// Returns true only for the bar backgrounds, leaving button and seek bar events to
			// their normal handling.
			if (v.getId() == AppResources.IdRes.relativeLayout_mediaplayercontroller_bottom || v.getId() == AppResources.IdRes.relativeLayout_mediaplayercontroller_top) {
				result = true;
			}
			return result;
		}
	};
	/**
	 * The lock toggle runs before the locked check, so the click that locks shows the notice,
	 * while the click that unlocks also reaches clickCallback with the lock view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == AppResources.IdRes.lock_view || v.getId() == AppResources.IdRes.lock_view_container) {
				Logger.log("DEBUG90", "onClick1111");
				toggleLock();
			}

			setControllerVisibility(View.INVISIBLE, 2500);
			if (isLocked()) {
				showLockNotice();
			} else {
				if (clickCallback != null) {
					clickCallback.onClick(v, v.getId());
				}
			}
		}
	};

	public void setOnTouchListenerW(PlayerControls.TouchCallback touchCallback) {
		this.touchCallback = touchCallback;
	}

	@Override
	public void setOnClickListenerW(PlayerControls.ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}

	/**
	 * Updates only when the duration changes, so repeated calls with the same value skip
	 * formatting; the seek bar max is the duration itself.
	 */
	@Override
	public void setDuration(int duration) {
		if (seekBar.getMax() != duration) {
			String str = TimeFormatter.format(duration, false);
			durationText.setText("0"+str);
			seekBar.setMax(duration);
		}
	}

	/**
	 * Returns 0 until setDuration has been called with a nonzero value.
	 */
	@Override
	public int getDuration() {
		return seekBar.getMax();
	}

	/**
	 * Both text and bar are left alone while the user is dragging the seek bar.
	 */
	@Override
	public void setPosition(int time) {
		if (!seekTouching) {
			String str = TimeFormatter.format(time, false);
			positionText.setText("0"+str);
			seekBar.setProgress(time);
		}
	}

	public void setBufferingPosition(int percent) {
		// 기존 재생바의 퍼센트 100일때는 0으로 재설정함.
		if (percent == 100) {
			seekBar.setSecondaryProgress(0);
		}
		// 전체 시간이 0일때는 그대로 둠.
		else if (seekBar.getMax() != 0) {
			// Converts a buffered percentage into seek bar units, for example max 600000 at 25
			// percent gives 150000.
			int seekBarPosition = seekBar.getMax() * percent / 100;
			seekBar.setSecondaryProgress(seekBarPosition);

		}
	}

	/**
	 * Updates only the time text, even during a drag, unlike setPosition.
	 */
	public void setPositionText(int time) {
		String str = TimeFormatter.format(time, false);
		positionText.setText("0"+str);
	}

	/**
	 * Updates only the bar, and only when the user is not dragging it.
	 */
	public void setPositionSeekBar(int time) {
		if (!seekTouching) {
			seekBar.setProgress(time);
		}
	}

	public void setTitle(String title) {
		fileNameText.setText(title);
	}

	/**
	 * The message's what field is the layout id, so removeMessages cancels an earlier pending
	 * change for the same view and the latest request always wins; an unknown id or a negative
	 * delay does nothing.
	 */
	public void postVisibility(int layoutId, int visibility, int delay) {
		View layout = findViewById(layoutId);
		if (layout == null) {
			return;
		}

		if (delay >= 0) {
			uiHandler.removeMessages(layoutId);
			Message msg = uiHandler.obtainMessage(layoutId);
			msg.arg1 = visibility;
			msg.obj = layout;
			uiHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * Set once the touch delegates have been installed, so they are added only once, after the
	 * buttons have a measured width.
	 */
	boolean touchAreasReady = false;

	// Applies a visibility change posted by postVisibility() to the view carried in the message.
	public Handler uiHandler = new Handler() {
		// Runs on the looper of the thread that built the view, applying the visibility in arg1 to
		// the view in obj.
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			View target = (View) message.obj;
			// Hiding the bars enters full screen and plays the fade only if they are currently
			// visible, so an already hidden bar does not replay it.
			if (target.getId() == topBottomLayoutId) {
				if (message.arg1 != View.VISIBLE && target.getVisibility() == View.VISIBLE) {
					Logger.log("DEBUG90", "setVisbleHandler");
					hideSystemUI();
					((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						topBottomLayout.startAnimation(showAnimation);
						topLayout.startAnimation(showAnimation);
						bottomLayout.startAnimation(showAnimation);
						centerPlayLayout.startAnimation(showAnimation);
						centerPlayLayout.setVisibility(View.GONE);
					}
				}
			} else if (target.getId() == lockContainer.getId() && topBottomLayout.getVisibility() != View.VISIBLE) {
				hideSystemUI();
			}
			// The requested visibility is applied in every case, after any extra system UI work
			// above.
			target.setVisibility(message.arg1);
			target.invalidate();
			invalidate();
		}
	};

	/**
	 * A nonzero delay only posts messages and skips the lock check; a zero delay applies the
	 * change now, returns early if the bars are already in that state, and is refused with the
	 * lock notice while locked.
	 */
	public void setControllerVisibility(int visibility, int delayMs) {

		// The first call from bindViews sees a width of 0 before layout, so the delegates are
		// installed on a later call once fileListButton has been measured.
		if (fileListButton.getWidth() != 0 && !touchAreasReady) {
			Log.d("touchArea", fileListButton.getId() + " " + fileListButton.toString() + " " + fileListButton.getWidth() + "/" + fileListButton.getHeight());
			setButtonTouchArea(fileListButton);
			setButtonTouchArea(prevButton);
			setButtonTouchArea(fastButton);
			setButtonTouchArea(startPauseButton);
			setButtonTouchArea(appButton);
			setButtonTouchArea(lockIcon);
			touchAreasReady = true;
		}

		
		Logger.log("DEBUG90", "setControllerVisibility : " + visibility + " , delay : " + delayMs);

		if (topBottomLayout.getVisibility() == visibility && delayMs == 0) {
			return;
		}

		if (delayMs != 0) {
			postVisibility(topBottomLayoutId, visibility, delayMs);
			// The center play button follows the bars on the same timer.
			postVisibility(centerPlayLayout.getId(), visibility, delayMs);
		} else {
			if (isLocked()) {
				showLockNotice();
				return;
			}

			// Hiding enters immersive full screen; showing clears the full-screen flag and
			// restores the system bars.
			if (visibility != View.VISIBLE) {
				hideSystemUI();
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// invisible
				topBottomLayout.startAnimation(showAnimation);
				topLayout.startAnimation(showAnimation);
				bottomLayout.startAnimation(showAnimation);
				centerPlayLayout.startAnimation(showAnimation);
			} else {
				((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				showSystemUI();
				// visible
				topBottomLayout.startAnimation(hideAnimation);
				topLayout.startAnimation(hideAnimation);
				bottomLayout.startAnimation(hideAnimation);
				centerPlayLayout.startAnimation(hideAnimation);
			}
			topBottomLayout.setVisibility(visibility);
			centerPlayLayout.setVisibility(visibility);
		}
	}

	/**
	 * Hides the bars and center play button at once, with no animation and no lock check.
	 */
	public void hideControls() {
		Log.d("DEBUG90", "setControllerInVisible");
		hideSystemUI();
		((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		topBottomLayout.setVisibility(View.INVISIBLE);
		centerPlayLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * The IMMERSIVE flag keeps the system bars hidden until the user swipes from a screen edge.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideSystemUI() {
		Log.d("DEBUG90", "hideSystemUI333");
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	/**
	 * LAYOUT_STABLE and the LAYOUT flags are kept so the content does not shift when the system
	 * bars reappear.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showSystemUI() {
		Logger.log("DEBUG90", "showSystemUI");
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/**
	 * Shows a transient message in the center panel, hides both indicators, and collapses either
	 * text line when it is empty; both layouts are reset on a 1.5 s timer that each new call
	 * restarts.
	 */
	public void showCenterMessage(int icon, String message, String sub) {
		centerLayout.setVisibility(View.VISIBLE);
		// An icon of -1 means no icon, and in that case the text panel is shown and the center
		// play button hidden.
		if (icon != -1) {
			centerIcon.setVisibility(View.VISIBLE);
			centerIcon.setBackgroundResource(icon);
		} else {
			centerLinearLayout.setVisibility(View.VISIBLE);
			centerPlayLayout.setVisibility(View.INVISIBLE);
			centerIcon.setVisibility(View.GONE);
		}
		centerIcon.setVisibility(View.GONE);
		volumeIndicator.setCustomVisibility(View.INVISIBLE);
		brightnessIndicator.setVisibility(View.INVISIBLE);

		centerText.setTextColor(Color.WHITE);
		centerSubText.setTextColor(Color.WHITE);

		centerText.setText(message);
		centerSubText.setText(sub);
		// The lock message passes an empty first line, so only the second line stays visible.
		if (centerText.length() < 1) {
			centerText.setVisibility(View.GONE);
		} else {
			centerText.setVisibility(View.VISIBLE);
		}

		if (centerSubText.length() < 1) {
			centerSubText.setVisibility(View.GONE);
		} else {
			centerSubText.setVisibility(View.VISIBLE);
		}

		invalidate();

		// After 1.5 s the message disappears and the center play button comes back.
		postVisibility(centerLayout.getId(), View.INVISIBLE, 1500);
		postVisibility(centerPlayLayout.getId(), View.VISIBLE, 1500);
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Hides the controls first, then flips the lock state.
	 */
	public void toggleLock() {
		Logger.log("DEBUG90", "toggleLock ");
		hideControls();
		locked = !locked;
		lockContainer.setVisibility(View.VISIBLE);

		volumeIndicator.setCustomVisibility(View.INVISIBLE);

		if (locked) {
			Logger.log("DEBUG90", "잠금 ");
			lockIcon.setBackgroundResource(AppResources.DrawableRes.small_lock_on);
			lockIconImage.setBackgroundResource(AppResources.DrawableRes.small_lock_on);
			showCenterMessage(-1, "", getResources().getString(AppResources.StringRes.control_mediaplayercontroller_screen_lock_on));
			postVisibility(lockContainer.getId(), View.INVISIBLE, 1500);
		} else {

			lockIcon.setBackgroundResource(AppResources.DrawableRes.small_lock_off);
			lockContainer.setVisibility(View.GONE);
			// This runs after locked has been cleared, so the lock check inside
			// setControllerVisibility does not block showing the bars.
			setControllerVisibility(View.VISIBLE, 0);
			centerLayout.setVisibility(View.GONE);
			Logger.log("DEBUG90", "잠금해제 ");
		}

	}

	/**
	 * Briefly shows the locked icon and hides it again after 1.5 s.
	 */
	public void showLockNotice() {
		lockContainer.setVisibility(View.VISIBLE);
		lockIconImage.setBackgroundResource(AppResources.DrawableRes.small_lock_on);
		postVisibility(lockContainer.getId(), View.INVISIBLE, 1500);
	}

	/**
	 * offset is in whole seconds relative to startPosition captured in onDown; targets at or below
	 * 0 are not sought, for example start 60000 with offset -75 gives -15000 and no seek, while
	 * offset 10 seeks to 70000.
	 */
	public void setSeeking(int offset) {
		if (playerInterface != null) {
			if (isLocked()) {
				showLockNotice();
				return;
			}
			if (startPosition + offset * 1000 > 0) {
				playerInterface.seekTo(startPosition + offset * 1000);
			}
			String current = "";
			String future;
			if (offset >= 0) {
				current = TimeFormatter.format(playerInterface.getCurrentPosition(), true);
				future = "( +" + TimeFormatter.format(offset * 1000, true) + " )";
			} else {
				current = TimeFormatter.format(playerInterface.getCurrentPosition(), true);
				future = "( -" + TimeFormatter.format(Math.abs(offset) * 1000, true) + " )";
			}
			// The first line is the player's current position and the second the signed offset,
			// such as "( +10s form )" built from offset * 1000.
			showCenterMessage(0, current, future);
		}
	}

	/**
	 * Shows the gap between two positions in the same units the caller uses, for example position
	 * 30000 and destination 25000 display the current time with a minus delta of 5000.
	 */
	public void showPositionDelta(int position, int destination) {
		if (playerInterface != null) {
			String current = "";
			String future = "";
			if (destination >= position) {
				current = TimeFormatter.format(playerInterface.getCurrentPosition(), true);
				future = "( +" + TimeFormatter.format(destination - position, true) + " )";
			} else {
				current = TimeFormatter.format(playerInterface.getCurrentPosition(), true);
				future = "( -" + TimeFormatter.format(position - destination, true) + " )";
			}
			// The center play button is hidden so it does not overlap the message.
			setCenterPlayVisible(false);
			showCenterMessage(0, current, future);
		}
	}

	// 밝기 조절 관련 함수.
	public void setBrightness(boolean up) {
		// Moves the window brightness by one step on the 0–255 scale and sets it only for this
		// window through screenBrightness; onScroll calls it once for every 4 pixels of vertical
		// drag.
		brightnessIndicator.setSurfaceSize(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
		if (isLocked()) {
			showLockNotice();
			return;
		}
		Window window = ((Activity) context).getWindow();
		int brightnessStep = 1;
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		float backLightValue = savedBrightness;
		if (up) {
			backLightValue = backLightValue + brightnessStep;
			if (backLightValue > 255) {
				backLightValue = 255;
			}
		} else {
			backLightValue = backLightValue - brightnessStep;
			if (backLightValue < 25) {
				backLightValue = 1;
			}
		}
		// The expression reduces to backLightValue / 255, for example 129 gives about 0.506 and a
		// displayed percent of 50.
		layoutParams.screenBrightness = (backLightValue * 100.0f / 255.0f) / 100.0f;
		window.setAttributes(layoutParams);
		savedBrightness = (int) backLightValue;
		brightnessPercent = savedBrightness * 100 / 255;
		brightnessIndicator.setProgress(brightnessPercent);
		brightnessIndicator.setVisibility(View.VISIBLE);
	}
	/**
	 * Steps the device volume by one level, keeps scaledVolume in line with it, then hides the
	 * controls and hides the indicator after 2000 ms.
	 */
	public void setSpeakerByBtn(boolean up) {
		// 볼륨 바
		if (isLocked()) {
			showLockNotice();
			return;
		}
		volumeIndicator.setCustomVisibility(View.VISIBLE);
		
		if (up) {
			if (currentVolume > 15) {
				currentVolume = 15;
			} else {
				currentVolume++;
			}
		} else {
			if (currentVolume < 0) {
				currentVolume = 0;
			} else {
				currentVolume--;
			}
		}
		scaledVolume = currentVolume * 3;
		
		Logger.log("소리", currentVolume + " " + scaledVolume);
		
		// The value returned by the indicator's setProgress is the one written to the music
		// stream.
		currentVolume = volumeIndicator.setProgress(currentVolume);
		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		hideControls();
		volumeIndicator.setInvisibleTimeout(2000);
	}
	/**
	 * Moves the finer scaledVolume by one step per call, so a drag needs three calls to change the
	 * displayed level by one.
	 */
	public void setSpeaker(boolean up) {
		// 볼륨 바
		if (isLocked()) {
			showLockNotice();
			return;
		}
		
		volumeIndicator.setCustomVisibility(View.VISIBLE);
		
		if (up) {
			if (scaledVolume > 45) {
				scaledVolume = 45;
			} else {
				scaledVolume++;
			}
		} else {
			if (scaledVolume < 0) {
				scaledVolume = 0;
			} else {
				scaledVolume--;
			}
		}
		// Integer division maps three scaled steps onto one level, for example 44 / 3 = 14 and 45
		// / 3 = 15.
		currentVolume = scaledVolume/3;
		Log.d("소리", currentVolume + " " + scaledVolume);
		currentVolume = volumeIndicator.setProgress(currentVolume);
		if(currentVolume == 0){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
	
		}
		hideControls();
	}
	SimpleDateFormat timeFormat;

	public void setDateTime(long now) {
		if (timeFormat == null) {
			timeFormat = new SimpleDateFormat("HH:mm");
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void detachAllViewsFromParent() {
		super.detachAllViewsFromParent();
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
	}

	/**
	 * On ACTION_UP, a tap that was not a brightness or volume drag toggles the bars; a finished
	 * drag only clears its flags. Every event is then fed to the gesture detector, whose onDown
	 * returns true so the rest of the gesture keeps arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				if (isLocked()) {
					showLockNotice();
					break;
				}
				// A finished seek drag does not set either flag, so lifting the finger after
				// seeking also toggles the bars.
				if (!brightnessGesture && !volumeGesture) {
					if (findViewById(topBottomLayoutId).getVisibility() == View.VISIBLE) {
						if (centerLayout.getVisibility() == View.VISIBLE) {
							centerLayout.setVisibility(View.GONE);
						}
						setControllerVisibility(View.INVISIBLE, 0);
					} else {
						if (centerLayout.getVisibility() == View.VISIBLE) {
							centerLayout.setVisibility(View.GONE);
						}
						setControllerVisibility(View.VISIBLE, 0);
					}
				} else {
					brightnessGesture = false;
					volumeGesture = false;
				}

				
				brightnessIndicator.setVisibility(View.INVISIBLE);
				volumeIndicator.setCustomVisibility(View.INVISIBLE);

				Logger.log("DEBUG90", "onTouchEvent");
				if (centerLayout.getVisibility() == View.VISIBLE) {
					hideControls();
				}
				// Whatever the toggle did, a hide is scheduled in 2.5 s, so bars that were just
				// shown fade out unless touched again.
				setControllerVisibility(View.INVISIBLE, 2500);
				centerLayout.setVisibility(View.GONE);
				seekGesture = false;
				break;
		}
		// Setting the listener on every event simply replaces it with the same instance.
		gestureDetector.setOnDoubleTapListener(doubleTapListener);
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return false;
		}

		// Only double taps are acted on; single taps are left to the ACTION_UP handling in
		// onTouchEvent.
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (!isLocked()) {
				// double tap is reported to the click callback with a fixed code instead of a view id
				clickCallback.onClick(null, 53532);
			}
			return false;
		}
	};

	/**
	 * Scroll events drive the three drag modes, and onDown records the starting playback position.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Screen size is read on each scroll, so the left/right split follows rotation.
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			int screenWidthHalf = screenWidth / 2;
			MediaPlayerController.this.screenHeight = screenHeight;

			if (!isLocked()) {
				hideControls();
			}

			// distanceX and distanceY are the deltas since the previous scroll event, not totals;
			// more than 3 px sideways with under 3 px vertical starts a seek unless a vertical
			// mode was already chosen.
			if (Math.abs(distanceX) > 3 && Math.abs(distanceY) < 3 && !brightnessGesture && !volumeGesture) {
				seekGesture = true;
				brightnessGesture = false;
				volumeGesture = false;
				// The offset is captured once per gesture, because onDown resets it to 0.
				if(seekStartOffset == 0){
					seekStartOffset = (int) (e2.getX() - e1.getX());
				}
			} 

			// A vertical drag starting in the left half (by e1, the touch-down point) chooses
			// brightness and one in the right half chooses volume; a seek already under way blocks
			// both.
			if (screenWidthHalf > e1.getX() && Math.abs(distanceY) > 5 && !seekGesture && Math.abs(distanceX) < 5) {
				brightnessGesture = true;
				volumeGesture = false;
				seekGesture = false;
				volumeIndicator.setCustomVisibility(View.INVISIBLE);

			}
			if (screenWidthHalf < e1.getX() && Math.abs(distanceY) > 5 && !seekGesture && Math.abs(distanceX) < 5) {
				volumeGesture = true;
				brightnessGesture = false;
				seekGesture = false;
				brightnessIndicator.setVisibility(View.INVISIBLE);
			}

			if (brightnessGesture) {
				seekGesture = false;
				// Loops ceil(|dy| / 4) times, for example dy 10 gives 3 steps; a positive
				// distanceY means the finger moved up, which brightens.
				for (int i = 0; i < (Math.abs(distanceY) / 4f); i++) {
					setBrightness(distanceY > 0);
				}
			} else if (volumeGesture) {
				seekGesture = false;
				// Loops ceil(|dy| / 100) times, so most single scroll events give one volume step.
				for (int i = 0; i < (Math.abs(distanceY) / 100f); i++) {
					if (Math.abs(distanceY) > 2) {
						setSpeaker(distanceY > 0);
					}
				}
			} else if (seekGesture) {
				// Maps pixels to seconds so the full view width spans 130 s, for example 540 px on
				// a 1080 px wide view gives 65 s; integer division truncates toward zero.
				int currentOffset = (int) (e2.getX() - e1.getX()) - seekStartOffset;
				int seekOffset = currentOffset * 130 / MediaPlayerController.this.getWidth();

				// Seeks only when the whole-second value changes.
				if (seekOffset != lastSeekOffset) {
					setSeeking(seekOffset);
					lastSeekOffset = seekOffset;

				}
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Logger.log("DEBUG90", "onShowPress");
			if (isLocked()) {
				Logger.log("DEBUG90", "onShowPress isLock");
			}
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		// The detector reports a fling after onTouchEvent has already handled ACTION_UP, so this
		// reset only makes sure the next gesture starts with clean flags.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			brightnessGesture = false;
			volumeGesture = false;
			seekGesture = false;
			return true;
		}

		// Each new gesture resets the seek origin and snapshots the current playback position as
		// the base for setSeeking.
		@Override
		public boolean onDown(MotionEvent e) {
			seekStartOffset = 0;
			Logger.log("DEBUG90", "터치");
			if (playerInterface != null) {
				startPosition = playerInterface.getCurrentPosition();
			}
			return true;
		}
	};

	/**
	 * Horizontal layouts get 30 dp side margins and others 80 dp, converted with the display
	 * density, for example 90 px and 240 px at density 3.
	 */
	public void applyOrientationMargins(boolean horizontal) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButtonLayout.getLayoutParams();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Logger.log("ori", "가로인가요?" + horizontal);
		if (horizontal) {
			layoutParams.leftMargin = Math.round(30 * metrics.density);
			layoutParams.rightMargin = Math.round(30 * metrics.density);
		} else {
			layoutParams.leftMargin = Math.round(80 * metrics.density);
			layoutParams.rightMargin = Math.round(80 * metrics.density);
		}
		playButtonLayout.setLayoutParams(layoutParams);

		setStatusMargin(horizontal);

	}
	/**
	 * The top margin is always the status bar height; tablets and horizontal layouts put the
	 * navigation bar inset at the bottom, while other phones put it on the right.
	 */
	public void setStatusMargin(boolean horizontal) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBottomLayout.getLayoutParams();
		RelativeLayout.LayoutParams playLayout = (RelativeLayout.LayoutParams) centerPlayLayout.getLayoutParams();
		if (tablet) {
			Log.d("타블렛", "오오오");
			layoutParams.setMargins(0, getStatusBarHeight(context), 0, getNavigationBarHeight(context));
			playLayout.setMargins(0, getStatusBarHeight(context), 0, getNavigationBarHeight(context));
		} else {
			if (horizontal) {
				layoutParams.setMargins(0, getStatusBarHeight(context), 0, getNavigationBarHeight(context));
				playLayout.setMargins(0, getStatusBarHeight(context), 0, getNavigationBarHeight(context));
				Log.d("타블렛", "아님 세로 " + getHeight() + "/" + getStatusBarHeight(context) + "/" + getNavigationBarHeight(context));

			} else {
				layoutParams.setMargins(0, getStatusBarHeight(context), getNavigationBarHeight(context), 0);
				playLayout.setMargins(0, getStatusBarHeight(context), getNavigationBarHeight(context), 0);
				Log.d("타블렛", "아님 가로 " + getHeight() + "/" + getStatusBarHeight(context) + "/" + getNavigationBarHeight(context));
			}
		}
		// Only the bar layout's params are reassigned here; playLayout's margins are changed on
		// its existing params object.
		topBottomLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Gets the height of the system status bar.
	 * 
	 * @return The height of the status bar (in pixels).
	 */
	public static int getStatusBarHeight(Context context) {
		// Reads the framework dimension by name; 0 is returned when the resource does not exist.
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Gets the height of the system navigation bar.
	 * 
	 * @return The height of the navigation bar (in pixels). If the device does
	 *         not have a navigation bar, 0 is returned.
	 */
	public static int getNavigationBarHeight(Context context) {
		int result = 0;

		// Looks up the framework flag that says whether a software navigation bar is shown.
		int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		int height = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		boolean hasNavigationBar;
		if (id > 0) {
			hasNavigationBar = context.getResources().getBoolean(id);
		} else {
			// Without that flag, a device that lacks a hardware back key or home key is taken to
			// have a navigation bar.
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
			hasNavigationBar = !hasBackKey || !hasHomeKey;
		}

		if (context != null && hasNavigationBar && height > 0) {
			result = context.getResources().getDimensionPixelSize(height);
		}

		return result;
	}

	@Override
	public void setIsPlaying(boolean playing) {
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden play button takes no layout space.
	 */
	public void setCenterPlayVisible(boolean enable) {
		if (enable) {
			centerPlayLayout.setVisibility(View.VISIBLE);
		} else {
			centerPlayLayout.setVisibility(View.GONE);
		}
	}
}
