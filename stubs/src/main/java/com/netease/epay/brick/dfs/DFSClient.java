// Stands in for the payment SDK's device-fingerprint library (brick dfs): the fingerprint is the
// SHA-256 of the device's build facts, its Android id and the app's package, made on this device
// (no collection service is called); register marks the client ready.
package com.netease.epay.brick.dfs;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class DFSClient {
    private static volatile boolean registered;
    private static String fingerprint;

    private DFSClient() {
    }

    public static void register(Application app, Object listener) {
        registered = app != null;
    }

    public static boolean isRegistered() {
        return registered;
    }

    /** The device fingerprint; refresh makes it again. */
    public static synchronized String getFingerprint(Context context, boolean refresh) {
        if (fingerprint == null || refresh) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String facts = Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT + "|" + androidId + "|"
                    + context.getPackageName() + "|" + DFSRom.config().sdkVersion;
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(facts.getBytes(StandardCharsets.UTF_8))) {
                    sb.append(String.format("%02x", b));
                }
                fingerprint = sb.toString();
            } catch (Exception e) {
                fingerprint = Integer.toHexString(facts.hashCode());
            }
        }
        return fingerprint;
    }
}
