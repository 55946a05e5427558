/*
 * Base class for the Robolectric player tests, which stages what a portal leaves behind and then
 * drives the player the way the platform and a finger would. setUp clears the shared Prefs
 * instance, sets the system screen brightness and opens a fresh playtime database. handOver writes
 * the media prefs and a database row with a pause time, and playFromPortal builds
 * MediaPlayerActivity from the intent that startPlayer recorded. surface, mediaPlayer, tap and
 * find all read activity, so they work only after playFromPortal has run. openAndPlay runs the
 * whole sequence: it registers the fake media, hands over, starts the player, creates the surface
 * and lets one tick pass.
 */
package com.zaltalia.app.player.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltalia.app.player.AppResources;
import com.zaltalia.app.player.PlaytimeDbHelper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the player tests: the portal's hand-over, the surface, the clock and touches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerHost {
    /**
     * The fake media registered in openAndPlay lives at URL, and its length is DURATION in
     * milliseconds (600000 ms is ten minutes).
     */
    protected static final String URL = "http://cdn.webfile.example/v/200.mp4";
    protected static final int DURATION = 600000;

    protected Application app;
    protected PlaytimeDbHelper db;
    protected ActivityController<MediaPlayerActivity> controller;
    protected MediaPlayerActivity activity;

    @Before
    public void setUp() {
        // Drops any Prefs instance left over from an earlier test, so the getInstance call in
        // handOver starts again with this test's application.
        Prefs.instance = null;
        app = RuntimeEnvironment.getApplication();
        // Gives the system screen-brightness setting a value before any player is started.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        db = new PlaytimeDbHelper(app);
    }

    /** The portal hands over and opens the player, which the platform then starts. */
    protected void playFromPortal(String url, int pauseTime) {
        handOver(url, pauseTime);
        MediaPlayerActivity.startPlayer(app, url, "첫 화");
        // getNextStartedActivity returns the intent that startPlayer just recorded, and setup()
        // runs that activity through its start-up lifecycle.
        controller = Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    /** What the portal's bankplayer.play leaves before it opens the player. */
    protected void handOver(String url, int pauseTime) {
        // The instance is obtained before the static putters run, because setUp cleared it.
        Prefs.getInstance(app);
        Prefs.putString("PREFERENCE_MEDIA_URL", url);
        Prefs.putString("PREFERENCE_MEDIA_FILENAME", "F200");
        Prefs.putString("PREFERENCE_MEDIA_CONTENTSID", "C100");
        Prefs.putInt("PREFERENCE_MEDIA_PLAYNUM", 3);
        // The row is keyed by the same file id as PREFERENCE_MEDIA_FILENAME, and the tests later
        // read pause_time back under that id.
        db.insertContents("첫 화", "F200");
        db.updatePauseTime("F200", pauseTime);
    }

    protected SurfaceView surface() {
        RelativeLayout root = activity.findViewById(AppResources.IdRes.relativeLayout_mediaPlayerView_mediapalyer_root);
        // Depends on the layout shape: the root's first child is a RelativeLayout whose first
        // child is the SurfaceView. If that shape changes, the casts fail with a
        // ClassCastException.
        return (SurfaceView) ((RelativeLayout) root.getChildAt(0)).getChildAt(0);
    }

    /** The platform creates the player's surface and the media prepares. */
    protected void createSurface() {
        createSurface(surface());
    }

    protected static void createSurface(SurfaceView view) {
        // Robolectric's fake holder never calls its callbacks itself, so each registered callback
        // is given surfaceCreated here. The half second of looper time afterwards lets posted
        // preparation work run.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(view).getFakeSurfaceHolder());
        }
        idleFor(Duration.ofMillis(500));
    }

    protected void tick() throws InterruptedException {
        // The real sleep gives other threads time to move forward, and idling then runs whatever
        // they posted to the main looper.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    protected MediaPlayer mediaPlayer() {
        return ((VideoPlayerView) surface().getParent()).getMediaPlayer();
    }

    protected int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    protected static MotionEvent event(long time, int action, float x, float y) {
        // Single-pointer event with down time 0, the given event time and no meta state.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    /** A finger taps the middle of the view: the window gets the touch at that place on the screen. */
    protected void tap(View view) {
        // The tap point is the view's position in the window plus half its size. For a view at
        // (100, 200) that is 80 by 40, the touch lands at (140, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Dispatching through the decor view lets the hierarchy route the touch to the view. The
        // looper is idled after both down and up so that posted click handling runs.
        window.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, x, y));
        ShadowLooper.idleMainLooper();
        window.dispatchTouchEvent(event(now + 10, MotionEvent.ACTION_UP, x, y));
        ShadowLooper.idleMainLooper();
    }

    protected View find(int id) {
        return activity.findViewById(id);
    }

    protected void openAndPlay(int pauseTime) throws InterruptedException {
        // Must be registered before the player sets this data source. The media gets the test
        // duration and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(DURATION, 100));
        playFromPortal(URL, pauseTime);
        createSurface();
        tick();
    }

    /** The player's own threads that are running now. */
    protected static Set<Thread> playerThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts only thread objects whose class lives under the player package. A plain
            // java.lang.Thread running an app Runnable is not counted.
            if (thread.isAlive() && thread.getClass().getName().startsWith("com.zaltalia.app.player")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    protected static void idleFor(Duration duration) {
        // Advances the paused main looper's clock by the duration and runs every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
