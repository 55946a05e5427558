package com.zaltalia.app.player.util;

import android.util.Log;

public class Logger {
    public static final void log(String tag, String message) {
        if (LogApplication.loggingEnabled) {
            Log.d(tag, buildMessage(message));
        }
    }
    public static String buildMessage(String message) {
        // Frame 2 of a new Throwable is the code that called log(), on Android and on the JVM alike
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        // Output reads "[File::method]message", with ".java" stripped from the caller's file name.
        return "[" + caller.getFileName().replace(".java", "") + "::" +
                caller.getMethodName() + "]" + message;
    }
}
