package thirdparty.sdk.kit.core;

import android.content.Context;
import android.util.Log;

import com.sdk.kit.StartupKit;

/**
 * Stand-in for the crash-reporting kit's entry point. The real kit sends reports to its own
 * service; this one only logs that the kit was started.
 */
public final class KitManager {
    public static void start(Context context, StartupKit kit) {
        Log.i("KitManager", "kit started for " + context.getPackageName());
    }
}
