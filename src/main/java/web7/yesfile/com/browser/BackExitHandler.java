/*
 * Implements press-back-twice-to-exit: a first press shows a short hint toast, and a second press
 * within two seconds finishes the given activity.
 */
package web7.yesfile.com.browser;

import android.widget.Toast;

public class BackExitHandler {
    private long lastBackTime = 0;
    private Toast toast;
    private WebviewActivity activity;

    public BackExitHandler(WebviewActivity activity) {
        this.activity = activity;
    }

    public void handleBackPress() {

        // For example, a press at 10000 ms stores 10000, so a press at 11500 ms (not past 12000)
        // finishes.
        if (System.currentTimeMillis() > lastBackTime + 2000) {
            lastBackTime = System.currentTimeMillis();
            showExitToast();
        } else if (System.currentTimeMillis() <= lastBackTime + 2000) {
            activity.finish();
            toast.cancel();
        }
    }

    public void showExitToast() {

        toast = Toast.makeText(activity, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }


}
