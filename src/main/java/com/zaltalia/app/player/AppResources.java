/*
 * Groups the player's generated resource ids by kind in nested holders: layouts, view ids,
 * drawables, strings, animations, one color, one bool and the ProgressCenter styleable. Player
 * code and tests reach them all through one class. Every field holds an integer id, or for
 * Styleable.ProgressCenter an int array, and never the resource itself. So a layout, drawable,
 * string, animation, color or bool must still be resolved through a Context or Resources. Renaming
 * or removing a resource in XML breaks the matching line here, because each initializer names its
 * R field directly.
 */
package com.zaltalia.app.player;

/**
 * Resource ids of the player, by kind; each field is the R value of the same name.
 */
public final class AppResources {

	/**
	 * Layout ids, used for inflating or setContentView; each names a whole XML layout, not a view
	 * inside one.
	 */
	public static final class LayoutRes {
		public static final int activity_mediaplayer = R.layout.activity_mediaplayer;
		public static final int control_mediaplayer_mediaplayercontroller = R.layout.control_mediaplayer_mediaplayercontroller;
		public static final int popup_player_setting = R.layout.popup_player_setting;
		public static final int progress_center = R.layout.progress_center;
		public static final int service_video = R.layout.service_video;
	}

	/**
	 * View ids for findViewById; the player tests reach the controller surface, the lock parts,
	 * the progress overlays and the playlist panel through these.
	 */
	public static final class IdRes {
		public static final int InvisibleWebview = R.id.InvisibleWebview;
		/**
		 * Rows of the settings popup: tapping Landscape_setting or its checkBox toggles the
		 * landscape preference, and playerGuide_setting closes the popup and shows the guide.
		 */
		public static final int Landscape_setting = R.id.Landscape_setting;
		public static final int VideoCover = R.id.VideoCover;
		public static final int btnFullScreen = R.id.btnFullScreen;
		public static final int btnGoback = R.id.btnGoback;
		public static final int btnStart = R.id.btnStart;
		public static final int btnStartClick = R.id.btnStartClick;
		public static final int button_app = R.id.button_app;
		public static final int button_mediaplayercontroller_fast2 = R.id.button_mediaplayercontroller_fast2;
		public static final int button_mediaplayercontroller_filelist = R.id.button_mediaplayercontroller_filelist;
		public static final int button_mediaplayercontroller_lock = R.id.button_mediaplayercontroller_lock;
		public static final int button_mediaplayercontroller_past2 = R.id.button_mediaplayercontroller_past2;
		public static final int button_mediaplayercontroller_scale = R.id.button_mediaplayercontroller_scale;
		public static final int button_mediaplayercontroller_setting = R.id.button_mediaplayercontroller_setting;
		public static final int button_mediaplayercontroller_start_pause2 = R.id.button_mediaplayercontroller_start_pause2;
		public static final int button_popupPlayer = R.id.button_popupPlayer;
		public static final int center_layout = R.id.center_layout;
		public static final int checkBox = R.id.checkBox;
		/**
		 * customProgress1 is shown while a vertical drag on the left of the control surface
		 * changes brightness, and customProgress2 while a drag on the right changes volume; the
		 * tests expect only one of the two to be visible at a time.
		 */
		public static final int customProgress1 = R.id.customProgress1;
		public static final int customProgress2 = R.id.customProgress2;
		public static final int imageView_mediaplayercontroller_center_icon = R.id.imageView_mediaplayercontroller_center_icon;
		public static final int imageview_mediaplayercontroller_cover = R.id.imageview_mediaplayercontroller_cover;
		public static final int layout_playbtn = R.id.layout_playbtn;
		public static final int linearLayout_mediaplayercontroller_lefttitle = R.id.linearLayout_mediaplayercontroller_lefttitle;
		/**
		 * lock_view is the screen-lock toggle, whose background switches between small_lock_on and
		 * small_lock_off. lock_view_container is the notice that shows while the screen is locked
		 * and hides about two seconds later.
		 */
		public static final int lock_view = R.id.lock_view;
		public static final int lock_view_container = R.id.lock_view_container;
		public static final int lock_view_img = R.id.lock_view_img;
		/**
		 * The view with this id is the MediaPlayerController itself; double taps, brightness and
		 * volume drags, and horizontal seek drags are all dispatched to it.
		 */
		public static final int mediaPlayerController_mediapalyer_ui_control = R.id.mediaPlayerController_mediapalyer_ui_control;
		public static final int playerGuide_setting = R.id.playerGuide_setting;
		public static final int playerLayout = R.id.playerLayout;
		/**
		 * The loading bar under this id is INVISIBLE once the media is playing.
		 */
		public static final int progressBar_mediaplayer_loadingbar = R.id.progressBar_mediaplayer_loadingbar;
		/**
		 * Inside ProgressCenter this RelativeLayout holds, as its last child, the TextureView that
		 * the value is drawn on.
		 */
		public static final int progressLayout = R.id.progressLayout;
		public static final int relativeLayout_mediaPlayerView_mediapalyer_root = R.id.relativeLayout_mediaPlayerView_mediapalyer_root;
		public static final int relativeLayout_mediaplayercontroller_bottom = R.id.relativeLayout_mediaplayercontroller_bottom;
		public static final int relativeLayout_mediaplayercontroller_bottom_bottom = R.id.relativeLayout_mediaplayercontroller_bottom_bottom;
		public static final int relativeLayout_mediaplayercontroller_center = R.id.relativeLayout_mediaplayercontroller_center;
		public static final int relativeLayout_mediaplayercontroller_center_play = R.id.relativeLayout_mediaplayercontroller_center_play;
		public static final int relativeLayout_mediaplayercontroller_top = R.id.relativeLayout_mediaplayercontroller_top;
		public static final int relativeLayout_mediaplayercontroller_topbottom = R.id.relativeLayout_mediaplayercontroller_topbottom;
		public static final int seekbar_mediaplayercontroller_time_position = R.id.seekbar_mediaplayercontroller_time_position;
		public static final int textView_mediaplayercontroller_center_textview = R.id.textView_mediaplayercontroller_center_textview;
		/**
		 * Center message text: after each scale click it shows the name of the new scale mode, and
		 * it shows the screen-lock notice.
		 */
		public static final int textView_mediaplayercontroller_center_textview2 = R.id.textView_mediaplayercontroller_center_textview2;
		public static final int textureView = R.id.textureView;
		public static final int textview_mediaplayercontroller_filename = R.id.textview_mediaplayercontroller_filename;
		public static final int textview_mediaplayercontroller_time_duration = R.id.textview_mediaplayercontroller_time_duration;
		public static final int textview_mediaplayercontroller_time_position = R.id.textview_mediaplayercontroller_time_position;
		public static final int videoView = R.id.videoView;
		/**
		 * webViewLayout is the playlist panel that the app button shows and hides; webViewList is
		 * the WebView inside it, which loads the portal playlist and carries the JavaScript
		 * bridge.
		 */
		public static final int webViewLayout = R.id.webViewLayout;
		public static final int webViewList = R.id.webViewList;
	}

	/**
	 * Drawable ids; several are set as button backgrounds to show state, and the tests read those
	 * backgrounds back.
	 */
	public static final class DrawableRes {
		/**
		 * pause_press is the play button's background while media plays, and play_press is its
		 * background while paused.
		 */
		public static final int mediaplayer_ui_button_pause_press = R.drawable.mediaplayer_ui_button_pause_press;
		public static final int mediaplayer_ui_button_play_press = R.drawable.mediaplayer_ui_button_play_press;
		/**
		 * Starting from mode1, each scale click moves the button to scalemode2, then scalemode3,
		 * then back to scalemode1.
		 */
		public static final int mediaplayer_ui_button_scalemode1 = R.drawable.mediaplayer_ui_button_scalemode1;
		public static final int mediaplayer_ui_button_scalemode2 = R.drawable.mediaplayer_ui_button_scalemode2;
		public static final int mediaplayer_ui_button_scalemode3 = R.drawable.mediaplayer_ui_button_scalemode3;
		/**
		 * small_lock_on while the screen is locked, small_lock_off once it is unlocked.
		 */
		public static final int small_lock_off = R.drawable.small_lock_off;
		public static final int small_lock_on = R.drawable.small_lock_on;
	}

	/**
	 * String ids; the text itself comes from getString or setText(int) at the point of use.
	 */
	public static final class StringRes {
		public static final int activity_mediaplayer_fileopen_failed_message = R.string.activity_mediaplayer_fileopen_failed_message;
		public static final int activity_mediaplayer_fileopen_failed_title = R.string.activity_mediaplayer_fileopen_failed_title;
		public static final int activity_mediaplayer_media_scale1 = R.string.activity_mediaplayer_media_scale1;
		public static final int activity_mediaplayer_media_scale2 = R.string.activity_mediaplayer_media_scale2;
		public static final int activity_mediaplayer_media_scale3 = R.string.activity_mediaplayer_media_scale3;
		public static final int control_mediaplayercontroller_screen_lock_on = R.string.control_mediaplayercontroller_screen_lock_on;
		public static final int player_continue = R.string.player_continue;
		public static final int player_continue_message = R.string.player_continue_message;
	}

	/**
	 * Animation ids; each must be loaded through a Context before it can run.
	 */
	public static final class AnimRes {
		public static final int from_alpha = R.anim.from_alpha;
		public static final int from_bottom_stay = R.anim.from_bottom_stay;
		public static final int from_right_stay = R.anim.from_right_stay;
		public static final int scale_bigger_bottom = R.anim.scale_bigger_bottom;
		public static final int scale_bigger_left = R.anim.scale_bigger_left;
		public static final int scale_move_bottom = R.anim.scale_move_bottom;
		public static final int scale_move_top = R.anim.scale_move_top;
		public static final int scale_smaller_right = R.anim.scale_smaller_right;
		public static final int scale_smaller_top = R.anim.scale_smaller_top;
		public static final int to_alpha = R.anim.to_alpha;
		public static final int to_bottom = R.anim.to_bottom;
		public static final int to_left = R.anim.to_left;
	}

	/**
	 * A color resource id, not an ARGB value; resolve it with getColor before drawing with it.
	 */
	public static final class ColorRes {
		public static final int setSpeaker = R.color.setSpeaker;
	}

	/**
	 * Holds the id of a bool resource, not the boolean itself; the value comes from
	 * getResources().getBoolean and can differ between resource configurations.
	 */
	public static final class Bools {
		public static final int isTablet = R.bool.isTablet;
	}

	/**
	 * ProgressCenter is the attribute array passed to obtainStyledAttributes, and each
	 * ProgressCenter_ constant is an index into the TypedArray that call returns.
	 */
	public static final class Styleable {
		/**
		 * Assigning an array copies only the reference, so this is the same array object as
		 * R.styleable.ProgressCenter; writing into it would change R's array too.
		 */
		public static final int[] ProgressCenter = R.styleable.ProgressCenter;
		public static final int ProgressCenter_ProgressAreaAlign = R.styleable.ProgressCenter_ProgressAreaAlign;
		public static final int ProgressCenter_ProgressAreaAlpha = R.styleable.ProgressCenter_ProgressAreaAlpha;
		public static final int ProgressCenter_baseColor = R.styleable.ProgressCenter_baseColor;
		public static final int ProgressCenter_iconResourceOff = R.styleable.ProgressCenter_iconResourceOff;
		public static final int ProgressCenter_iconResourceOn = R.styleable.ProgressCenter_iconResourceOn;
		public static final int ProgressCenter_max = R.styleable.ProgressCenter_max;
		public static final int ProgressCenter_min = R.styleable.ProgressCenter_min;
		public static final int ProgressCenter_progressColor = R.styleable.ProgressCenter_progressColor;
		public static final int ProgressCenter_textSize = R.styleable.ProgressCenter_textSize;
		public static final int ProgressCenter_visibleProgressArea = R.styleable.ProgressCenter_visibleProgressArea;
		public static final int ProgressCenter_visibleText = R.styleable.ProgressCenter_visibleText;
	}
}
