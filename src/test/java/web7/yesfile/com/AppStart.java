package web7.yesfile.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import web7.yesfile.com.library.AppBizMainActivity;
import web8.yesfile.com.R;

/**
 * Starts the app as a phone's launcher does, on Robolectric as its host, and prints the screen it
 * opens and the URL that screen's WebView loaded. A KEY_REDIRECT_URL system property is passed on
 * as the launcher intent's extra of that name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String redirectUrl = System.getProperty("KEY_REDIRECT_URL");
        if (redirectUrl != null && !redirectUrl.isEmpty()) {
            launch.putExtra("KEY_REDIRECT_URL", redirectUrl);
        }
        AppBizMainActivity main = Robolectric.buildActivity(AppBizMainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            System.out.println("screen: AppBizMainActivity (no network dialog)");
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = opened.findViewById(R.id.yesWebview);
        System.out.println("screen: " + screen.getSimpleName());
        System.out.println("url: " + shadowOf(webView).getLastLoadedUrl());
    }
}
