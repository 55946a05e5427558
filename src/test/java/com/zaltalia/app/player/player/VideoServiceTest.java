/*
 * Tests the popup video service from its hand-over through to teardown. popUp plays the full
 * player for thirty seconds and presses its popup button, then checks the multimode flag, the
 * saved pause time and the service intent. It then stops the activity, creates the service and
 * finds the window view that holds the VideoView. prepared stands in for the VideoView finishing
 * preparation. The tests cover resuming from the saved position, auto-hiding controls, dragging
 * and pinch resizing, returning by double tap or buttons, asking the hidden page for the next item
 * on completion, and pausing on outside events until destroy.
 */
package com.zaltalia.app.player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.zaltalia.app.player.AppResources;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

public class VideoServiceTest extends PlayerHost {
    /**
     * Set by popUp. window is the view the service added to the window manager, and videoView is
     * found inside it.
     */
    private ServiceController<VideoService> serviceController;
    private VideoService service;
    private View window;
    private VideoView videoView;

    /** The player's popup button hands over to the service, which the platform then creates. */
    private void popUp() throws InterruptedException {
        openAndPlay(0);
        // Lets the fake playback advance, so there is a current position to save.
        idleFor(Duration.ofSeconds(30));
        int position = mediaPlayer().getCurrentPosition();
        find(MediaPlayerController.popupButtonId).performClick();
        assertTrue(Prefs.getBoolean("PREFERENCE_MEDIA_MULTIMODE"));
        // The database stores pause_time as text, so the number is compared in its string form.
        assertEquals(String.valueOf(position), db.getContents("F200").get("pause_time"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VideoService.class.getName(), start.getComponent().getClassName());
        // The full player leaves the foreground before the service is built from the recorded
        // intent.
        controller.pause().stop();

        serviceController = Robolectric.buildService(VideoService.class, start).create();
        service = serviceController.get();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Scans every view the service added and keeps the one that contains the VideoView id. If
        // none matches, window stays null and the next line throws.
        for (View added : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (added.findViewById(AppResources.IdRes.videoView) != null) {
                window = added;
            }
        }
        videoView = window.findViewById(AppResources.IdRes.videoView);
    }

    /** The popup's VideoView has prepared its media. */
    private void prepared() {
        ShadowVideoView shadow = shadowOf(videoView);
        // The shadow has no duration of its own. Setting DURATION and then calling the stored
        // prepared listener acts as the platform's preparation callback.
        shadow.setDuration(DURATION);
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        ShadowLooper.idleMainLooper();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static MotionEvent pointers(long time, int action, float spacing) {
        // Builds two pointers, ids 0 and 1, at the same y, with x values 50 and 50 plus spacing.
        // The spacing is therefore the distance between the fingers.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 50;
        coords[1].x = 50 + spacing;
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePopupPlaysFromTheSavedPositionAndMovesAndResizes() throws Exception {
        popUp();
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(URL, shadow.getVideoURIString());
        // The position popUp saved, read back as a number.
        int saved = Integer.parseInt(db.getContents("F200").get("pause_time"));
        View controls = window.findViewById(AppResources.IdRes.btnStartClick);
        View playButton = window.findViewById(AppResources.IdRes.btnStart);
        assertEquals(View.GONE, controls.getVisibility());

        prepared();
        assertEquals(saved, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
        // The controls show once preparation is done, with the pause drawable on the play button,
        // and after three seconds of looper time they hide again.
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(AppResources.DrawableRes.mediaplayer_ui_button_pause_press, background(playButton));
        idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, controls.getVisibility());

        // Each click on the controls area toggles playback and swaps the play button's drawable.
        controls.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(AppResources.DrawableRes.mediaplayer_ui_button_play_press, background(playButton));
        controls.performClick();
        assertTrue(videoView.isPlaying());

        // Dragging from (100, 100) to (150, 180) is an offset of (50, 80). The window's layout
        // position ends at exactly that offset, so it started at (0, 0).
        window.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 100, 100));
        window.dispatchTouchEvent(event(50, MotionEvent.ACTION_MOVE, 150, 180));
        window.dispatchTouchEvent(event(100, MotionEvent.ACTION_UP, 150, 180));
        assertEquals(50, params().x);
        assertEquals(80, params().y);

        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // The popup starts two thirds as wide as the screen, so a 480-pixel screen gives 320.
        assertEquals(screenWidth * 2 / 3, params().width);
        // The fingers start 100 apart and spread to 600 in steps of 40. The width grows with them
        // and stops at the screen width.
        window.dispatchTouchEvent(pointers(200, MotionEvent.ACTION_POINTER_DOWN, 100));
        for (int spacing = 140; spacing <= 600; spacing += 40) {
            window.dispatchTouchEvent(pointers(200 + spacing, MotionEvent.ACTION_MOVE, spacing));
        }
        assertEquals(screenWidth, params().width);
        // Pinching back down to 100 apart shrinks the window, but it stays at least a third of the
        // screen wide. The event times, 1000 minus spacing, still rise from 440 to 900.
        for (int spacing = 560; spacing >= 100; spacing -= 40) {
            window.dispatchTouchEvent(pointers(1000 - spacing, MotionEvent.ACTION_MOVE, spacing));
        }
        window.dispatchTouchEvent(pointers(1100, MotionEvent.ACTION_POINTER_UP, 100));
        assertTrue(params().width < screenWidth);
        assertTrue(params().width >= screenWidth / 3);
    }

    @Test
    public void aDoubleTapReturnsToTheFullPlayerWhichReopensTheMedia() throws Exception {
        popUp();
        prepared();
        // Two taps 100 ms apart count as a double tap. The position saved is 2000 ms before the
        // seek target, so 90000 becomes 88000.
        idleFor(Duration.ofSeconds(20));
        videoView.seekTo(90000);
        window.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 100, 100));
        window.dispatchTouchEvent(event(10, MotionEvent.ACTION_UP, 100, 100));
        window.dispatchTouchEvent(event(100, MotionEvent.ACTION_DOWN, 100, 100));
        window.dispatchTouchEvent(event(110, MotionEvent.ACTION_UP, 100, 100));

        assertEquals("88000", db.getContents("F200").get("pause_time"));
        assertTrue(Prefs.getBoolean("PREFERENCE_MEDIA_MULTIMODE"));
        // The service is stopped and the full player is started again, while the multimode flag is
        // still set.
        assertEquals(VideoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), full.getComponent().getClassName());

        // Creating the full player clears the multimode flag.
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, full).setup().get();
        activity = player;
        assertFalse(Prefs.getBoolean("PREFERENCE_MEDIA_MULTIMODE"));
        WebView list = (WebView) find(AppResources.IdRes.webViewList);
        // The list page is loaded with the contents id C100 and the file id F200 from handOver.
        assertEquals("https://m.mediaportal.example/asp_app/video_player/player.php?mode=play_list&bbs_idx=C100&file_idx=F200",
                shadowOf(list).getLastLoadedUrl());
        createSurface();
        // Once its surface exists, the reopened player uses the same URL as its data source.
        assertEquals(DataSource.toDataSource(URL), shadowOf(mediaPlayer()).getDataSource());
    }

    @Test
    public void theBackButtonReturnsAndTheCloseButtonSavesAndStops() throws Exception {
        popUp();
        prepared();
        videoView.seekTo(90000);
        // According to these assertions, this button saves 88000 to both the prefs and the
        // database and stops the service, but starts no activity.
        window.findViewById(AppResources.IdRes.btnFullScreen).performClick();
        assertEquals(88000, Prefs.getInt("PREFERENCE_MEDIA_PAUSE_TIME"));
        assertEquals("88000", db.getContents("F200").get("pause_time"));
        assertEquals(VideoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        videoView.seekTo(120000);
        // The back button also saves the position minus 2000, giving 118000, and stops the
        // service. Unlike the button above, it also starts the full player.
        window.findViewById(AppResources.IdRes.btnGoback).performClick();
        assertEquals("118000", db.getContents("F200").get("pause_time"));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(MediaPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atCompletionTheHiddenPageIsAskedForTheNextItemWhichThePopupOpens() throws Exception {
        popUp();
        prepared();
        // Calls the completion listener directly, as the end of the media would.
        shadowOf(videoView).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertFalse(videoView.isPlaying());
        WebView page = window.findViewById(AppResources.IdRes.InvisibleWebview);
        // The argument 4 is one past the play number 3 that handOver stored.
        assertEquals("javascript:nextPlayInfo('4')", shadowOf(page).getLastLoadedUrl());
        // On completion the saved pause time is DURATION minus 60000, which is 540000.
        assertEquals(String.valueOf(DURATION - 60000), db.getContents("F200").get("pause_time"));

        String next = "http://cdn.webfile.example/v/201.mp4";
        // The hidden page exposes the bridge under the name bankplayer. Calling its play method
        // with the next item's JSON is how the page answers.
        WebPlayerBridge bridge = (WebPlayerBridge) shadowOf(page).getJavascriptInterface("bankplayer");
        bridge.play("{\"ContentsID\":\"C100\",\"PlayNum\":4,\"FileID\":\"F201\",\"FileTitle\":\"둘째 화\",\"Url\":\"" + next + "\"}", true);
        ShadowLooper.idleMainLooper();
        assertEquals(next, shadowOf(videoView).getVideoURIString());
        // The popup switches to the new URL and the database gains a row for F201. Since that file
        // has no saved time, playback after preparation starts at 0.
        assertTrue(db.containsFile("F201"));
        prepared();
        assertEquals(0, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void headsetScreenOffRingingAndLostFocusPauseThePopupUntilItIsDestroyed() throws Exception {
        popUp();
        prepared();
        // A headset broadcast with state 1 leaves playback running, while state 0 pauses it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(videoView.isPlaying());
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertFalse(videoView.isPlaying());

        // Playback is restarted before each trigger, so every pause is checked from a playing
        // state.
        videoView.start();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(videoView.isPlaying());

        videoView.start();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the ringing state to registered call listeners, which pauses the
        // popup.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertFalse(videoView.isPlaying());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The focus listener comes from the last audio focus request the service made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        for (int loss : new int[]{AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT}) {
            videoView.start();
            focus.onAudioFocusChange(loss);
            assertFalse(videoView.isPlaying());
        }
        // Gaining focus again does not resume playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(videoView.isPlaying());

        // Destroying the service abandons the same focus listener, unregisters the headset
        // receiver and removes the popup window.
        serviceController.destroy();
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(AudioManager.ACTION_HEADSET_PLUG)).isEmpty());
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(window));
    }
}
