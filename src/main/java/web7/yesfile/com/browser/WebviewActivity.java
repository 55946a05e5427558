/*
 * Hosts a WebView browser that loads the page named by the launching intent and drives a toolbar
 * of back, home, reload/stop, charge and forward buttons. The WebViewClient sends each navigation
 * through handleIntentUrl, which either starts another activity for the link or returns false so
 * the WebView loads it itself. Page scripts call JsMediaBridge.play with a JSON play description,
 * which is stored in Prefs and the playtime database before the media player activity starts.
 * onResume requests transient audio focus, then loads and clears any URL left in the
 * PREFERENCE_MEDIA_GOTOURL preference.
 */
package web7.yesfile.com.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zaltalia.app.player.PlaytimeDbHelper;
import com.zaltalia.app.player.player.AudioFocusService;
import com.zaltalia.app.player.player.MediaPlayerActivity;
import com.zaltalia.app.player.player.Prefs;
import com.zaltalia.app.player.util.Logger;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import web8.yesfile.com.R;

public class WebviewActivity extends Activity {
    private WebView webView;
    private WebSettings webSettings;
    private ProgressBar progressBar;

    private String homeUrl;

    private Button backButton;
    private Button homeButton;
    private Button refreshButton;
    private Button chargeButton;
    private Button forwardButton;

    /**
     * True while a page load is under way; the refresh button reads it to choose between
     * stopLoading and reload.
     */
    private boolean loading = false;

    /**
     * Set to 5 when a page starts and then to each value WebChromeClient reports, from which the
     * progress bar is driven.
     */
    private int progress;

    private PlaytimeDbHelper dbHelper;


    private AudioManager audioManager;

    private BackExitHandler backHandler;

    private boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_webview);
        // Creates the instance that onResume later fetches with getInstance() to start cookie
        // syncing.
        CookieSyncManager.createInstance(this);
        Prefs.getInstance(this);
        // Clears any pending redirect so the first onResume does not load a leftover URL from an
        // earlier run.
        Prefs.putString("PREFERENCE_MEDIA_GOTOURL", null);


        dbHelper = new PlaytimeDbHelper(this);
        dbHelper.deleteExpired();

        backHandler = new BackExitHandler(this);

        // Must run before loadUrl(homeUrl) below; if the intent carries no extras at all, homeUrl
        // stays null.
        readIntentUrl();
        webView = (WebView) findViewById(R.id.yesWebview);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setNeedInitialFocus(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());

        webView.loadUrl(homeUrl);


        // Appends " SHORTCUT/" and the app's versionCode to the default user agent, e.g. "...
        // SHORTCUT/12"; if the package lookup fails, the code stays 0.
        String uastring = webView.getSettings().getUserAgentString();
        int metaVersionCode = 0;
        try {
            metaVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        webView.getSettings().setUserAgentString(uastring + " SHORTCUT/" + metaVersionCode);
        // Exposes JsMediaBridge to page scripts under the name "bankplayer"; only its
        // @JavascriptInterface methods are callable from JavaScript.
        webView.addJavascriptInterface(new JsMediaBridge(), "bankplayer");
        Logger.log("url00", homeUrl);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setUpButtons();
    }

    @Override
    protected void onResume() {

        super.onResume();
        Logger.log("onCallStateChanged", "다시시작");

        // Each resume registers a new AudioFocusService listener and asks for transient focus on
        // the music stream.
        audioManager.requestAudioFocus(new AudioFocusService(this, 0), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // The stored URL is loaded once and then cleared, so later resumes do not reload it.
        if (Prefs.getStringOrDefault("PREFERENCE_MEDIA_GOTOURL", null) != null) {
            Logger.log("cvrt", "여기서 리다이렉션?! 로그인안되어있을때?!!여기서 로그인페이지로 가면됩미당");
            webView.loadUrl(Prefs.getString("PREFERENCE_MEDIA_GOTOURL"));
            Prefs.putString("PREFERENCE_MEDIA_GOTOURL", null);

        }
        CookieSyncManager.getInstance().startSync();
    }


    /**
     * Goes back in the web history; without history, a second BACK press exits
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack())        // Web history exist?
        {
            webView.goBack();
        } else        // Ask for a second press
        {
            backHandler.handleBackPress();

        }
    }

    /**
     * Returns true when it started an activity for the URL, which stops the WebView from loading
     * it, and false to let the WebView load it. An unparsable URI gives false.
     */
    private boolean handleIntentUrl(String url) {
        boolean result = true;
        Intent intent;

        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException exception) {
            return false;
        }

        // No installed activity handles the intent: if it names a package, a store details page
        // for that package is opened instead; without a package the WebView gets the URL.
        if (this.getPackageManager().resolveActivity(intent, 0) == null) {
            String packagename = intent.getPackage();

            if (packagename != null) {
                Uri uri = Uri.parse("http://market.android.com/details?id=" + packagename);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);



                this.startActivity(intent);
                Logger.log("url test:", "다운로드앱실행 ");
                result = true;
            } else {
                result = false;
            }

        } else {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector makes resolution depend only on action, data and the
            // BROWSABLE category, not on a class named in the URL.
            intent.setComponent(null);
            intent.setSelector(null);

            // URLs matching UrlPatterns.pattern are left to the WebView even though some activity
            // could handle them.
            if (UrlPatterns.pattern.matcher(url).matches()) {
                return false;
            }

            try {
                // startActivityIfNeeded returns false when this activity itself would handle the
                // intent; then the WebView loads the URL.
                if (this.startActivityIfNeeded(intent, -1)) {
                    return true;
                }
            } catch (ActivityNotFoundException ex) {
                return false;
            }
            return false;

        }

        return result;
    }

    private WebViewClient webViewClient = new WebViewClient() {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress = 5;
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            // Shows the stop icon while loading; onPageFinished restores the reload icon, and the
            // refresh button acts as stop meanwhile.
            refreshButton.setBackgroundResource(R.drawable.icn_close_press);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            refreshButton.setBackgroundResource(R.drawable.icn_reload_press);
            loading = false;

            // Back and forward buttons are enabled and given active icons only when the WebView
            // history allows that direction.
            if (webView.canGoBack()) {
                backButton.setClickable(true);
                backButton.setBackgroundResource(R.drawable.icn_back_press);
            } else {
                backButton.setClickable(false);
                backButton.setBackgroundResource(R.drawable.icn_before_72_end);
            }

            if (webView.canGoForward()) {
                forwardButton.setBackgroundResource(R.drawable.icn_forward_press);
                forwardButton.setClickable(true);
            } else {
                forwardButton.setBackgroundResource(R.drawable.icn_after_72_end);
                forwardButton.setClickable(false);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("url test:", "22 " + url);
            if (url.indexOf(".mp4") >= 0) {
                Logger.log("url test:", "on Load: mp4:  " + url);
            }
            // "about:" URLs never reach handleIntentUrl and always return false, so the WebView
            // loads them itself.
            return (!url.startsWith("about:") && handleIntentUrl(url));
        }



        // A non-null dontResendMessage marks an open resubmission dialog; every dialog path nulls
        // both fields so the next resubmission can show a new one.
        private Message dontResendMessage;
        private Message resendMessage;
        @Override
        public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
            if (dontResendMessage != null) {
                // 이미 확인 대화상자가 떠 있으면 다시 보내지 않는다.
                dontResend.sendToTarget();
            } else {
                // Both messages are kept until the user answers; exactly one of them is sent back
                // to the WebView.
                dontResendMessage = dontResend;
                resendMessage = resend;
                new AlertDialog.Builder(WebviewActivity.this)
                        .setTitle("")
                        .setMessage("보려는 페이지에 이미 제출된 데이터('POSTDATA')가 있습니다. 해당 데이터를 다시 보내면 페이지의 양식에서 수행한 작업(예: 검색 또는 온라인 구매)이 반복됩니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (resendMessage != null) {
                                    resendMessage.sendToTarget();
                                    resendMessage = null;
                                    dontResendMessage = null;
                                }
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dontResendMessage != null) {
                            dontResendMessage.sendToTarget();
                            resendMessage = null;
                            dontResendMessage = null;
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Dismissing the dialog with the back key is treated like Cancel: the form
                    // data is not resent.
                    public void onCancel(DialogInterface dialog) {
                        if (dontResendMessage != null) {
                            dontResendMessage.sendToTarget();
                            resendMessage = null;
                            dontResendMessage = null;
                        }
                    }
                }).show();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }
    };
    /**
     * Created on the main thread when the activity is built; bridge calls arrive on a WebView
     * background thread, so play posts its work here.
     */
    private final Handler mainHandler = new Handler();

    class JsMediaBridge {

        @JavascriptInterface
        public void play(final String json, final boolean autoplay) {
            mainHandler.post(new Runnable() {

                String url;
                @Override
                public void run() {

                    JSONObject playinfo = null;
                    String title;
                    String fileIdx;
                    String contentsId;
                    int playNum;

                    try {
                        Logger.log("url test:", "playinfo:  " + json + "/" + autoplay);

                        // All five keys are read before any Prefs write, so bad JSON or a missing
                        // key leaves Prefs unchanged and starts no player.
                        playinfo = new JSONObject(json);
                        contentsId = playinfo.getString("ContentsID");
                        playNum = playinfo.getInt("PlayNum");
                        fileIdx = playinfo.getString("FileID");
                        title = playinfo.getString("FileTitle");
                        url = playinfo.getString("Url");

                        Logger.log("url test2:", "title:  " + title+"fileIdx:"+fileIdx);

                        Prefs.putString("PREFERENCE_MEDIA_URL", url);
                        Prefs.putString("PREFERENCE_MEDIA_FILENAME", fileIdx);
                        Prefs.putString("PREFERENCE_MEDIA_CONTENTSID", contentsId);
                        Prefs.putInt("PREFERENCE_MEDIA_PLAYNUM", playNum);

                        // The title is inserted only for a FileID not yet in the database, so
                        // repeated plays of one file add no duplicate rows.
                        if (!dbHelper.containsFile(fileIdx)) {
                            dbHelper.insertContents(title, fileIdx);
                            Logger.log("url:", "db: make new db");
                        }


                        MediaPlayerActivity.startPlayer(WebviewActivity.this, url, title);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });

        }

    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        // isDialog is ignored; resultMsg is sent back to its target as received.
        private void sendWindowMessage(boolean isDialog, Message resultMsg) {


            resultMsg.sendToTarget();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            sendWindowMessage(isDialog, resultMsg);
            return true;
        }

        // Returns true to show a native dialog in place of the WebView's own alert. The page
        // script waits until the JsResult is confirmed or cancelled, so each exit calls one of
        // them.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            Logger.log("알림", "알림");

            AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this);
            builder.setTitle("알림");

            // With setCancelable(false) below, outside touches do nothing; the key listener still
            // catches BACK, cancelling the result and dismissing.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override

                public boolean onKey(DialogInterface dialog, int keyCode,

                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        Logger.log("알림", "백버튼 클릭");

                        result.cancel();
                        dialog.dismiss();
                        return true;

                    }

                    return false;

                }

            });
            builder.setMessage(message).setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(

                                        DialogInterface dialog,

                                        int which) {
                                    result.confirm();
                                }

                            }
                    ).setCancelable(false)

                    .create().show();


            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 타이틀은 사용하지 않는다.
        }



        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 로딩 진행 상태바를 업데이트
            progress = newProgress;
            // Below 100 the bar shows the value, e.g. 40 fills it to 40; at 100 the bar hides and
            // loading is cleared.
            if (progress < 100) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Sets up the back / home / refresh / charge / forward buttons
     */
    private void setUpButtons() {
        // Set up the backButton
        backButton = (Button) findViewById(R.id.btnBack);
        // After stepping back, the button is disabled at once if no earlier page remains;
        // onPageFinished updates it again when the page loads.
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Logger.log("url02", "goBack " + webView.getUrl());
                webView.goBack();
                if (!webView.canGoBack()) {
                    backButton.setBackgroundResource(R.drawable.icn_before_72_end);
                    backButton.setClickable(false);
                }
            }
        });

        // Set up the homeButton
        homeButton = (Button) findViewById(R.id.btnHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.log("url03", webView.getUrl());
                webView.loadUrl(homeUrl);
            }
        });

        // Set up the refreshButton
        refreshButton = (Button) findViewById(R.id.btnRefresh);
        // Acts as stop while a page is loading and as reload otherwise, matching the icon set by
        // the page callbacks.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.log("url04", "reload " + webView.getUrl());
                if (loading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }

            }
        });

        // Set up the chargeButton
        chargeButton = (Button) findViewById(R.id.btnCharge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.log("url05", "http://m.webfile.example/charge/charge_point1.html");
                webView.loadUrl("http://m.webfile.example/charge/charge_point1.html");
            }
        });

        // Set up the forwardButton
        forwardButton = (Button) findViewById(R.id.btnFront);
        // After stepping forward, the button is disabled immediately if no later page remains in
        // history.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.log("url06", "goForward " + webView.getUrl());
                webView.goForward();
                if (!webView.canGoForward()) {
                    forwardButton.setBackgroundResource(R.drawable.icn_after_72_end);
                    forwardButton.setClickable(false);
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Widens each button's tap area to the width of its parent view.
        attachTouchArea(backButton);
        attachTouchArea(forwardButton);
        attachTouchArea(homeButton);
        attachTouchArea(refreshButton);
        attachTouchArea(chargeButton);
    }

    /**
     * Posts to the parent so it runs after layout, when getHitRect returns real bounds. The rect
     * is shifted to start at x=0: a hit rect (100,0,180,56) becomes (0,0,80,56), covering the
     * parent's full width in its own coordinates. setTouchDelegate keeps one delegate per view, so
     * a later call on the same parent replaces an earlier one.
     */
    private void attachTouchArea(final Button button) {
        final View parent = (View) button.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                parent.getHitRect(rect);

                rect.right -= rect.left;
                rect.left = 0;
                Logger.log("touchArea", button.getId() + " " + rect.toString() + " " + parent.getWidth() + "/" + parent.getHeight());
                parent.setTouchDelegate(new TouchDelegate(rect, button));
            }
        });
    }


    /**
     * Takes the "load_url" extra as the home page; a missing or empty value becomes "", while an
     * intent with no extras leaves homeUrl unchanged.
     */
    private void readIntentUrl() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            homeUrl = bundle.getString("load_url");
            if (TextUtils.isEmpty(homeUrl)) {
                homeUrl = "";
            }
        }
    }
}
