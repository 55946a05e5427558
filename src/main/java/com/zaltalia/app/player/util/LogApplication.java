/*
 * Switches on Logger output when the application process is created, through a static flag that
 * Logger checks.
 */
package com.zaltalia.app.player.util;

import android.app.Application;

public class LogApplication extends Application {
    public static boolean loggingEnabled = false;
    @Override
    public void onCreate(){
        super.onCreate();
        loggingEnabled = true;
    }


}
