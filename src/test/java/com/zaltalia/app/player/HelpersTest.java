/*
 * Robolectric unit tests that pin down small player helpers by their outputs. They cover
 * TimeFormatter's hour handling, ScaleCalculator's scale modes and its treatment of an empty size,
 * and which fields MediaFile and EntalMediaFile carry through a Parcel. They also cover how
 * ProgressCenter rejects values outside min and max and when it redraws, AudioFocusService's focus
 * request, and the caller prefix Logger adds. Objects are built from RuntimeEnvironment's
 * application, and view tests wait for ProgressCenter's drawing thread by sleeping.
 */
package com.zaltalia.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.b.a_2;
import com.google.android.gms.b.c;
import com.zaltalia.app.player.customui.ProgressCenter;
import com.zaltalia.app.player.data.MediaFile;
import com.zaltalia.app.player.data.WithDisplaySize;
import com.zaltalia.app.player.player.AudioFocusService;
import com.zaltalia.app.player.player.EntalMediaFile;
import com.zaltalia.app.player.player.ScaleCalculator;
import com.zaltalia.app.player.util.Logger;
import com.zaltalia.app.player.util2.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void timeFormatterPadsAndOmitsOnlyZeroHours() {
        // 3723000 ms is 3723 s, that is 1 h 2 min 3 s; when the hour is nonzero the flag makes no
        // difference.
        assertEquals("1:02:03", TimeFormatter.format(3723000, false));
        assertEquals("1:02:03", TimeFormatter.format(3723000, true));
        // 65999 ms truncates to 65 s rather than rounding to 66, giving 1 min 5 s; the true flag
        // drops the zero hour and writes the minutes with two digits.
        assertEquals("0:01:05", TimeFormatter.format(65999, false));
        assertEquals("01:05", TimeFormatter.format(65999, true));
        // Hours do not wrap at 24 and take as many digits as they need; the argument here is the
        // long 90000000 ms.
        assertEquals("25:00:00", TimeFormatter.format(25 * 3600000L, true));
    }

    /**
     * Fits a video of the given size into a 1280x720 display with computeScaledSize and renders
     * the result as WxH, adding " original" when the result's mode is ALT_MODE.
     */
    private static String scaled(int width, int height, int mode) {
        WithDisplaySize result = ScaleCalculator.computeScaledSize(new WithDisplaySize(width, height), new WithDisplaySize(1280, 720), mode);
        return result.width + "x" + result.height + (result.mode == WithDisplaySize.ALT_MODE ? " original" : "");
    }

    @Test
    public void scaleCalculatorFitsFillsStretchesAndKeepsTheOriginal() {
        // Mode 0 fits the video inside the display and keeps its ratio. 1920x1440 is bound by
        // height, so it is 720*1920/1440 = 960 wide; 1080x1920 becomes 720*1080/1920 = 405 wide;
        // and a smaller 640x480 is scaled up as well.
        assertEquals("1280x720", scaled(1920, 1080, 0));
        assertEquals("960x720", scaled(1920, 1440, 0));
        assertEquals("405x720", scaled(1080, 1920, 0));
        assertEquals("960x720", scaled(640, 480, 0));
        // Mode 1 fills the display width: 640x480 becomes 1280 by 1280*480/640 = 960. For
        // 1080x1920 the height is 1280*1920/1080 = 2275.5, truncated to 2275, which is taller than
        // the display.
        assertEquals("1280x960", scaled(640, 480, 1));
        assertEquals("1280x720", scaled(3840, 2160, 1));
        assertEquals("1280x2275", scaled(1080, 1920, 1));
        // Mode 2 stretches to the exact display size. Mode 3 returns -1x-1 flagged ALT_MODE, and
        // an unknown mode such as 7 returns the video size unchanged.
        assertEquals("1280x720", scaled(1080, 1920, 2));
        assertEquals("-1x-1 original", scaled(1080, 1920, 3));
        assertEquals("1080x1920", scaled(1080, 1920, 7));

        // A size with no positive side is treated as 1x1, and computeScaledSize writes that 1x1
        // back into the object passed in, so the caller's object no longer holds 0x-5. Fitting 1x1
        // into 1280x720 gives 720x720.
        WithDisplaySize empty = new WithDisplaySize(0, -5);
        WithDisplaySize square = ScaleCalculator.computeScaledSize(empty, new WithDisplaySize(1280, 720), 0);
        assertEquals("720x720", square.width + "x" + square.height);
        assertEquals("1x1", empty.width + "x" + empty.height);
    }

    /**
     * Writes the value into a fresh Parcel and rewinds to position 0 so the creator reads from the
     * start of the written data. It then builds the copy and returns the parcel to its pool with
     * recycle.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void mediaFilesSurviveAParcelWithTheFieldsTheyWrite() {
        MediaFile file = new MediaFile("/sdcard/none.mp4");
        file.setEndPosition(1500);
        file.setCaption("자막");
        file.setScaleY(720);
        file.setClipString("1|2");
        file.setFavorite(true);
        MediaFile copy = roundTrip(file, MediaFile.CREATOR);
        assertEquals("/sdcard/none.mp4", copy.getAbsolutePath());
        // The original's state, parent path and margin were never set here; the copy still reads
        // state 4, no parent path although the path has a directory, and a margin of "20|20".
        assertEquals(4, copy.getState());
        assertEquals(file.getStamp(), copy.getStamp());
        assertNull(copy.getParentPath());
        assertEquals(1500, copy.getEndPosition());
        assertEquals("자막", copy.getCaption());
        assertEquals(720, copy.getScaleY());
        assertEquals("1|2", copy.getClipString());
        assertEquals("20|20", copy.getMarginString());
        assertTrue(copy.isFavorite());

        EntalMediaFile media = EntalMediaFile.createInstance("http://cdn.webfile.example/v/200.mp4", "첫 화");
        media.setMode(1);
        media.note = "메모";
        media.pinned = true;
        media.position = 5000;
        EntalMediaFile restored = roundTrip(media, EntalMediaFile.CREATOR);
        // After the parcel, alias keeps the title and label holds the path. note survives, while
        // pinned, position and range are not carried over and read back as false, 0 and null.
        assertEquals("첫 화", restored.alias);
        assertEquals("http://cdn.webfile.example/v/200.mp4", restored.path);
        assertEquals("http://cdn.webfile.example/v/200.mp4", restored.label);
        assertEquals("메모", restored.note);
        assertEquals(4, restored.getState());
        assertFalse(restored.pinned);
        assertEquals(0, restored.position);
        assertNull(restored.range);
        // Creating the copy from the parcel leaves getCurrentInstance equal to the instance that
        // createInstance made.
        assertEquals(media, EntalMediaFile.getCurrentInstance());
    }

    @Test
    public void progressCenterKeepsProgressWithinMinAndMax() {
        ProgressCenter progress = new ProgressCenter(RuntimeEnvironment.getApplication());
        progress.setMax(15);
        // setProgress returns the value it holds afterwards. 16 is above max and -1 is below the
        // default min of 0, so both are rejected and 15 stays.
        assertEquals(15, progress.setProgress(15));
        assertEquals(15, progress.setProgress(16));
        assertEquals(15, progress.setProgress(-1));
        // With min raised to 10, 9 is rejected but 10 is accepted, so the bounds are inclusive.
        progress.setMin(10);
        assertEquals(15, progress.setProgress(9));
        assertEquals(10, progress.setProgress(10));
        // After max drops to 5, below min 10, an out-of-range 6 reads back as 0. After setMin(4),
        // a value of 2 below the new min reads back as 4.
        progress.setMax(5);
        assertEquals(0, progress.setProgress(6));
        progress.setProgress(3);
        progress.setMin(4);
        assertEquals(4, progress.setProgress(2));
    }

    @Test
    public void progressCenterDrawsItsValueAgainAfterItWasCleared() throws Exception {
        // Values are drawn off the main thread, so the listener collects them into a synchronized
        // list and each step sleeps to let that thread run before the count is checked.
        ProgressCenter progress = new ProgressCenter(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(progress);
        final List<Integer> drawn = Collections.synchronizedList(new ArrayList<Integer>());
        progress.setOnChangeListener(new ProgressCenter.OnChangeListener() {
            @Override
            public void onValueChanged(int id, int value) {
                drawn.add(value);
            }
        });
        Thread.sleep(300);
        RelativeLayout layout = progress.findViewById(AppResources.IdRes.progressLayout);
        // The TextureView is the last child of progressLayout. Robolectric does not create its
        // surface, so the test calls the listener's onSurfaceTextureAvailable itself, and that
        // draws the value once.
        TextureView texture = (TextureView) layout.getChildAt(layout.getChildCount() - 1);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 100, 100);
        Thread.sleep(300);
        assertEquals(1, drawn.size());

        // Hiding the view and idling the main looper clears the drawing. Showing the view again
        // must draw the same value once more, and a new surface size draws it a third time.
        progress.setCustomVisibility(View.INVISIBLE);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        progress.setCustomVisibility(View.VISIBLE);
        Thread.sleep(300);
        assertEquals(2, drawn.size());
        progress.setSurfaceSize(200, 200);
        Thread.sleep(300);
        assertEquals(3, drawn.size());
    }

    @Test
    public void audioFocusServiceAsksForFocusWhenStartedByHandOrByTheSystem() {
        // The service can be constructed directly and started with a null intent; its last audio
        // focus request then names the service itself as the listener.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioFocusService byHand = new AudioFocusService(RuntimeEnvironment.getApplication(), 0);
        byHand.onStartCommand(null, 0, 1);
        assertEquals(byHand, shadowOf(audio).getLastAudioFocusRequest().listener);
        // Started through the normal service lifecycle, it requests focus in the same way.
        AudioFocusService started = Robolectric.buildService(AudioFocusService.class).create().startCommand(0, 1).get();
        assertEquals(started, shadowOf(audio).getLastAudioFocusRequest().listener);
    }

    @Test
    public void gmsHelpersCompareNullSafelyAndJsonDeeply() throws Exception {
        assertTrue(a_2.a(null, null));
        assertFalse(a_2.a(null, "x"));
        assertFalse(a_2.a("x", null));
        assertTrue(a_2.a("x", "x"));

        JSONObject first = new JSONObject("{\"a\":1,\"b\":{\"c\":[1,2,{\"d\":null}]}}");
        JSONObject reordered = new JSONObject("{\"b\":{\"c\":[1,2,{\"d\":null}]},\"a\":1}");
        assertTrue(c.a(first, reordered));
        assertFalse(c.a(first, new JSONObject("{\"a\":1,\"b\":{\"c\":[2,1,{\"d\":null}]}}")));
        assertFalse(c.a(first, new JSONObject("{\"a\":1,\"b\":{\"c\":[1,2,{\"d\":0}]}}")));
        assertFalse(c.a(first, new JSONObject("{\"a\":1,\"e\":{\"c\":[1,2,{\"d\":null}]}}")));
        assertFalse(c.a(first, new JSONObject("{\"a\":1}")));
        assertFalse(c.a(new JSONArray("[1]"), new JSONArray("[1,1]")));
        assertFalse(c.a(new JSONObject().put("n", 1), new JSONObject().put("n", 1L)));
        assertFalse(c.a(first, new JSONArray("[1]")));
    }

    @Test
    public void loggerNamesItsCallerOnAnyThread() throws Exception {
        Logger.log("HelpersTest", "안녕");
        // Logger prefixes the message with [class::method] of the code that called log.
        assertEquals("[HelpersTest::loggerNamesItsCallerOnAnyThread]안녕", ShadowLog.getLogsForTag("HelpersTest").get(0).msg);
        // An exception on another thread would not fail the test by itself, so it is caught into
        // this array and checked after join.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Logger.log("HelpersThread", "시작");
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        };
        thread.start();
        thread.join();
        assertNull(failure[0]);
        // From the anonymous Thread the caller's method is reported as run, and its class as the
        // outer HelpersTest.
        assertEquals("[HelpersTest::run]시작", ShadowLog.getLogsForTag("HelpersThread").get(0).msg);
    }
}
