package com.netease.epay.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits, in a test, for the answers the stand-in server sends to the main thread. The main thread
 * turns on as a device's does, so that its idle work runs too.
 */
public final class EpayTestSupport {
    private EpayTestSupport() {
    }

    /** Runs the main looper until the condition holds (about 5 s at most). */
    public static void settleUntil(BooleanSupplier done) {
        settle(done, 100);
    }

    /** Runs the main looper for about the given time, for answers that must not change things. */
    public static void settleFor(int millis) {
        settle(() -> false, millis / 50);
    }

    private static void settle(BooleanSupplier done, int rounds) {
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            main.post(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
