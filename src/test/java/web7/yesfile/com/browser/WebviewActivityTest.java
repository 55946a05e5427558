/*
 * Drives WebviewActivity under Robolectric, opened the way the launch opens it. Each test starts
 * AppBizMainActivity with a KEY_REDIRECT_URL, builds the activity from the intent it started, and
 * keeps the controller, the WebView and its shadow in fields. Robolectric's WebView loads nothing
 * and calls no callbacks, so the tests call the activity's WebViewClient and WebChromeClient
 * methods by hand and push history entries themselves. They then check toolbar drawables, toasts,
 * dialogs, started intents, Prefs values and rows of the playtime database. Prefs' singleton is
 * cleared before each test, and one test installs a shadow of the system activity starter to see
 * intents handed straight to it.
 */
package web7.yesfile.com.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityTaskManager;
import android.app.AlertDialog;
import android.app.IActivityTaskManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zaltalia.app.player.PlaytimeDbHelper;
import com.zaltalia.app.player.player.EntalMediaFile;
import com.zaltalia.app.player.player.MediaPlayerActivity;
import com.zaltalia.app.player.player.Prefs;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import web7.yesfile.com.library.AppBizMainActivity;
import web8.yesfile.com.R;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    /**
     * The portal URL most tests open; the home button is expected to return to whichever URL the
     * portal was opened with, which is this one unless a test reopens with another.
     */
    private static final String HOME = "http://m.webfile.example/home";

    /**
     * Kept so a test can drive later lifecycle steps, such as pause and resume, on the same
     * activity instance.
     */
    private ActivityController<WebviewActivity> controller;
    private WebviewActivity activity;
    private WebView webView;
    /**
     * Shadow of webView: it records loaded URLs, reload calls, registered clients and JavaScript
     * interfaces, and holds a back/forward history that the tests fill with pushEntryToHistory.
     */
    private ShadowWebView page;

    /**
     * Clears the Prefs singleton through its private static field before each test, so an instance
     * made during an earlier test is not reused in this one.
     */
    @Before
    public void resetPrefs() throws Exception {
        Field instance = Prefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the portal as the launch does, with its load_url. */
    private void openPortal(String url) {
        // The launcher screen starts WebviewActivity with the redirect URL as its load_url; that
        // started intent is read from its shadow and used unchanged to build the portal.
        AppBizMainActivity main = Robolectric.buildActivity(AppBizMainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("KEY_REDIRECT_URL", url)).setup().get();
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // the first load and anything done while starting have already happened when this returns.
        controller = Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.yesWebview);
        page = shadowOf(webView);
    }

    /**
     * Returns the drawable resource id the view's current background was created from, so button
     * states can be compared against R.drawable ids.
     */
    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * The shadow WebView fires no callbacks, so the test calls the activity's onPageFinished
     * itself with the URL the shadow reports for the current history entry.
     */
    private void finishPage() {
        page.getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    @Test
    public void loadsTheUrlAndTheToolbarFollowsTheHistory() {
        openPortal(HOME);
        assertEquals(HOME, page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" SHORTCUT/1"));

        // While a page is loading, the refresh button shows the close icon, and a click on it does
        // not reload, as the zero reload count shows.
        page.getWebViewClient().onPageStarted(webView, HOME, null);
        assertEquals(R.drawable.icn_close_press, background(R.id.btnRefresh));
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(0, page.getReloadInvocations());
        // Progress 40 makes the bar visible with that value; onPageFinished later hides it.
        page.getWebChromeClient().onProgressChanged(webView, 40);
        ProgressBar progressBar = activity.findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, progressBar.getProgress());
        // With one history entry, after the page finishes, back shows its disabled icon and
        // refresh returns to the reload icon, whose click now reloads once.
        page.pushEntryToHistory(HOME);
        finishPage();
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(R.drawable.icn_reload_press, background(R.id.btnRefresh));
        assertEquals(R.drawable.icn_before_72_end, background(R.id.btnBack));
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(1, page.getReloadInvocations());

        // A second entry makes back possible (pressed icon) while forward stays disabled, since
        // the shadow's index sits on the newest entry.
        page.pushEntryToHistory("http://m.webfile.example/list");
        finishPage();
        assertEquals(R.drawable.icn_back_press, background(R.id.btnBack));
        assertEquals(R.drawable.icn_after_72_end, background(R.id.btnFront));

        // The back click goes back and updates the back icon at once, before any page callback;
        // the forward icon changes only after onPageFinished, so both orders are checked.
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(HOME, webView.getUrl());
        assertEquals(R.drawable.icn_before_72_end, background(R.id.btnBack));
        finishPage();
        assertEquals(R.drawable.icn_forward_press, background(R.id.btnFront));
        // Likewise, forward moves to the list page and disables its own icon immediately.
        activity.findViewById(R.id.btnFront).performClick();
        assertEquals("http://m.webfile.example/list", webView.getUrl());
        assertEquals(R.drawable.icn_after_72_end, background(R.id.btnFront));

        // The charge button loads a fixed charge page, and home then returns to the URL the portal
        // was opened with.
        activity.findViewById(R.id.btnCharge).performClick();
        assertEquals("http://m.webfile.example/charge/charge_point1.html", page.getLastLoadedUrl());
        activity.findViewById(R.id.btnHome).performClick();
        assertEquals(HOME, page.getLastLoadedUrl());

        // Reopening with the event URL shows that home follows the opened URL: after the charge
        // page, home loads the event page, not HOME.
        openPortal("http://m.webfile.example/event");
        activity.findViewById(R.id.btnCharge).performClick();
        activity.findViewById(R.id.btnHome).performClick();
        assertEquals("http://m.webfile.example/event", page.getLastLoadedUrl());
    }

    @Test
    public void backWalksTheHistoryThenAsksForASecondPressWithinTwoSeconds() throws Exception {
        openPortal(HOME);
        // Two history entries, so the first back press only goes back and shows no toast.
        page.pushEntryToHistory(HOME);
        page.pushEntryToHistory("http://m.webfile.example/list");
        activity.onBackPressed();
        assertEquals(HOME, webView.getUrl());
        assertNull(ShadowToast.getLatestToast());

        // At the first entry, back shows the exit prompt and leaves the activity running.
        activity.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Sleeping 2.1 s puts the next press outside the two-second window, so it shows the prompt
        // again (second toast) instead of finishing; only the press right after that one finishes
        // the activity.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The phone has an app of this package whose activity handles the intent. */
    private void install(String packageName, Intent handled) {
        // Registers a resolve result for this exact intent in the shadow package manager, so
        // queries matching it report the given package; each intent form a test relies on needs
        // its own registration.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(handled, app);
    }

    /** The system's activity starter, which keeps the intent that an activity hands it. */
    @Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
    public static class StartedIntents {
        /**
         * Latest intent passed to a startActivity call on the service; it is static so the test
         * can read it, and it keeps that value until the next such call, across tests too.
         */
        static Intent last;

        /**
         * Replaces the service getter so startActivity calls that reach the system service can be
         * seen; the installed-app case does not appear in getNextStartedActivity, so its intent is
         * caught here.
         */
        @Implementation
        protected static IActivityTaskManager getService() {
            // The deep proxy answers every call with default values or further proxies, so calls
            // the activity makes on the service return without a real system behind them.
            final Object system = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[]{IActivityTaskManager.class}, (proxy, method, args) -> {
                        // args is null for methods without parameters, hence the empty array; any
                        // Intent argument of startActivity is recorded, and every call, recorded
                        // or not, is then passed on to the deep proxy.
                        for (Object arg : args == null ? new Object[0] : args) {
                            if (method.getName().equals("startActivity") && arg instanceof Intent) last = (Intent) arg;
                        }
                        return method.invoke(system, args);
                    });
        }
    }

    @Test
    @Config(shadows = StartedIntents.class)
    public void webUrlsStayInTheWebViewAndIntentUrlsGoToTheAppOrItsMarketPage() {
        openPortal(HOME);
        // An app is registered for the list URL, yet both web URLs below return false, so the
        // WebView loads them itself and nothing is started.
        install("com.example.browser", new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.webfile.example/list")));

        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.webfile.example/list"));
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, "about:blank"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An intent: URL for a package with no matching activity returns true and opens the market
        // details page for the package taken from package= in the URL.
        String missing = "intent://view#Intent;scheme=yesapp;package=com.example.missing;end";
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, missing));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=com.example.missing", market.getDataString());

        String installed = "intent://view#Intent;scheme=yesapp;package=com.example.viewer;end";
        install("com.example.viewer", new Intent(Intent.ACTION_VIEW, Uri.parse("yesapp://view")).setPackage("com.example.viewer"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, installed));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("yesapp://view", StartedIntents.last.getDataString());

        // Fields after SEL describe the selector intent, so this package and component belong to
        // it; the started intent carries neither a selector nor a component, and the registration
        // has no package because the base intent has none.
        String withSelector = "intent://view#Intent;scheme=yesapp;SEL;package=com.example.viewer;component=com.example.viewer/.Hidden;end";
        install("com.example.viewer", new Intent(Intent.ACTION_VIEW, Uri.parse("yesapp://view")));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, withSelector));
        assertNull(StartedIntents.last.getSelector());
        assertNull(StartedIntents.last.getComponent());
    }

    @Test
    public void resumeLoadsTheGotoUrlOnceAndStartDeletesExpiredRows() {
        PlaytimeDbHelper db = new PlaytimeDbHelper(RuntimeEnvironment.getApplication());
        // Both rows are inserted normally; only F-OLD is then given an expire_date one millisecond
        // in the past, so opening the portal must delete it and keep F-NEW.
        db.insertContents("지난 영상", "F-OLD");
        db.insertContents("새 영상", "F-NEW");
        db.getWritableDatabase().execSQL("update playtimeDB set expire_date = ? where file_name = 'F-OLD'",
                new Object[]{System.currentTimeMillis() - 1});

        openPortal(HOME);
        assertFalse(db.containsFile("F-OLD"));
        assertTrue(db.containsFile("F-NEW"));

        // A goto URL saved in Prefs is loaded on the next resume and then removed from Prefs.
        Prefs.putString("PREFERENCE_MEDIA_GOTOURL", "http://m.webfile.example/login");
        controller.pause().resume();
        assertEquals("http://m.webfile.example/login", page.getLastLoadedUrl());
        assertNull(Prefs.getString("PREFERENCE_MEDIA_GOTOURL"));
        // Loading HOME first makes the last loaded URL differ from the login URL, so the final
        // check shows that the second resume does not load the login URL again once the preference
        // is gone.
        webView.loadUrl(HOME);
        controller.pause().resume();
        assertEquals(HOME, page.getLastLoadedUrl());
    }

    @Test
    public void alertsAndFormResubmissionGetDialogs() {
        openPortal(HOME);
        final List<String> answers = new ArrayList<String>();
        // The receiver records how the alert was answered: a confirmed result gives true, a
        // cancelled one false.
        JsResult alert = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answers.add(result.getResult() ? "confirm" : "cancel");
            }
        });
        // Returning true means the activity handles the alert itself, with a dialog showing the
        // page's message.
        assertTrue(page.getWebChromeClient().onJsAlert(webView, HOME, "포인트가 부족합니다.", alert));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("포인트가 부족합니다.", shadowOf(dialog).getMessage().toString());
        // AlertDialog buttons deliver their clicks through a handler on the main looper, so the
        // looper is idled before the answer is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[confirm]", answers.toString());

        final List<Integer> sent = new ArrayList<Integer>();
        Handler target = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        };
        // Message 1 is the don't-resend message and 2 the resend message; the positive button
        // sends only the resend message to target.
        page.getWebViewClient().onFormResubmission(webView, Message.obtain(target, 1), Message.obtain(target, 2));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[2]", sent.toString());
    }

    /**
     * count(*) always yields exactly one row, so after moveToFirst column 0 holds the number of
     * playtime rows for that file name, 0 when there are none.
     */
    private int rowsOf(PlaytimeDbHelper db, String fileId) {
        Cursor cursor = db.getReadableDatabase().rawQuery("select count(*) from playtimeDB where file_name = ?", new String[]{fileId});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void thePagePlaysAFileInThePlayerAndMalformedJsonOpensNothing() {
        openPortal(HOME);
        // The activity registers its bridge under the JavaScript name bankplayer, and the shadow
        // returns the registered object itself.
        WebviewActivity.JsMediaBridge bridge = (WebviewActivity.JsMediaBridge) page.getJavascriptInterface("bankplayer");
        PlaytimeDbHelper db = new PlaytimeDbHelper(activity);

        // For a full record, Url, FileID, ContentsID and PlayNum go to Prefs, one playtime row is
        // added for F200, and MediaPlayerActivity receives an EntalMediaFile whose label is the
        // Url and whose alias is the FileTitle.
        bridge.play("{\"ContentsID\":\"C100\",\"PlayNum\":3,\"FileID\":\"F200\",\"FileTitle\":\"첫 화\",\"Url\":\"http://cdn.webfile.example/v/200.mp4\"}", true);
        // Idling runs whatever play posted to the main thread before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("http://cdn.webfile.example/v/200.mp4", Prefs.getString("PREFERENCE_MEDIA_URL"));
        assertEquals("F200", Prefs.getString("PREFERENCE_MEDIA_FILENAME"));
        assertEquals("C100", Prefs.getString("PREFERENCE_MEDIA_CONTENTSID"));
        assertEquals(3, Prefs.getInt("PREFERENCE_MEDIA_PLAYNUM"));
        assertEquals(1, rowsOf(db, "F200"));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        EntalMediaFile file = player.getParcelableExtra("INTENT_MEDIA_PLAYER_DATA");
        assertEquals("http://cdn.webfile.example/v/200.mp4", file.label);
        assertEquals("첫 화", file.alias);

        // Same FileID with false: the row count stays 1 while PlayNum becomes 4 and the player
        // still opens.
        bridge.play("{\"ContentsID\":\"C100\",\"PlayNum\":4,\"FileID\":\"F200\",\"FileTitle\":\"첫 화\",\"Url\":\"http://cdn.webfile.example/v/200.mp4\"}", false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, rowsOf(db, "F200"));
        assertEquals(4, Prefs.getInt("PREFERENCE_MEDIA_PLAYNUM"));
        assertEquals(MediaPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A truncated JSON string and a record without FileID both start nothing; PlayNum stays 4
        // even though the second record carried 5, so a missing FileID stops the call before Prefs
        // are written.
        bridge.play("{\"ContentsID\":\"C100\",", true);
        bridge.play("{\"ContentsID\":\"C100\",\"PlayNum\":5,\"FileTitle\":\"둘째 화\",\"Url\":\"http://cdn.webfile.example/v/201.mp4\"}", true);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(4, Prefs.getInt("PREFERENCE_MEDIA_PLAYNUM"));
    }
}
