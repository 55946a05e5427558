/*
 * Robolectric tests that drive MediaPlayerActivity through the PlayerHost fixture and check what a
 * user would see and what gets stored. They cover play, pause and seek controls, the resume
 * prompt, scale, lock and orientation buttons, and drag gestures. They also cover the settings
 * popup and guide, the open-failure dialog, saving the pause position, and the playlist WebView
 * with its JavaScript bridge. Finally they check pauses caused by the headset, a ringing phone and
 * lost audio focus. Most tests begin with openAndPlay(saved position), then act on views found by
 * id and read the shadow MediaPlayer. Delays advance the main looper through tick, idleFor or
 * ShadowLooper rather than real time.
 */
package com.zaltalia.app.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltalia.app.player.AppResources;

import java.io.IOException;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * PlayerHost supplies app, activity, controller, db, URL and DURATION, plus the openAndPlay, find,
 * tap, tick, idleFor, createSurface, handOver, playFromPortal, playerThreads and mediaPlayer
 * helpers used below.
 */
public class MediaPlayerActivityTest extends PlayerHost {
    @Test
    public void controlsToggleAndSeek() throws Exception {
        openAndPlay(0);
        View play = find(MediaPlayerController.startPauseButtonId);
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(AppResources.DrawableRes.mediaplayer_ui_button_pause_press, background(play));

        long down = SystemClock.uptimeMillis();
        // A press that drags out to three times the button's size and lifts there leaves the
        // PlayButton toggled but does not pause, because the finger left the button before it was
        // lifted.
        play.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, play.getWidth() / 2f, play.getHeight() / 2f));
        play.dispatchTouchEvent(event(down + 50, MotionEvent.ACTION_MOVE, play.getWidth() * 3, play.getHeight() * 3));
        play.dispatchTouchEvent(event(down + 100, MotionEvent.ACTION_UP, play.getWidth() * 3, play.getHeight() * 3));
        assertTrue(((PlayButton) play).isToggled());
        assertTrue(mediaPlayer().isPlaying());

        // A real tap pauses; after tick the background has switched to the play drawable, and a
        // second tap resumes.
        tap(play);
        tick();
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(AppResources.DrawableRes.mediaplayer_ui_button_play_press, background(play));
        tap(play);
        assertTrue(mediaPlayer().isPlaying());

        View screen = find(AppResources.IdRes.mediaPlayerController_mediapalyer_ui_control);
        long now = SystemClock.uptimeMillis();
        // Two quick taps 100 ms apart at the same point of the control surface count as a double
        // tap, and that pauses playback.
        screen.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, 60, 150));
        screen.dispatchTouchEvent(event(now + 20, MotionEvent.ACTION_UP, 60, 150));
        screen.dispatchTouchEvent(event(now + 100, MotionEvent.ACTION_DOWN, 60, 150));
        screen.dispatchTouchEvent(event(now + 120, MotionEvent.ACTION_UP, 60, 150));
        assertFalse(mediaPlayer().isPlaying());

        mediaPlayer().start();
        mediaPlayer().seekTo(60000);
        ShadowLooper.idleMainLooper();
        // Seek buttons step by 10 s: from 60000 one forward tap gives 70000, then two back taps
        // give 50000, within 1 s, and playback keeps running.
        tap(find(MediaPlayerController.fastButtonId));
        assertEquals(70000, mediaPlayer().getCurrentPosition(), 1000);
        tap(find(MediaPlayerController.prevButtonId));
        tap(find(MediaPlayerController.prevButtonId));
        assertEquals(50000, mediaPlayer().getCurrentPosition(), 1000);
        assertTrue(mediaPlayer().isPlaying());

        mediaPlayer().pause();
        SeekBar seekBar = (SeekBar) find(MediaPlayerController.seekBarId);
        now = SystemClock.uptimeMillis();
        // Dragging the thumb from a tenth of the bar to its middle while paused makes the player
        // seek to the bar's progress, which lies within 10% of DURATION / 2.
        seekBar.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 10f, 5));
        seekBar.dispatchTouchEvent(event(now + 100, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, 5));
        seekBar.dispatchTouchEvent(event(now + 200, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, 5));
        tick();
        assertEquals(seekBar.getProgress(), mediaPlayer().getCurrentPosition());
        assertTrue(Math.abs(mediaPlayer().getCurrentPosition() - DURATION / 2) < DURATION / 10);
    }

    @Test
    public void opensPlaysAndOffersToResumeFromTheSavedPosition() throws Exception {
        openAndPlay(120000);
        TextView title = (TextView) find(MediaPlayerController.fileNameTextId);
        assertEquals("첫 화", title.getText().toString());
        // The title view is wide enough to show the whole title without cutting it off.
        assertTrue(title.getWidth() >= title.getPaint().measureText("첫 화"));
        assertEquals(DURATION, ((SeekBar) find(MediaPlayerController.seekBarId)).getMax());
        // The seek bar's max is DURATION in ms, and the duration text keeps a two-digit zero hour,
        // showing DURATION as 00:10:00.
        assertEquals("00:10:00", ((TextView) find(MediaPlayerController.durationTextId)).getText().toString());
        assertEquals(View.INVISIBLE, find(AppResources.IdRes.progressBar_mediaplayer_loadingbar).getVisibility());
        assertTrue(mediaPlayer().isPlaying());

        // A saved position of 120000 brings up the resume dialog, and its positive button seeks
        // there.
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("이어보기", shadowOf(resume).getTitle().toString());
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Math.abs(mediaPlayer().getCurrentPosition() - 120000) < 1000);
    }

    @Test
    public void eachScreenPlaysTheFileItWasStartedWith() {
        String other = "http://cdn.webfile.example/v/201.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(DURATION, 100));
        handOver(URL, 0);
        // Starting a second player before the first screen is built must not change the first
        // screen: built from the first intent, it shows the first title and plays URL.
        MediaPlayerActivity.startPlayer(app, URL, "첫 화");
        Intent first = shadowOf(app).getNextStartedActivity();
        MediaPlayerActivity.startPlayer(app, other, "둘째 화");
        activity = Robolectric.buildActivity(MediaPlayerActivity.class, first).setup().get();
        assertEquals("첫 화", ((TextView) find(MediaPlayerController.fileNameTextId)).getText().toString());
        // The data source is only checked after createSurface, since playback waits for a surface.
        createSurface();
        assertEquals(DataSource.toDataSource(URL), shadowOf(mediaPlayer()).getDataSource());
    }

    @Test
    public void aPauseBeforeTheMediaIsPreparedDropsTheStartWaitingForIt() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(DURATION, 100));
        VideoPlayerView view = new VideoPlayerView(app);
        // start and then pause before any surface exists: once the surface arrives, the start that
        // was waiting is dropped and the view stays paused, while a later start plays.
        view.setDataSource(URL, true);
        view.start();
        view.pause();
        createSurface((SurfaceView) view.getChildAt(0));
        assertFalse(view.isPlaying());
        view.start();
        assertTrue(view.isPlaying());
    }

    @Test
    public void theScreenListensToTheSensorWhileShownAndClosingEndsItsThreads() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Threads alive before and after opening are compared, so the threads the player starts
        // can be told apart from existing ones.
        Set<Thread> before = playerThreads();
        openAndPlay(0);
        Set<Thread> opened = playerThreads();
        opened.removeAll(before);
        // With an accelerometer present, three sensor listeners are registered while the screen is
        // shown; pausing removes one and resuming adds it back.
        assertEquals(3, shadowOf(sensors).getListeners().size());
        controller.pause();
        assertEquals(2, shadowOf(sensors).getListeners().size());
        controller.resume();
        assertEquals(3, shadowOf(sensors).getListeners().size());

        // After destroy no listener remains, and every thread the player started must end within 2
        // s; the thread's class name labels a failure.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        for (Thread thread : opened) {
            thread.join(2000);
            assertFalse(thread.getClass().getName(), thread.isAlive());
        }
    }

    @Test
    public void aSavedPositionInTheLastMinuteStartsFromTheBeginning() throws Exception {
        // A saved position exactly one minute before the end shows no resume prompt and starts
        // from 0, so the boundary minute counts as finished.
        openAndPlay(DURATION - 60000);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(mediaPlayer().isPlaying());
        assertTrue(mediaPlayer().getCurrentPosition() < 1000);
    }

    @Test
    public void scaleLockOrientationAndVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        openAndPlay(0);
        View scale = find(MediaPlayerController.scaleButtonId);
        TextView message = (TextView) find(AppResources.IdRes.textView_mediaplayercontroller_center_textview2);
        // Three scale clicks cycle the message and button through modes 2, 3 and back to 1.
        String[] messages = {"화면 꽉 채우기", "화면 늘이기", "화면 비율 맞춤"};
        int[] drawables = {AppResources.DrawableRes.mediaplayer_ui_button_scalemode2,
                AppResources.DrawableRes.mediaplayer_ui_button_scalemode3, AppResources.DrawableRes.mediaplayer_ui_button_scalemode1};
        for (int i = 0; i < 3; i++) {
            scale.performClick();
            assertEquals(messages[i], message.getText().toString());
            assertEquals(drawables[i], background(scale));
        }

        View lock = find(AppResources.IdRes.lock_view);
        View notice = find(AppResources.IdRes.lock_view_container);
        View fast = find(MediaPlayerController.fastButtonId);
        int[] lockAt = new int[2], fastAt = new int[2];
        lock.getLocationInWindow(lockAt);
        fast.getLocationInWindow(fastAt);
        // The lock toggle sits entirely to the right of the fast-forward button.
        assertTrue(lockAt[0] >= fastAt[0] + fast.getWidth());
        // Locking shows the lock message and the lock-on background, and the notice hides again
        // after 2 s.
        tap(lock);
        assertEquals("화면이 잠겼습니다.", message.getText().toString());
        assertEquals(AppResources.DrawableRes.small_lock_on, background(lock));
        idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, notice.getVisibility());
        // While locked, a tap on fast-forward only brings the notice back: the position moves by
        // less than 1 s.
        int position = mediaPlayer().getCurrentPosition();
        tap(fast);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(mediaPlayer().getCurrentPosition() - position < 1000);
        idleFor(Duration.ofSeconds(2));
        // Back is swallowed while locked: the notice shows and the activity does not finish.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertFalse(activity.isFinishing());
        tap(lock);
        assertFalse(((MediaPlayerController) find(AppResources.IdRes.mediaPlayerController_mediapalyer_ui_control)).isLocked());
        assertEquals(AppResources.DrawableRes.small_lock_off, background(lock));

        // This controller button switches the requested orientation between sensor landscape and
        // sensor portrait; a landscape configuration change in between neither finishes the
        // activity nor stops playback.
        find(MediaPlayerController.lockButtonId).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertFalse(activity.isFinishing());
        assertTrue(mediaPlayer().isPlaying());
        find(MediaPlayerController.lockButtonId).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // Each volume key moves the music stream by one step: 5 → 6, then 6 → 4 after two presses
        // down.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** A finger goes down at the first point and moves through the others; it is lifted later. */
    private void drag(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        // xy holds x,y pairs; each pair after the first becomes a MOVE 20 ms after the previous
        // one.
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(event(now + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
    }

    private void lift(View view) {
        // Lifting at 0,0 then idling the main looper lets the work the controller posted on
        // release run before the next drag.
        view.dispatchTouchEvent(event(SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dragsChangeBrightnessOnTheLeftVolumeOnTheRightAndSeekAcross() throws Exception {
        openAndPlay(0);
        View screen = find(AppResources.IdRes.mediaPlayerController_mediapalyer_ui_control);
        // An upward drag of 40 px at x=60, on the left side, sets the window brightness to 138/255
        // and shows customProgress1.
        drag(screen, 60, 200, 60, 180, 60, 160);
        assertEquals(138 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.VISIBLE, find(AppResources.IdRes.customProgress1).getVisibility());
        lift(screen);

        // The same drag at x=260, on the right side, shows customProgress2 and hides
        // customProgress1.
        drag(screen, 260, 200, 260, 180);
        assertEquals(View.VISIBLE, find(AppResources.IdRes.customProgress2).getVisibility());
        assertEquals(View.INVISIBLE, find(AppResources.IdRes.customProgress1).getVisibility());
        lift(screen);

        int start = mediaPlayer().getCurrentPosition();
        // A horizontal drag seeks forward by 100 * 130 / width seconds with integer division; on a
        // 650 px wide surface that is 20 s after the start position.
        drag(screen, 100, 150, 120, 150, 220, 150);
        ShadowLooper.idleMainLooper();
        int seconds = 100 * 130 / screen.getWidth();
        assertTrue(Math.abs(mediaPlayer().getCurrentPosition() - (start + seconds * 1000)) < 1000);
        lift(screen);
    }

    @Test
    public void settingsPopupShowsTheGuideAndTogglesLandscape() throws Exception {
        openAndPlay(0);
        // The settings button opens a PopupWindow with the landscape row, its checkbox and the
        // guide item.
        tap(find(MediaPlayerController.settingButtonId));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View landscapeRow = popup.getContentView().findViewById(AppResources.IdRes.Landscape_setting);
        CheckBox checkBox = popup.getContentView().findViewById(AppResources.IdRes.checkBox);
        // Tapping the row sets PREFERENCE_MEDIA_LANDSCAPE and checks the box, and tapping the box
        // clears the preference again.
        landscapeRow.performClick();
        assertTrue(Prefs.getBoolean("PREFERENCE_MEDIA_LANDSCAPE"));
        assertTrue(checkBox.isChecked());
        checkBox.performClick();
        assertFalse(Prefs.getBoolean("PREFERENCE_MEDIA_LANDSCAPE"));

        // The guide item closes the popup and, while the guide shows, sets the landscape
        // preference and requests sensor landscape.
        popup.getContentView().findViewById(AppResources.IdRes.playerGuide_setting).performClick();
        assertFalse(popup.isShowing());
        assertTrue(Prefs.getBoolean("PREFERENCE_MEDIA_LANDSCAPE"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        View decor = activity.getWindow().getDecorView();
        View close = decor.findViewById(com.zaltalia.app.player.R.id.button_control_mediaplayer_playerguide_close);
        assertTrue(close.isShown());
        // Closing the guide removes its close button from the decor view and clears the landscape
        // preference.
        close.performClick();
        assertEquals(null, decor.findViewById(com.zaltalia.app.player.R.id.button_control_mediaplayer_playerguide_close));
        assertFalse(Prefs.getBoolean("PREFERENCE_MEDIA_LANDSCAPE"));

        // A guide made with false can be shown twice in a row without hiding the player root.
        PlayerGuideView guide = new PlayerGuideView(activity, false);
        guide.show();
        guide.show();
        assertTrue(find(AppResources.IdRes.relativeLayout_mediaPlayerView_mediapalyer_root).isShown());
        guide.dismiss();

        // The file list button finishes the activity.
        find(MediaPlayerController.fileListButtonId).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUrlThePlayerRejectsShowsTheErrorOnceAndOkCloses() {
        String broken = "http://cdn.webfile.example/v/broken.mp4";
        // With an IOException registered for this URL, setting the data source fails; a second
        // surface still yields only one error dialog, and its OK button finishes the activity.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unsupported"));
        playFromPortal(broken, 0);
        createSurface();
        createSurface();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("파일 열기 실패", shadowOf(error).getTitle().toString());
        assertEquals("영상을 열 수 없습니다.\n주소를 확인해 주세요.", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseSavesThePositionInTheHistory() throws Exception {
        openAndPlay(0);
        // After 30 s of play, pause stores the position both in the F200 history row and in
        // PREFERENCE_MEDIA_PAUSE_TIME.
        idleFor(Duration.ofSeconds(30));
        int position = mediaPlayer().getCurrentPosition();
        assertTrue(position >= 30000);
        controller.pause();
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(String.valueOf(position), db.getContents("F200").get("pause_time"));
        assertEquals(position, Prefs.getInt("PREFERENCE_MEDIA_PAUSE_TIME"));

        controller.resume();
        // A pause inside the last minute stores one minute before the end instead: seeking to
        // DURATION - 30000 saves DURATION - 60000.
        mediaPlayer().seekTo(DURATION - 30000);
        ShadowLooper.idleMainLooper();
        controller.pause();
        assertEquals(String.valueOf(DURATION - 60000), db.getContents("F200").get("pause_time"));
    }

    @Test
    public void playlistPanelPlaysTheNextItemAndHandsAUrlToThePortal() throws Exception {
        String next = "http://cdn.webfile.example/v/201.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(300000, 100));
        openAndPlay(0);
        WebView list = (WebView) find(AppResources.IdRes.webViewList);
        // The playlist WebView loads the portal's play_list page for contents C100 and file F200.
        assertEquals("https://m.mediaportal.example/asp_app/video_player/player.php?mode=play_list&bbs_idx=C100&file_idx=F200",
                shadowOf(list).getLastLoadedUrl());
        // Another play_list page stays inside the WebView (false), while other portal paths and
        // other hosts are overridden (true).
        assertFalse(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list,
                "https://m.mediaportal.example/asp_app/video_player/player.php?mode=play_list&bbs_idx=C100&file_idx=F201"));
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "http://m.mediaportal.example/asp_app/"));
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "https://elsewhere.example/"));
        View panel = find(AppResources.IdRes.webViewLayout);
        // A tap on the app button shows the panel; a second click hides it after its animation,
        // which takes less than 1 s.
        tap(find(MediaPlayerController.appButtonId));
        assertEquals(View.VISIBLE, panel.getVisibility());
        find(MediaPlayerController.appButtonId).performClick();
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());

        // Gives the TextureView a SurfaceTexture and reports it available, since Robolectric does
        // not create one.
        TextureView texture = (TextureView) find(AppResources.IdRes.textureView);
        SurfaceTexture surfaceTexture = new SurfaceTexture(false);
        texture.setSurfaceTexture(surfaceTexture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 320, 240);

        idleFor(Duration.ofSeconds(30));
        WebPlayerBridge bridge = (WebPlayerBridge) shadowOf(list).getJavascriptInterface("bankplayer");
        Set<Thread> threads = playerThreads();
        // bridge.play switches files: F200 keeps its position of 30 s or more, F201 gets a new row
        // at 0, the list reloads for F201 and the title changes. Within 500 ms the new URL plays,
        // and no new player threads are started.
        bridge.play("{\"ContentsID\":\"C100\",\"PlayNum\":4,\"FileID\":\"F201\",\"FileTitle\":\"둘째 화\",\"Url\":\"" + next + "\"}", true);
        ShadowLooper.idleMainLooper();
        assertTrue(Integer.parseInt(db.getContents("F200").get("pause_time")) >= 30000);
        assertEquals("0", db.getContents("F201").get("pause_time"));
        assertEquals("https://m.mediaportal.example/asp_app/video_player/player.php?mode=play_list&bbs_idx=C100&file_idx=F201",
                shadowOf(list).getLastLoadedUrl());
        assertEquals("둘째 화", ((TextView) find(MediaPlayerController.fileNameTextId)).getText().toString());
        idleFor(Duration.ofMillis(500));
        assertEquals(DataSource.toDataSource(next), shadowOf(mediaPlayer()).getDataSource());
        assertTrue(mediaPlayer().isPlaying());
        assertTrue(threads.containsAll(playerThreads()));

        // Playing F201 to its 300000 ms end asks the page for PlayNum + 1, that is 4 + 1 = 5, and
        // deletes F201's history row.
        idleFor(Duration.ofSeconds(300));
        assertEquals("javascript:nextPlayInfo('5')", shadowOf(list).getLastLoadedUrl());
        assertFalse(db.containsFile("F201"));

        find(MediaPlayerController.appButtonId).performClick();
        // closeWebviewList hides the panel the same way the app button does.
        bridge.closeWebviewList();
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
        // setFinishPlayer stores a URL in PREFERENCE_MEDIA_GOTOURL and finishes; an empty string
        // removes the preference, so it reads null.
        bridge.setFinishPlayer("http://m.webfile.example/mypage");
        ShadowLooper.idleMainLooper();
        assertEquals("http://m.webfile.example/mypage", Prefs.getString("PREFERENCE_MEDIA_GOTOURL"));
        assertTrue(activity.isFinishing());
        bridge.setFinishPlayer("");
        ShadowLooper.idleMainLooper();
        assertEquals(null, Prefs.getString("PREFERENCE_MEDIA_GOTOURL"));
    }

    @Test
    public void headsetRingingAndLostFocusPauseThePlayerUntilItPauses() throws Exception {
        openAndPlay(0);
        // Plugging a headset in (state 1) keeps playing; unplugging it (state 0) pauses.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(mediaPlayer().isPlaying());
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertFalse(mediaPlayer().isPlaying());

        mediaPlayer().start();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertFalse(mediaPlayer().isPlaying());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Both permanent and transient focus loss pause, and regaining focus does not restart
        // playback.
        for (int loss : new int[]{AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT}) {
            mediaPlayer().start();
            focus.onAudioFocusChange(loss);
            assertFalse(mediaPlayer().isPlaying());
        }
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(mediaPlayer().isPlaying());

        // After controller.pause, a player started again by hand is no longer paused by unplugging
        // or by ringing.
        controller.pause();
        mediaPlayer().start();
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertTrue(mediaPlayer().isPlaying());
    }
}
