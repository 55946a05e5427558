/*
 * Plays one video full screen on a TextureView, with a controller overlay, a WebView playlist
 * panel that can slide in beside or below the picture, and a per-file resume time kept in
 * PlaytimeDbHelper. onCreate loads the history row for the file name in preferences before
 * initViews, because the playlist URL is built from it. The first onResume then calls initPlayer,
 * which creates the player view, binds it as `player`, and hands it the file from the intent.
 * Player state messages arrive on messageCallback: they hide the loading bar, start playback, seek
 * to the saved time or ask to, move to the next playlist item, or report an open error. A
 * background PositionThread posts updateRunnable to the UI thread about every 200 ms to refresh
 * clock, position and buffering, while onPause and reloadMedia write the resume time back to the
 * database.
 */
package com.zaltalia.app.player.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zaltalia.app.player.AppResources;
import com.zaltalia.app.player.PlaytimeDbHelper;
import com.zaltalia.app.player.provider.MediaFileDao;
import com.zaltalia.app.player.receiver.HeadsetReceiver;
import com.zaltalia.app.player.util.Logger;
import com.zaltalia.app.player.util2.DeviceInfo;
import com.zaltalia.app.player.data.MediaFile;
import com.zaltalia.app.player.data.WithDisplaySize;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.HashMap;

/**
 * Registers itself as the TextureView's listener in initViews, so the four SurfaceTexture
 * callbacks below are where the decoder output surface is attached and re-attached.
 */
public class MediaPlayerActivity extends Activity implements TextureView.SurfaceTextureListener {

    private Context context;

    /**
     * surfaceNeedsUpdate is set by onResume and reloadMedia and consumed once by
     * onSurfaceTextureUpdated. isRotatingByButton is set by the lock button and keeps the
     * orientation listener from applying its automatic rules. isSettingShown tells
     * onConfigurationChanged whether the settings popup must be dismissed.
     */
    private boolean surfaceNeedsUpdate = false,
            isRotatingByButton = false, isSettingShown = false; // 설정창 팝업을 보여줄 때

    private RelativeLayout rootLayout,webViewLayout,playerLayout;

    private PlayerView player;

    private MediaPlayerController controller;

    private PlayButton playButton;

    private ImageView coverImage;

    private OrientationEventListener orientationListener;

    /**
     * playlistIndex is read from the intent and defaults to -1. pausePosition is a position in
     * milliseconds: onPause fills it, the ready message seeks to it, and the non-dialog branch of
     * that message resets it to 0.
     */
    private int playlistIndex = -1, pausePosition;

    /**
     * videoSize holds the last size computed by applyScaleMode and is read by applyZoom and by the
     * side panel animations, so both need applyScaleMode to have run with a known video size.
     * scaledSize is created once and then reused by applyZoom.
     */
    private WithDisplaySize videoSize, scaledSize;

    /**
     * isFirstStartPlay selects the resume rule in the ready message and is cleared there.
     * shouldAutoPlay decides whether that message starts playback; onPause sets it to whether the
     * player was playing.
     */
    private boolean isPlaying, shouldAutoPlay, isStreaming, isFirstStartPlay;

    private String currentUrl;

    private VideoPlayerView playerView;

    private AlertDialog errorDialog;

    private boolean isOpenFailed = false;

    private boolean isFirstResume;

    private int flags;

    private MediaFile currentMediaFile;

    private ProgressBar loadingBar;

    private PositionThread playThread;

    /**
     * Control PositionThread: clearing `playing` ends its loop, and `paused` makes it sleep
     * without posting UI updates.
     */
    private boolean playing, paused;

    private RelativeLayout scaleIndicator;

    private TextureView textureView;

    private WebView webView;

    /**
     * isPlaylistMode is set in initViews and sends the end-of-media message to the next playlist
     * item instead of closing. isSidePanelShown routes the back key, the volume keys and the app
     * button. isLandscape is kept in step by onConfigurationChanged and read by toggleOrientation
     * and the side panel.
     */
    private boolean isPlaylistMode,isSidePanelShown = false, isLandscape = false, isOrientationPending = false;

    private PlaytimeDbHelper database;

    /**
     * A single history row for the current file name, read with the keys "file_name",
     * "contents_name" and "pause_time"; it is reloaded in onCreate, onResume and reloadMedia.
     */
    HashMap<String, String> historyDb ;

    AudioManager audioManager;

    AudioFocusService audioFocusListener;

    HeadsetReceiver headsetReceiver;

    /**
     * Static and shared by every instance; onResume registers headsetReceiver with it and onPause
     * unregisters it.
     */
    private static IntentFilter headsetFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);

    private PopupWindow settingPopup;

    private MediaInfo castInfo;

    /**
     * lastOrientation is the sensor angle captured when the lock button is pressed. scaleModeIndex
     * only grows and is always used modulo ScaleCalculator.modeCount. lastSeekProgress is the last
     * seek bar value acted on.
     */
    private int lastOrientation, scaleModeIndex, lastSeekProgress;

    /**
     * The playback position when a seek drag began; it is passed to showPositionDelta with each
     * new position.
     */
    int lastSeekPosition;

    /**
     * Applied as the player view's Y in hideSidePanel after the panel animations have moved the
     * player.
     */
    float savedY;

    /**
     * Time of the last seek handled during a drag, used to space MOVE seeks at least 30 ms apart.
     */
    private long lastSeekTime;

    private EntalMediaFile mediaFile;

    /**
     * Set when playback ends in playlist mode, so the next ready message starts the new item at 0
     * without the resume dialog; it is cleared at the end of that message.
     */
    private boolean isNextPlay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance closes itself at once instead of rebuilding the player from saved
        // state.
        if (savedInstanceState != null) {
            finish();
            return;
        }


        // Keeps the screen on while the activity is shown and lets the window lay out under the
        // system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        context = this;
        setContentView(AppResources.LayoutRes.activity_mediaplayer);

        Prefs.getInstance(MediaPlayerActivity.this);
        database = new PlaytimeDbHelper(context);
        // Must run before initViews, which reads historyDb.get("file_name") to build the playlist
        // URL.
        historyDb = database.getContents(Prefs.getString("PREFERENCE_MEDIA_FILENAME"));
        // initViews comes first because setupOrientation reads playButton's layout params.
        initViews();
        setupOrientation();
        // Player creation is put off to the first onResume, where initPlayer runs once.
        isFirstResume = true;
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusService(context, 1);

        // Created here but only registered while resumed, in onResume, and unregistered in
        // onPause.
        headsetReceiver = new HeadsetReceiver(context, false);
    }// End of onCreate()

    /**
     * Pauses only when the player reports that it is playing; otherwise the call does nothing.
     */
    public void pausePlayback() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    //방향 설정, 오리엔테이션 리스너 상태 변경 관리
    private void setupOrientation() {

        // The landscape preference locks the activity to sensor landscape before the button
        // margins below are chosen.
        if (Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_LANDSCAPE", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            isLandscape = true;
        }

        // Side margins of the play button are 50 dp in portrait and 80 dp in landscape, converted
        // to pixels by density; at a density of 2.0 that is 100 px or 160 px on each side.
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        if (isPortrait()) {
            isLandscape = false;
            buttonParams.leftMargin = Math.round((50) * metrics.density);
            buttonParams.rightMargin = Math.round((50) * metrics.density);
        } else {
            isLandscape = true;
            buttonParams.leftMargin = Math.round((80) * metrics.density);
            buttonParams.rightMargin = Math.round((80) * metrics.density);
        }
        playButton.setLayoutParams(buttonParams);

        // 오리엔테이션 리스너는 화면이 돌아갈 때 마다 반응한다.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            // Runs on every sensor angle change, in degrees from 0 to 359.
            @Override
            public void onOrientationChanged(int orientation) {
                // While rotating by button, the first reading after the press is saved, and
                // automatic rules stay off until the device itself turns away from that angle. The
                // 30 and 330 bounds treat angles across 0 as close: saved 10 and now 50 gives 40
                // and releases, while saved 10 and now 350 gives 340, which counts as 20 degrees
                // apart, so nothing changes.
                if (isRotatingByButton) {//플레이어 버튼(스크린)을 누를때 lastOrientation 값을 최초 1회 가져온다 , 그 후부터는 센서값을 받아오지 않는다.
                    if (isOrientationPending) {// 스크린 버튼 클릭후 돌아가기 시작 시점이자 최초 1회
                        lastOrientation = orientation;//현재 센서의 각도 %%  이때 onOrientationChanged()의 orientation 값
                        isOrientationPending = false;
                        Logger.log("ori", "고정값:" + lastOrientation + "isByScreenChangedBtn ?? :" + isRotatingByButton);
                    }
                    //센서값이 잠금버튼을 눌렀을때의 값과 30이상 차이나야, 돌아기고있기때문에 굳이 초기화 하지 않음.
                    if (Math.abs(lastOrientation - orientation)>30 && (Math.abs(lastOrientation - orientation)<330)) {
                        isRotatingByButton = false;/// 실제 핸드폰의 현재 각도와 돌아간수치 여기서 비교해서 수치가 예상밖의 값이면 리스너를 이렇게 진입를해지시킬때  isRotatingByButton = false;
                        Logger.log("ori", "고정값222:" + (lastOrientation - orientation));

                    }
                } else {
                    /** 방향잠금이 아닐때/가로설정이 아닐때 동작 **/
                    if (Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1
                        && !Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_LANDSCAPE", false)) {
                        // With system auto-rotate on and no landscape preference, the full sensor
                        // decides the orientation.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    /** 방향잠금일때 동작 **/
                    else if (Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                        // With system auto-rotate off, only a flip within the current axis is
                        // allowed, chosen from isLandscape.
                        if (!isLandscape) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    }
                }
            }
        };

        // 리스너 활성화
        orientationListener.enable();
    }

    //실제 화면의 방향을 알아내서 반환해 주는 것
    public boolean isPortrait() {
        // Compares the default display's width and height; a square display counts as portrait.
        if (getWindowManager().getDefaultDisplay().getWidth()
                > getWindowManager().getDefaultDisplay().getHeight()) {
            return false;
        }
        return true;

    }

    /**
     * The order matters: initPlayerView creates playerView, bindPlayer then uses it as `player`,
     * and setMediaFile gives it a data source. The position thread starts before any file is set,
     * and updateRunnable skips its work while currentMediaFile or player is null.
     */
    private void initPlayer() {
        initPlayerView();

        playing = true;
        paused = false;

        playThread = new PositionThread();
        playThread.start();

        if (getIntent() != null) {

            bindPlayer();
            EntalMediaFile mediaFile = getIntent().getParcelableExtra("INTENT_MEDIA_PLAYER_DATA");
            playlistIndex = getIntent().getIntExtra("INTENT_MEDIA_PLAYER_DATA_IDX", -1);
            shouldAutoPlay = true;
            flags |= 0x10;
            // A missing intent extra shows the open-failed dialog, whose OK button closes the
            // activity through okListener.
            if (mediaFile != null) {
                this.mediaFile = mediaFile;
                setMediaFile(this.mediaFile);
            } else {
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(AppResources.StringRes.activity_mediaplayer_fileopen_failed_title));
                builder.setMessage("영상을 재생 할 수 없습니다.");
                builder.setPositiveButton("확인", okListener);
                errorDialog = builder.show();
            }

            // Builds the cast description with alias as title, path as subtitle, an empty studio,
            // label as media path and note as image, pointing at this device's server URL.
            if (this.mediaFile != null) {
                isStreaming = true;
                this.mediaFile.setMode(1);
                castInfo = buildCastMedia(this.mediaFile.alias, this.mediaFile.path, "", this.mediaFile.label, this.mediaFile.note, getServerUrl());
            }
        }
    }


    /**
     * Volume keys go to the controller's own volume control and are consumed, unless the side
     * panel is open; every other key, and the volume keys while the panel is open, get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        boolean result = true;
        if (!isSidePanelShown) {
            switch (e.getKeyCode()) {

                case KeyEvent.KEYCODE_VOLUME_UP:
                    controller.setSpeakerByBtn(true);
                    return result;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    controller.setSpeakerByBtn(false);
                    return result;
            }
        }
        result = super.onKeyDown(keycode, e);
        return result;
    }

    protected void initViews() {

        // Registering the listener here means onSurfaceTextureAvailable can arrive after onResume,
        // once playerView exists, because initPlayer runs in that first onResume.
        playerLayout = (RelativeLayout) findViewById(AppResources.IdRes.playerLayout);
        textureView = (TextureView) findViewById(AppResources.IdRes.textureView);
        textureView.setSurfaceTextureListener(this);
        scaleIndicator = (RelativeLayout) findViewById(MediaPlayerController.centerPlayLayoutId);

        webView = (WebView) findViewById(AppResources.IdRes.webViewList);
        webViewLayout = (RelativeLayout) findViewById(AppResources.IdRes.webViewLayout);
        // The playlist page is loaded at once with the content id from preferences and the current
        // file name from the history row; the panel stays hidden until showSidePanel.
        webView.loadUrl("https://m.mediaportal.example/asp_app/video_player/player.php?mode=play_list&bbs_idx="
                +Prefs.getString("PREFERENCE_MEDIA_CONTENTSID")+"&file_idx="+historyDb.get("file_name"));
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript alert and confirm calls from the playlist page are shown as native dialogs.
        // Each path resolves the JsResult exactly once, so the page script is not left waiting.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                // Not cancelable, so only OK (confirm) or the back key (cancel and dismiss) can
                // close the alert.
                final AlertDialog.Builder b = new AlertDialog.Builder(context)
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    result.cancel();
                                    dialog.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        });
                b.create().show();

                return true;
            }



            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // OK makes the page's confirm() return true and Cancel makes it return false; back
                // also cancels.
                new AlertDialog.Builder(context)
                        .setTitle("알림")
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                }).setCancelable(false)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    result.cancel();
                                    dialog.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        }).show();
                return true;
            }

        });
        // The page reaches WebPlayerBridge under the script name "bankplayer".
        webView.addJavascriptInterface(new WebPlayerBridge(context, false), "bankplayer");
        // Returning true cancels the navigation, so only URLs starting with that prefix load in
        // this WebView and all others are dropped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bankplayer bridge is for the playlist's own pages only.
                return !url.startsWith("https://m.mediaportal.example/");
            }
        });
        // Kept GONE until the app button opens the panel. isPlaylistMode makes the end of each
        // video load the next playlist item.
        webViewLayout.setVisibility(View.GONE);
        isPlaylistMode = true;

        controller = (MediaPlayerController) findViewById(AppResources.IdRes.mediaPlayerController_mediapalyer_ui_control);
        controller.setOnClickListenerW(clickListener);
        controller.setOnTouchListenerW(touchListener);
        // The play button sits inside the controller, so it is looked up there and then updated by
        // updateRunnable.
        playButton = (PlayButton) controller.findViewById(MediaPlayerController.startPauseButtonId);
        rootLayout = (RelativeLayout) findViewById(AppResources.IdRes.relativeLayout_mediaPlayerView_mediapalyer_root);

        currentUrl = null;
        loadingBar = (ProgressBar) findViewById(AppResources.IdRes.progressBar_mediaplayer_loadingbar);
        coverImage = (ImageView) findViewById(AppResources.IdRes.imageview_mediaplayercontroller_cover);
        findViewById(AppResources.IdRes.imageview_mediaplayercontroller_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSidePanel();
            }
        });
        // Starts at modeCount so that modulo modeCount gives scale mode 0; setMediaFile later adds
        // the file's own stored flags.
        scaleModeIndex = ScaleCalculator.modeCount;

    }

    /**
     * Switches to another stream without leaving the activity. The old file's position is saved if
     * more than 60 s remain, otherwise its row is deleted. A row is then made for the file name
     * now in preferences, so that key must already name the new file. Example: duration 600000 and
     * position 550000 give 550000 < 540000, which is false, so the row is deleted.
     */
    public void reloadMedia(String mp4Url,boolean isLoading,String title){
        if (isSidePanelShown) hideSidePanel();
        if(player.getCurrentPosition()<(player.getDuration()-60000)){
            database.updatePauseTime(historyDb.get("file_name"),(player.getCurrentPosition()));
        }else{
            database.deleteByFileName(historyDb.get("file_name"));

        }
        if(!database.containsFile(Prefs.getString("PREFERENCE_MEDIA_FILENAME"))){
            database.insertContents(title,Prefs.getString("PREFERENCE_MEDIA_FILENAME"));
            Logger.log("cvrt test2:","make new db:  ");
        }

        historyDb = database.getContents(Prefs.getString("PREFERENCE_MEDIA_FILENAME"));

        // With isLoading set, the playlist page is reloaded for the new file name so it can mark
        // the new item.
        if(isLoading) webView.loadUrl("https://m.mediaportal.example/asp_app/video_player/player.php?mode=play_list&bbs_idx="
                +Prefs.getString("PREFERENCE_MEDIA_CONTENTSID")+"&file_idx="+Prefs.getString("PREFERENCE_MEDIA_FILENAME"));

        Logger.log("cvrt test:","mp4:  "+mp4Url);

        EntalMediaFile mediaFile = EntalMediaFile.createInstance(mp4Url, title);
        mediaFile.setMode(1);
        this.mediaFile =mediaFile;
        setMediaFile(mediaFile);
        // The new source is opened and started at once. The surface is then re-attached by calling
        // the texture callback by hand, since no frame may arrive to trigger it.
        playerView.openVideo();
        player.start();
        surfaceNeedsUpdate=true;
        onSurfaceTextureUpdated(textureView.getSurfaceTexture());
        // Makes the next ready message apply the first-start resume rule against the freshly read
        // pause_time.
        isFirstStartPlay = true;

        playing = true;
        paused = false;

        // The position thread ends once `playing` was false, so a new one is started if the old
        // one has finished.
        if (!playThread.isAlive()) {
            playThread = new PositionThread();
            playThread.start();
        }

        setLoadingVisible(true);

    }


    /**
     * The view fills the root and is added at index 0, so it lies below the controller and the
     * other overlays.
     */
    private void initPlayerView() {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        isFirstStartPlay = true;
        playerView = new VideoPlayerView(context);
        playerView.setOnBufferingUpdateListener(bufferListener);
        playerView.setOnInfoListener(infoListener);
        playerView.setGravity(Gravity.CENTER);
        rootLayout.addView(playerView, 0, lp);

    }

    /**
     * A null file shows the same open-failed dialog as initPlayer. Otherwise the file becomes both
     * mediaFile and currentMediaFile, and its label is used as the data source. The scale index
     * becomes modeCount plus the file's flags, so the modulo picks the file's stored mode: with 3
     * modes and flags 2, the index is 5 and 5 % 3 = 2.
     */
    private void setMediaFile(EntalMediaFile file) {
        if (file==null) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(AppResources.StringRes.activity_mediaplayer_fileopen_failed_title));
            builder.setMessage("영상을 재생 할 수 없습니다.");
            builder.setPositiveButton("확인", okListener);
            errorDialog = builder.show();
        } else {
            mediaFile = file;
            currentMediaFile = mediaFile;
            isStreaming = true;
            controller.setTitle(mediaFile.alias);
            controller.setPosition(0);
            Logger.log("cvrt", "Path: " + mediaFile.label + " isStreaming: " + isStreaming);
            // Creates the player view on demand, for the case where a file is set before
            // initPlayer has run.
            if (playerView == null) {
                initPlayerView();
            }
            playerView.setDataSource(mediaFile.label, isStreaming);
           scaleModeIndex = ScaleCalculator.modeCount + currentMediaFile.getFlags();

        }

    }

    @Override
    protected void onResume() {

        Log.d("cvrt","onResume"+Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_MULTIMODE", false));
        // Stops VideoService whenever the activity comes back to the front, and again in
        // onDestroy.
        stopService(new Intent(this, VideoService.class));


        super.onResume();
        orientationListener.enable();
        historyDb = database.getContents(Prefs.getString("PREFERENCE_MEDIA_FILENAME"));
        Logger.log("url:","db open: "+Prefs.getString("PREFERENCE_MEDIA_FILENAME"));

        // Paired with unregisterReceiver in onPause, so the receiver is registered only while
        // resumed.
        registerReceiver(headsetReceiver, headsetFilter);
        headsetReceiver.startListening();

        // When the multimode preference is set, it is cleared and the stream is reopened from the
        // URL in preferences, titled from the history row. isFirstStartPlay is set false so the
        // ready message seeks straight to the stored pause_time with no dialog.
        if (Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_MULTIMODE", false)) {
            Prefs.putBoolean("PREFERENCE_MEDIA_MULTIMODE", false);

            String mp4Url = Prefs.getString("PREFERENCE_MEDIA_URL");
            EntalMediaFile mediaFile = EntalMediaFile.createInstance(mp4Url, historyDb.get("contents_name"));
            mediaFile.setMode(0);
            this.mediaFile =mediaFile;
            setMediaFile(mediaFile);

            Logger.log("cvrt", "file: " + mediaFile);
            playerView.openVideo();

            webView.loadUrl("https://m.mediaportal.example/asp_app/video_player/player.php?mode=play_list&bbs_idx="
                    +Prefs.getString("PREFERENCE_MEDIA_CONTENTSID")+"&file_idx="+historyDb.get("file_name"));

            Logger.log("cvrt", "playerStart: " + historyDb.get("contents_name")+" "+Prefs.getString("PREFERENCE_MEDIA_FILENAME"));
            isFirstStartPlay=false;
        }

        // The next frame update re-attaches the decoder to the texture's surface.
        surfaceNeedsUpdate = true;

        if (isFirstResume) {
            isFirstResume = false;
            initPlayer();
            Logger.log("cvrt","initializePlayer");
        }

        // The controller is shown, then set to hide after 2500 ms. The loading bar is hidden again
        // if the controller is locked or the buffer is already above 0 percent.
        if (controller != null) {
            setLoadingVisible(true);
            controller.initVolumeControl();
            controller.setControllerVisibility(View.VISIBLE, 0);
            controller.showSystemUI();
            controller.setStatusMargin(isPortrait());
            controller.setControllerVisibility(View.INVISIBLE, 2500);
            controller.applyOrientationMargins(isPortrait());
            // Reapplies the current scale mode; scaleModeIndex may exceed modeCount, hence the
            // modulo.
            applyScaleMode(ScaleCalculator.scaleModes[scaleModeIndex % ScaleCalculator.modeCount]);
            Log.d("cvrt","컨트롤러갱신");

            if (controller.isLocked()) {
                controller.hideSystemUI();
                setLoadingVisible(false);

            }
            if(!(playerView.getBufferPercentage()==0)) setLoadingVisible(false);
        }

        // A thread that ended earlier, after `playing` went false, is replaced so position updates
        // continue.
        if (!playThread.isAlive()) {

            playing = true;

            playThread = new PositionThread();
            playThread.start();

            Log.d("cvrt","mPlayThread 재시작");
        }

        // Replaces currentMediaFile with the stored record for the same path if one exists; a
        // missing record keeps the current object.
        if (currentMediaFile != null) {
            MediaFile data = MediaFileDao.findByPath(context, currentMediaFile.getAbsolutePath());
            Log.d("cvrt","mCurrentMediaData가 있을때");
            if (data != null) {
                currentMediaFile = data;
                Log.d("cvrt","겟파일");

            }
        }

        // Lets PositionThread post updates again after onPause stopped them.
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        Logger.log("cvrt","onPause");

        // The multimode flag is cleared on every pause, so only a later set of the flag makes the
        // next onResume reopen from preferences.
        Prefs.putBoolean("PREFERENCE_MEDIA_MULTIMODE", false);
        paused = true;

        if (isSidePanelShown)hideSidePanel();

        // Saves the position and play state so the next ready message can restore them, then
        // pauses and records the position in preferences as well.
        if (player != null) {
            if (currentMediaFile != null) {
                currentMediaFile.setEndPosition(player.getCurrentPosition());
            }
            pausePosition = player.getCurrentPosition();
            shouldAutoPlay = player.isPlaying();
            player.pause();
            Prefs.putInt("PREFERENCE_MEDIA_PAUSE_TIME", pausePosition);
        }
        if (currentMediaFile != null) {
            MediaFileDao.saveOrUpdate(context, currentMediaFile);

            if (mediaFile != null) {

                // Stores the real position while more than 60 s remain, otherwise duration minus
                // 60 s. Example: duration 600000 and position 590000 store 540000; on the next
                // first start, 540000 >= 540000 makes playback begin at 0.
                if (player.getCurrentPosition() < (controller.getDuration() - 60000)) {
                    database.updatePauseTime(historyDb.get("file_name"), pausePosition);
                    Log.d("cvrt", "db저장" + pausePosition + " " + (player.getCurrentPosition()) + " /" + controller.getDuration());
                } else {
                    database.updatePauseTime(historyDb.get("file_name"), (controller.getDuration() - 60000));
                    Log.d("cvrt", "db저장2" + pausePosition + " " + (player.getCurrentPosition()) + " /" + controller.getDuration());
                }
            }
        }

        // Undoes the registration done in onResume.
        if (headsetReceiver != null) {
            headsetReceiver.stopListening();
            unregisterReceiver(headsetReceiver);
        }
        // Gives back the audio focus taken before each start.
        audioManager.abandonAudioFocus(audioFocusListener);
    }



    /**
     * Builds a new settings popup on each call, with a guide row and a landscape lock row. It
     * closes itself after 2500 ms unless it was opened again meanwhile: each open adds one to
     * settingOpenCount and posts a task that removes one, and only the task that finds a count of
     * 1 dismisses. Example: opens at 0 ms and 1000 ms give counts 1 and 2; at 2500 ms the count is
     * 2, so there is no dismiss and it becomes 1; at 3500 ms it dismisses and becomes 0.
     */
    private void showSettingPopup() {
        final LayoutInflater inflater = getLayoutInflater();
        final View popupLayout = inflater.inflate(AppResources.LayoutRes.popup_player_setting, null);
        Button settingBtn = (Button) findViewById(MediaPlayerController.settingButtonId);

        settingPopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        settingPopup.setAnimationStyle(-1);
        settingPopup.setOutsideTouchable(false);
        settingPopup.setBackgroundDrawable(new BitmapDrawable());
        settingPopup.setFocusable(true);
        settingPopup.setTouchable(true);

        settingPopup.getContentView().setFocusableInTouchMode(true);
        // Back pressed inside the popup closes the whole activity, not just the popup.
        settingPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    result = true;
                }
                return result;
            }
        });

        // 가이드 버튼
        LinearLayout guides = (LinearLayout) popupLayout.findViewById(AppResources.IdRes.playerGuide_setting);
        // Opening the guide also turns the landscape preference on and forces sensor landscape.
        // The guide receives whether the screen was portrait before that change.
        guides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                controller.hideControls();
                boolean isfirstScreenPort = isPortrait();

                Prefs.putBoolean("PREFERENCE_MEDIA_LANDSCAPE", true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                isLandscape = true;

                new PlayerGuideView(MediaPlayerActivity.this, isfirstScreenPort).show();
                settingPopup.dismiss();
                isSettingShown = false;

            }
        });


        // 방향설정
        LinearLayout screenlock = (LinearLayout) popupLayout.findViewById(AppResources.IdRes.Landscape_setting);
        final CheckBox checkBox = (CheckBox) popupLayout.findViewById(AppResources.IdRes.checkBox);
        // The checkbox starts from the stored landscape preference.
        checkBox.setChecked(Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_LANDSCAPE", false));


        // A row tap flips the preference and mirrors it into the checkbox. Turning it off returns
        // to the full sensor only when system auto-rotate is on; otherwise the requested
        // orientation is left as it is.
        screenlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.putBoolean("PREFERENCE_MEDIA_LANDSCAPE", !Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_LANDSCAPE", false));
                checkBox.setChecked(Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_LANDSCAPE", false));

                if (Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_LANDSCAPE", false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    isLandscape = true;
                    Logger.log("ori","설정변경, 가로설정 고정");
                }
                else {if (Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    Logger.log("ori","설정변경, 가로설정 고정 해제");
                }
                }
            }
        });
        // The checkbox has already toggled itself when this runs, so its new state is written as
        // the preference.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Prefs.putBoolean("PREFERENCE_MEDIA_LANDSCAPE", checkBox.isChecked());

                if (Prefs.getBooleanOrDefault("PREFERENCE_MEDIA_LANDSCAPE", false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    isLandscape = true;
                } else {
                    if (Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }

            }
        });
        // Shows the popup over the setting button, shifted up by six times the button's height.
        settingPopup.showAsDropDown(settingBtn, 0, -settingBtn.getHeight()*6);
        isSettingShown = true;
        settingOpenCount++;


        Handler timer = new Handler();
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settingOpenCount == 1) {
                    settingPopup.dismiss();
                    isSettingShown = false;
                }
                settingOpenCount--;
            }
        }, 2500);
    }

    /**
     * Number of popup opens whose 2500 ms timer has not yet run; see showSettingPopup.
     */
    private int settingOpenCount = 0;

    /**
     * Opens the playlist panel. In landscape it is half the screen width at the right with full
     * height (-1 is MATCH_PARENT); in portrait it is half the height at the bottom with full
     * width. On a 1920 x 1080 landscape screen the panel is 960 px wide. The controller is hidden
     * and the cover image is shown, so a tap on the picture closes the panel.
     */
    public void showSidePanel() {
        Logger.log("웹뷰","test "+controller.getVisibility());
        isSidePanelShown = true;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width;
        int height;
        int gravity;


        if(isLandscape){
            width = displayMetrics.widthPixels/2;
            height = -1;
            gravity = RelativeLayout.ALIGN_PARENT_RIGHT;
            Logger.log("웹뷰"," width"+width+" / "+height);
        }else{
            width = -1;
            height = displayMetrics.heightPixels/2;
            gravity = RelativeLayout.ALIGN_PARENT_BOTTOM;
            Logger.log("웹뷰"," height"+height+" / "+width);
        }

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
        param.addRule(gravity);
        webViewLayout.setLayoutParams(param);

        Animation leftAni = AnimationUtils.loadAnimation(context, AppResources.AnimRes.scale_smaller_right);
        Animation rightAni = AnimationUtils.loadAnimation(context, AppResources.AnimRes.from_right_stay);
        Animation bottomAni = AnimationUtils.loadAnimation(context, AppResources.AnimRes.from_bottom_stay);
        Animation portLeftAni = AnimationUtils.loadAnimation(context, AppResources.AnimRes.scale_smaller_top);
        Animation portBottomAni = AnimationUtils.loadAnimation(context, AppResources.AnimRes.scale_move_top);


        // All five animations run for 400 ms, whatever their resources define.
        rightAni.setDuration(400);
        leftAni.setDuration(400);
        bottomAni.setDuration(400);
        portLeftAni.setDuration(400);
        portBottomAni.setDuration(400);

        webViewLayout.setVisibility(View.VISIBLE);

        // The landscape side-by-side animation is used only with a current file. Otherwise the
        // portrait animation is picked by comparing videoSize, set by applyScaleMode, with the
        // player layout's height.
        if(isLandscape&&currentMediaFile!=null){
            playerLayout.startAnimation(leftAni);
            webViewLayout.startAnimation(rightAni);
        }else{
            webViewLayout.startAnimation(bottomAni);
            if(videoSize.height<playerLayout.getHeight()) {
                playerLayout.startAnimation(portBottomAni);
            }else{
                playerLayout.startAnimation(portLeftAni);
            }

        }

        controller.setVisibility(View.INVISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        controller.hideSystemUI();
        Logger.log("웹뷰","test2 "+controller.getVisibility()+" /"+coverImage.getVisibility() );
    }

    /**
     * Reverses showSidePanel. The panel stays visible until animationListener sets it GONE when
     * the slide-out ends. Afterwards the player's gravity and Y are reset and the scale mode is
     * reapplied, so the picture returns to its full-screen size.
     */
    public void hideSidePanel() {
        Animation leftAni = AnimationUtils.loadAnimation(context, AppResources.AnimRes.to_left);
        Animation rightAni = AnimationUtils.loadAnimation(context, AppResources.AnimRes.scale_bigger_left);
        Animation portAniLeft = AnimationUtils.loadAnimation(context, AppResources.AnimRes.scale_bigger_bottom);
        Animation bottomAni = AnimationUtils.loadAnimation(context, AppResources.AnimRes.to_bottom);
        Animation portBottomLeft = AnimationUtils.loadAnimation(context, AppResources.AnimRes.scale_move_bottom);
        portBottomLeft.setDuration(400);
        leftAni.setDuration(400);
        rightAni.setDuration(400);
        portAniLeft.setDuration(400);
        // Only the two slide-out animations carry the listener, one for each orientation branch.
        leftAni.setAnimationListener(animationListener);
        bottomAni.setAnimationListener(animationListener);
        isSidePanelShown = false;

        coverImage.setVisibility(View.INVISIBLE);

        if(isLandscape){
            playerLayout.startAnimation(rightAni);
            webViewLayout.startAnimation(leftAni);
        }else{
            webViewLayout.startAnimation(bottomAni);
            if(videoSize.height<playerLayout.getHeight()) {
                playerLayout.startAnimation(portBottomLeft);
            }else{
                playerLayout.startAnimation(portAniLeft);
            }

        }
        controller.setVisibility(View.VISIBLE);
        player.setGravity(Gravity.CENTER);
        player.setY(savedY);
        controller.showSystemUI();
        applyScaleMode(ScaleCalculator.scaleModes[scaleModeIndex % ScaleCalculator.modeCount]);
    }

     /**
      * Hides the panel layout once its slide-out animation has ended.
      */
     Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            webViewLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


    /**
     * Ignores request and result codes and only reloads currentMediaFile from the store by its
     * path, keeping the old object when none is found.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MediaFile newData = null;

        if (currentMediaFile != null) {
            newData = MediaFileDao.findByPath(context, currentMediaFile.getAbsolutePath());
        }

        if (newData != null) {
            currentMediaFile = newData;
        }
    }

    /**
     * Attaches a new Surface for the texture to the decoder; a NullPointerException while doing
     * so, from a missing player view or media player, closes the activity.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.v("texture:","Surface is created");
        try {
            playerView.getMediaPlayer().setSurface(new Surface(surface));
        } catch (NullPointerException e) {
            finish();
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.v("texture:","Surface is size changed");
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    /**
     * Runs for every new frame, so the surface is re-attached only while surfaceNeedsUpdate is
     * set, then the flag is cleared.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        Log.v("texture:","Surface is updated111");

        if(surface.equals(null)){
            finish();
        }

        if (surfaceNeedsUpdate) {
            Log.v("texture:","Surface is updated23232323");
            playerView.getMediaPlayer().setSurface(new Surface(surface));
            surfaceNeedsUpdate = false;
        }

    }


    /**
     * Makes `player` the same object as playerView, gives the controller its player interface, and
     * routes player state messages through a Handler on the calling thread's looper to
     * messageCallback.
     */
    private void bindPlayer() {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        player = playerView;

        if (controller != null) {
            controller.setPlayerViewInterface(player);
        }
        player.setOnStateCallback(new Handler(messageCallback));
    }

    /**
     * Clearing `playing` ends the thread's loop, and the interrupt wakes it from its sleep. The
     * stored pause time in preferences is reset to 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playing = false;

        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
        if (player != null) {
            player = null;
        }
        Prefs.putInt("PREFERENCE_MEDIA_PAUSE_TIME", 0);

        stopService(new Intent(this, VideoService.class));
    }

    /**
     * Handles player state messages by their code: 0 runs the start and resume logic, 1 only logs,
     * 2 handles the end of the media, and 3 shows the open-failed dialog once. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Logger.log("cvrt","handleMessage : "+msg.what);

            switch (msg.what) {
                case 0:
                    // Hides loading, copies the duration into the controller, applies the scale
                    // mode now that a video size can be known, and makes the player view visible.
                    setLoadingVisible(false);

                    controller.setDuration(player.getDuration());
                    applyScaleMode(ScaleCalculator.scaleModes[scaleModeIndex % ScaleCalculator.modeCount]);
                    if (playerView != null){
                        playerView.setVisibility(View.VISIBLE);

                    }

                    // Loads the stored record for the current path before saving it back.
                    if (currentMediaFile != null) {
                        MediaFile newData = MediaFileDao.findByPath(context, currentMediaFile.getAbsolutePath());
                        if (newData != null) {
                            currentMediaFile = newData;
                        }
                    }


                    MediaFileDao.saveOrUpdate(context, currentMediaFile);

                    // Takes transient audio focus before each automatic start.
                    if (shouldAutoPlay) {

                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        player.start();
                    }


                    // The history row must hold a numeric pause_time here. On a first start, a
                    // saved time within the last 60 s counts as finished and resets to 0: with
                    // duration 600000, a pause_time of 545000 gives 0 and 500000 is kept. Later
                    // starts always use the saved time.
                    if(isFirstStartPlay){

                        int pauseTime = Integer.parseInt(historyDb.get("pause_time"));
                        if(pauseTime>=(player.getDuration()-60000)) {
                            pausePosition = 0;
                            mediaFile.position = 0L;
                        }else {
                            pausePosition = Integer.parseInt(historyDb.get("pause_time"));
                            mediaFile.position = pausePosition;
                        }
                    }else {
                        pausePosition = Integer.parseInt(historyDb.get("pause_time"));
                        mediaFile.position = pausePosition;
                    }

                    Log.d("cvrt", "퍼즈" + pausePosition );

                    Logger.log("cvrt2", "Time : " + mediaFile.position+"/"+shouldAutoPlay+"/"+isFirstStartPlay+"/"+historyDb.get("pause_time")+" " );

                    // Auto-play on a first start with a positive saved time asks whether to
                    // continue, and seeks only on OK, unless this is a next-item start, which goes
                    // to 0. In every other case the code seeks to pausePosition (0 for a next
                    // item), moves the controller there, and clears pausePosition.
                    if(shouldAutoPlay&&isFirstStartPlay&&mediaFile.position>0) {


                        if(isFirstStartPlay&&!isNextPlay) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setTitle(getResources().getString(AppResources.StringRes.player_continue));
                            dialog.setMessage(getString(AppResources.StringRes.player_continue_message));
                            dialog.setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            player.seekTo((int) mediaFile.position);
                                        }
                                    });
                            dialog.setNegativeButton(getString(android.R.string.cancel), null);
                            dialog.show();

                        }else if(isNextPlay){
                            player.seekTo(0);
                        }else {
                            Logger.log("cvrt2", "Time : " + mediaFile.position);
                            player.seekTo((int) mediaFile.position);
                        }
                    }else {
                        if(isNextPlay) pausePosition = 0;
                        Logger.log("cvrt2", "Timefdfdf : " + pausePosition);

                        player.seekTo(pausePosition);
                        controller.setPosition(pausePosition);
                        pausePosition = 0;
                    }

                    // Both one-shot flags are cleared, so later ready messages use the plain
                    // saved-time path.
                    isFirstStartPlay = false;
                    Logger.log("cvrt","isFirstStartPlay : "+ isFirstStartPlay);
                    isNextPlay = false;

                    // The controller is shown only when the side panel's cover is not up.
                    if(coverImage.getVisibility()!=View.VISIBLE)
                    controller.setVisibility(View.VISIBLE);

                    break;
                case 1:
                    Logger.log("cvrt","종료23");
                    break;
                case 2:
                    // In playlist mode the stored play number plus one is passed to the page's
                    // nextPlayInfo script, and the finished file's history row is deleted. Outside
                    // playlist mode the end position is reset to 0 and saved, and the activity
                    // closes unless an error dialog is showing.
                    if(isPlaylistMode) {
                        int curDat = Prefs.getIntOrDefault("PREFERENCE_MEDIA_PLAYNUM",0);
                        curDat++;
                        Logger.log("cvrt","종료2  : "+ String.valueOf(curDat));
                        webView.loadUrl("javascript:nextPlayInfo('" + curDat + "')");
                        isNextPlay = true;
                        database.deleteByFileName(historyDb.get("file_name"));
                    }else{
                        Logger.log("cvrt","종료1");
                        if (currentMediaFile != null) {
                            currentMediaFile.setEndPosition(0L);
                            MediaFileDao.saveOrUpdate(context, currentMediaFile);
                        }

                        if (errorDialog != null && errorDialog.isShowing()) {
                            return false;
                        }

                        finish();
                    }
                    break;
                case 3:


                    // isOpenFailed keeps a second error message from opening another dialog;
                    // okListener clears it when the dialog is confirmed.
                    if (!isOpenFailed) {

                        if (errorDialog != null && errorDialog.isShowing()) {
                            errorDialog.dismiss();
                        }

                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(context);
                        builder.setTitle(getResources().getString(AppResources.StringRes.activity_mediaplayer_fileopen_failed_title));
                        builder.setMessage(getResources().getString(AppResources.StringRes.activity_mediaplayer_fileopen_failed_message));
                        builder.setPositiveButton(getString(android.R.string.ok), okListener);
                        errorDialog = builder.show();
                        isOpenFailed = true;
                    }

                    break;
            }
            return false;
        }
    };

    /**
     * Builds cast metadata as a movie: id becomes the title, sub the subtitle, title the studio,
     * while url and image go under custom keys, and image is also added as a WebImage. address is
     * the content id of the MediaInfo. Size fields are added only when mediaFile is set.
     */
    public MediaInfo buildCastMedia(String id, String sub, String title, String url, String image, String address) {

        Logger.log("cvrt","fileUrl : "+url);
        Logger.log("cvrt","subTitle : "+sub);
        Logger.log("cvrt","title : "+id);
        Logger.log("cvrt","studio : "+title);
        Logger.log("cvrt","imgUrl : "+image);


        MediaMetadata cast_metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        cast_metadata.putString(MediaMetadata.KEY_SUBTITLE,sub);
        cast_metadata.putString(MediaMetadata.KEY_TITLE,id);
        cast_metadata.putString(MediaMetadata.KEY_STUDIO,title);

        cast_metadata.putString("MEDIA_PATH", url);
        cast_metadata.putString("IMAGE_PATH", image);

        if (mediaFile != null) {
            Logger.log("cvrt", "MEDIA_WIDTH : " + mediaFile.getScaleX());

            Logger.log("cvrt", "MEDIA_SIZE : " + mediaFile.getFileSize());

            cast_metadata.putInt("MEDIA_WIDTH", 368);
            cast_metadata.putInt("MEDIA_HEIGHT", 272);
            cast_metadata.putTimeMillis("MEDIA_SIZE", mediaFile.getFileSize());
        }


        cast_metadata.addImage(new WebImage(Uri.parse(image)));

        // Describes the stream as buffered MP4 content.
        MediaInfo media = new MediaInfo.Builder(address).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4").setMetadata(cast_metadata)
        .build();
        return media;
    }

    /**
     * Confirming an error closes the activity and clears isOpenFailed.
     */
    private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            isOpenFailed = false;
            finish();
        }
    };

    /**
     * Buffering start shows the loading bar; buffering end and any other info code hide it.
     * Returning false leaves the event unhandled for the player.
     */
    private VideoPlayerView.InfoCallback infoListener = new VideoPlayerView.InfoCallback() {
        @Override
        public boolean onInfo(Object player, MediaPlayer mp, int what, int status) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    setLoadingVisible(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    setLoadingVisible(false);
                    break;
                default:
                    setLoadingVisible(false);
            }
            return false;
        }
    };

    private VideoPlayerView.BufferingCallback bufferListener = new VideoPlayerView.BufferingCallback() {
        @Override
        public void onBuffering(Object p, MediaPlayer player, int percent) {
        }
    };

    /**
     * INVISIBLE rather than GONE, so the bar keeps its place in the layout.
     */
    public void setLoadingVisible(boolean visible) {
        loadingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private PlayerControls.TouchCallback touchListener = new PlayerControls.TouchCallback() {
        @Override
        public void onTouch(View v, MotionEvent motionEvent, int progress) {

            // A null view means a zoom gesture, and progress is then a percentage for applyZoom.
            if (v == null) {
                applyZoom(progress);
            } else
            if (v.getId() == MediaPlayerController.seekBarId) {
                // The position at touch-down is kept so each seek can show how far it moved from
                // there.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    lastSeekPosition =player.getCurrentPosition();
                }

                // MOVE seeks come at least 30 ms apart, and changes smaller than 2 progress units
                // are skipped. With a pinned range, seeks at or beyond range.end / range.total are
                // refused: for end 300 and total 600 the limit is 50 percent, so a move to 310000
                // of 600000 (51.7 percent) is ignored.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE|| motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        if (System.currentTimeMillis() - lastSeekTime < 30) {
                            return;
                        }
                        lastSeekTime = System.currentTimeMillis();
                    }
                    int newPos = ((SeekBar) v).getProgress();
                    int max = ((SeekBar) v).getMax();
                    if (Math.abs(lastSeekProgress - newPos) < 2) {
                        return;
                    }
                    if (player == null || controller == null
                            || (mediaFile.range != null && mediaFile.pinned && (float) newPos / max * 100
                            >= (float) mediaFile.range.end / mediaFile.range.total * 100)) {
                        return;
                    }
                    player.seekTo(newPos);
                    controller.setPositionText(newPos);
                    controller.showPositionDelta(lastSeekPosition,newPos);
                    Logger.log("seeking", "찾기찾기" +newPos);
                }
                // Recorded only when the touch is not dropped above, including on ACTION_DOWN, so
                // the next move is measured from it.
                lastSeekProgress = ((SeekBar) v).getProgress();
            }
        }
    };

    private PlayerControls.ClickCallback clickListener = new PlayerControls.ClickCallback() {

        @Override
        public void onClick(View v, int action) {
            // Every button action needs a player, so clicks before initPlayer do nothing.
            if (player != null) {
                if (action == MediaPlayerController.settingButtonId) {
                    showSettingPopup();
                } else if (action == 53532) {// 재생/일시정지 토글
                    if (!player.isPlaying()) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        player.start();
                    } else {
                        player.pause();
                    }
                } else if (action == MediaPlayerController.startPauseButtonId) {//버튼을 눌러서 play,pause 동작
                    // The button's toggled state after the click decides the action: toggled
                    // starts playback after taking audio focus, otherwise it pauses.
                    if (v instanceof PlayButton) {
                        if (((MediaPlayerButton) v).isToggled()) {
                            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            player.start();
                        } else {
                            player.pause();
                        }
                    }
                } else if (action == MediaPlayerController.fileListButtonId) {
                    finish();
                } else if (action == MediaPlayerController.prevButtonId) {
                    // Rewind and fast-forward move 10 s from the current position and pass the
                    // result to seekTo as computed.
                    int currentPos = player.getCurrentPosition();
                    int newPos = currentPos - 10000;
                    player.seekTo(newPos);
                } else if (action == MediaPlayerController.fastButtonId) {
                    int currentPos = player.getCurrentPosition();
                    int newPos = currentPos + 10000;
                    player.seekTo(newPos);
                } else if (action == MediaPlayerController.scaleButtonId) {

                    scaleIndicator.setVisibility(View.INVISIBLE);

                    // Each press moves to the next mode in ScaleCalculator.scaleModes: with 3
                    // modes, index 3 (mode 0) becomes 4, giving scaleModes[1]. A center message
                    // names the new mode only for flag values 0, 1 and 2.
                    scaleModeIndex++;
                    int flags = ScaleCalculator.scaleModes[scaleModeIndex % ScaleCalculator.modeCount];

                    applyScaleMode(flags);

                    switch (flags) {
                        case 0:
                            controller.showCenterMessage(0,"",getResources().getString(AppResources.StringRes.activity_mediaplayer_media_scale1));
                            break;
                        case 1:
                            controller.showCenterMessage(0,"",getResources().getString(AppResources.StringRes.activity_mediaplayer_media_scale2));
                            break;
                        case 2:
                            controller.showCenterMessage(0,"",getResources().getString(AppResources.StringRes.activity_mediaplayer_media_scale3));
                            break;
                    }

                } else if (action == MediaPlayerController.lockButtonId) {// 스크린 버튼 클릭(센서 작동 시작)
                    // Arms the orientation listener to capture the current angle once, then flips
                    // the requested orientation.
                    isOrientationPending = true;// 최초 1회 센서 검사만 진행하게 하기위한 플래그
                    isRotatingByButton = true;// 화면전환 버튼으로 센서리스너를 ON 해준다.
                    toggleOrientation();
                    Logger.log("ori0","화면전환버튼클릭");

                } else if (action == MediaPlayerController.appButtonId) {
                    // The same button opens and closes the playlist panel.
                    if (!isSidePanelShown) {
                        showSidePanel();
                    } else {
                        hideSidePanel();
                    }
                } else if (action == MediaPlayerController.popupButtonId) {
                    // Before going to the background, the position is written to the history row
                    // and the multimode preference is set; VideoService is started and the task is
                    // moved back. onResume reopens the stream from preferences when that flag is
                    // set at that time.
                    pausePosition = player.getCurrentPosition();
                    Prefs.putBoolean("PREFERENCE_MEDIA_MULTIMODE", true);
                    database.updatePauseTime(historyDb.get("file_name"),pausePosition);
                    Logger.log("url:","db fixed pause time: "+historyDb.get("file_name")+"/"+pausePosition);
                    startService(new Intent(MediaPlayerActivity.this, VideoService.class));
                    moveTaskToBack(true);
                }
                // Redraws the view that was clicked, so its new state shows.
                if(v!=null)
                v.invalidate();

            }
        }
    };

    /**
     * Fits the video to the screen for a scale mode. The real screen size and the decoder's video
     * size go through ScaleCalculator. The result is kept in videoSize, stored with the flags on
     * currentMediaFile, and turned into a TextureView matrix that scales the display-sized view
     * down and centers it. Example: display 1920 x 1080 and scaled size 1440 x 1080 give a scale
     * of 0.75 x 1 and a shift of (240, 0).
     */
    private void applyScaleMode(int flags) {
        if (player != null) {

            WithDisplaySize screenSize = getScreenSize(context);

            WithDisplaySize originalVideoSize = player.getVideoSize();

            // Without a current file or a known video size only the button icon changes, and
            // videoSize keeps its earlier value.
            if (currentMediaFile != null&&originalVideoSize!=null) {

                ScaleModeButton btn = (ScaleModeButton) controller.findChildView(MediaPlayerController.scaleButtonId);
                btn.setDrawable(flags);

                currentMediaFile.setFlags(flags);
                currentMediaFile.setScaleX(originalVideoSize.width);
                currentMediaFile.setScaleY(originalVideoSize.height);

                videoSize = ScaleCalculator.computeScaledSize(originalVideoSize, screenSize, flags);
                player.setVideoSize(videoSize);

                float screenWidth,screenHeight;
                screenWidth  =  getWindowManager().getDefaultDisplay().getWidth();
                screenHeight =   getWindowManager().getDefaultDisplay().getHeight();

                Matrix newMatrix = new Matrix();
                textureView.getTransform(newMatrix);
                newMatrix.setScale(videoSize.width/screenWidth,videoSize.height/screenHeight);
                newMatrix.postTranslate(screenWidth / 2 - videoSize.width / 2, screenHeight / 2 - videoSize.height / 2);
                textureView.setTransform(newMatrix);

                if(!player.isPlaying()) player.seekTo(player.getCurrentPosition());
            }

            // Runs in both cases, so the icon follows the mode even before the video size is
            // known.
            ScaleModeButton btn = (ScaleModeButton) controller.findViewById(MediaPlayerController.scaleButtonId);
            btn.setDrawable(flags);
        }
    }

    /**
     * getRealSize includes the areas under the system bars. On platforms without it the
     * NoSuchMethodError falls back to DeviceInfo's width and height.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private WithDisplaySize getScreenSize(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WithDisplaySize size = new WithDisplaySize();
        try {
            Point point = new Point();
            display.getRealSize(point);
            size.width = point.x;
            size.height = point.y;
        } catch (NoSuchMethodError e) {
            size = new WithDisplaySize(DeviceInfo.getWidth(), DeviceInfo.getHeight());
        }
        return size;
    }

    /**
     * Resizes the player view to a percentage of the current scaled size, using integer division:
     * 1280 x 720 at 150 gives 1920 x 1080, and at 33 gives 422 x 237. videoSize must already be
     * set.
     */
    private void applyZoom(int value) {

        WithDisplaySize videoRatio = videoSize;

        if (scaledSize == null) {
            scaledSize = new WithDisplaySize(videoRatio.width, videoRatio.height);
        }
        scaledSize.width = (videoRatio.width * value) / 100;
        scaledSize.height = (videoRatio.height * value) / 100;

        player.setVideoSize(scaledSize);
    }

    /**
     * Requests the axis opposite to isLandscape, within which the sensor may still flip the
     * screen.
     */
    private void toggleOrientation() {

        Logger.log("ori","화면전환");
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Handles orientation changes in place. It closes the side panel at once, updates isLandscape
     * from the new configuration, closes the settings popup, and then recomputes margins and the
     * video fit for the new display size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isSidePanelShown){
            webViewLayout.setVisibility(View.GONE);
            hideSidePanel();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//세로
            isLandscape = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//가로
            isLandscape = true;
        }
        if (isSettingShown) {
            settingPopup.dismiss();
        }


        controller.applyOrientationMargins(isPortrait());
        applyScaleMode(ScaleCalculator.scaleModes[scaleModeIndex % ScaleCalculator.modeCount]);
    }

    /**
     * Runs until `playing` is cleared. It wakes about every 200 ms and posts updateRunnable to the
     * UI thread unless paused. An interrupt is only printed, and the loop then checks `playing`
     * again.
     */
    private class PositionThread extends Thread {
        @Override
        public void run() {
            super.run();
            Logger.log("cvrt","쓰레드시작");
            while (playing) {
                try {
                    if (paused) {
                        // 일시정지 중에도 바쁜 대기를 하지 않도록 잠시 쉰다
                        Thread.sleep(200);
                        continue;
                    }

                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(updateRunnable);
            }
        }
    }

    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // The clock is refreshed on every tick, even before a file or player exists.
            controller.setDateTime(System.currentTimeMillis());
            // Fills in the controller's duration once it is known, copies the duration and current
            // position onto currentMediaFile through its start and end position setters, and
            // drives the controller's position, buffering and play button from them.
            if ( currentMediaFile != null&&player!=null) {
                if (controller.getDuration() < 1) {
                    controller.setDuration(player.getDuration());
                }
                currentMediaFile.setStartPosition(player.getDuration());
                currentMediaFile.setEndPosition(player.getCurrentPosition());
                isPlaying = player.isPlaying();
                playButton.setPlaying(isPlaying);
                controller.setPosition((int) currentMediaFile.getEndPosition());
                controller.setBufferingPosition(playerView.getBufferPercentage());
            }
        }
    };

    /**
     * A locked controller only shows its lock notice, an open side panel closes first, and only
     * then does back leave the activity.
     */
    @Override
    public void onBackPressed() {

        if (controller != null && controller.isLocked()) {
            controller.showLockNotice();
        } else if (isSidePanelShown) {
            hideSidePanel();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Launch helper for callers outside an activity, hence FLAG_ACTIVITY_NEW_TASK. No index extra
     * is added, so playlistIndex stays -1.
     */
    public static void startPlayer(Context context, String mediaUrl, String subject) {

        EntalMediaFile mediaFile = EntalMediaFile.createInstance(mediaUrl, subject);
        mediaFile.setMode(1);

        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("INTENT_MEDIA_PLAYER_DATA", mediaFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Logger.log("url", "startMediaPlayer E:"+System.currentTimeMillis());
    }

    /**
     * Local server address on this device's Wi-Fi IP at port 5000, used as the cast content
     * address.
     */
    public String getServerUrl() {
        return "http://" + getIpAddress(this) + ":5000";
    }

    @SuppressLint("DefaultLocale")
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int val = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d", val & 0xff, val >> 8 & 0xff, val >> 16 & 0xff, val >> 24 & 0xff);
    }

}
