package com.zaltalia.app.player.util;

import android.util.Log;

public class Logger {
    public static final void log(String tag, String message) {
        if (LogApplication.loggingEnabled) {
            Log.d(tag, buildMessage(message));
        }
    }
    public static String buildMessage(String message) {
        // On Android, frame 4 is the code that called log()
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        // Output reads "[File::method]message", with ".java" stripped from the caller's file name.
        return "[" + caller.getFileName().replace(".java", "") + "::" +
                caller.getMethodName() + "]" + message;
    }
}
