// Stand-in for the launch-safe library (godzilla): guards the app's launch against crash loops. A crash within
// the timeout after start counts for each strategy whose portrait it matches; a launch that outlives the timeout
// clears the counts; at start, a strategy whose count reached its maxCount runs its handler.
package com.bytedance.platform.godzilla.launch.safe;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LaunchSafe {
    private static final String TAG = "LaunchSafe";
    private static final String PREFS = "godzilla_launch_safe";

    private static SharedPreferences counts;
    private static List<Strategy> strategies = new ArrayList<>();
    private static long startedAt;
    private static long timeoutMs;
    private static Thread.UncaughtExceptionHandler previous;
    private static boolean installed;

    private LaunchSafe() {
    }

    public static synchronized void start(Context context, List<Strategy> launchStrategies, long timeout) {
        counts = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        strategies = new ArrayList<>(launchStrategies);
        for (Strategy strategy : strategies) {
            if (counts.getInt(strategy.key(), 0) >= strategy.maxCount) {
                counts.edit().remove(strategy.key()).commit();
                Log.i(TAG, "crash loop, running " + strategy.key());
                try {
                    strategy.handle();
                } catch (Throwable t) {
                    Log.e(TAG, "handler failed", t);
                }
            }
        }
        startedAt = SystemClock.uptimeMillis();
        timeoutMs = timeout;
        if (!installed) {
            installed = true;
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(LaunchSafe::onCrash);
        }
        final SharedPreferences launchCounts = counts;
        new Handler(Looper.getMainLooper()).postDelayed(() -> launchCounts.edit().clear().commit(), timeout);
    }

    private static void onCrash(Thread thread, Throwable crash) {
        synchronized (LaunchSafe.class) {
            if (SystemClock.uptimeMillis() - startedAt < timeoutMs) {
                String process = Application.getProcessName();
                SharedPreferences.Editor editor = counts.edit();
                for (Strategy strategy : strategies) {
                    if (strategy.matches(crash, process, thread.getName())) {
                        editor.putInt(strategy.key(), counts.getInt(strategy.key(), 0) + 1);
                    }
                }
                editor.commit();
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, crash);
        }
    }
}
