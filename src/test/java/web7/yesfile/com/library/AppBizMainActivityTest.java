/*
 * Launches AppBizMainActivity under Robolectric as the launcher would and checks where it sends
 * the user. With a network, it starts WebviewActivity with a load_url and finishes. Without one,
 * it starts nothing and shows a dialog whose OK button finishes it. The redirect extra, a denied
 * phone-state permission and a missing network are each set up before the launch they affect.
 */
package web7.yesfile.com.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import web7.yesfile.com.browser.WebviewActivity;

@RunWith(RobolectricTestRunner.class)
public class AppBizMainActivityTest {

    /**
     * Adds the launcher action and category to the test's intent and runs the whole start-up, so
     * any start or finish done during the lifecycle is visible on return.
     */
    private AppBizMainActivity launch(Intent intent) {
        return Robolectric.buildActivity(AppBizMainActivity.class,
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void opensThePortalWithTheRedirectUrlOrTheManifestDefault() {
        // KEY_REDIRECT_URL is passed on as load_url and the launcher screen finishes; with no
        // extra, the default portal URL is used instead.
        AppBizMainActivity redirected = launch(new Intent().putExtra("KEY_REDIRECT_URL", "http://m.webfile.example/event"));
        Intent opened = shadowOf(redirected).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.webfile.example/event", opened.getStringExtra("load_url"));
        assertTrue(redirected.isFinishing());

        AppBizMainActivity plain = launch(new Intent());
        assertEquals("http://m.webfile.example/", shadowOf(plain).getNextStartedActivity().getStringExtra("load_url"));
    }

    @Test
    public void withoutPhoneStateAccessTheLaunchStillOpensThePortal() {
        // Clears AppBizLauncher's cached instance so it is built again under the denied permission
        // rather than reused from an earlier launch.
        ReflectionHelpers.setStaticField(AppBizLauncher.class, "instance", null);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        AppBizMainActivity activity = launch(new Intent());
        assertEquals("http://m.webfile.example/", shadowOf(activity).getNextStartedActivity().getStringExtra("load_url"));
    }

    @Test
    public void withoutNetworkShowsTheDialogAndOkCloses() {
        // An app that targets the platform it runs on must not reach resume with a no-display theme.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION.SDK_INT;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info is the no-network case: nothing is started and the dialog is
        // shown, even though a redirect URL is given.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AppBizMainActivity activity = launch(new Intent().putExtra("KEY_REDIRECT_URL", "http://m.webfile.example/event"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("네트워크에 연결되어 있지 않습니다.\n연결 후 다시 시도해 주세요.",
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click runs through the main looper, so the looper is idled before
        // the test checks that the activity finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
