package com.netease.epay.sdk.base.util.fingerprint;

import android.content.Context;

import stubs.device.FingerprintSensor;

/**
 * The device's fingerprint for the SDK's verifications: it is usable when the sensor is there with
 * a finger enrolled (the device's sensor, stubs.device.FingerprintSensor); a verification needs the
 * fingerprint-pay token the device keeps (stored when fingerprint pay was opened), which a
 * recognised finger hands on.
 */
public class FingerPrintHelper {
    static final String PREFS = "epaysdk_fingerprint";
    static final String KEY_TOKEN = "fingerprintPayToken";
    private final Context context;
    private int purpose;
    private SimpleAuthenticationCallback callback;
    private FingerprintSensor.Listener waiting;

    public interface SimpleAuthenticationCallback {
        /** A finger not recognised; exceedLimit: too many tries, the sensor is locked. */
        void onAuthenticationFail(boolean isExceedLimit);

        void onAuthenticationSucceeded(String fpSignedData);
    }

    public FingerPrintHelper(Context context) {
        this.context = context;
    }

    /** What the verification is for (1 open fingerprint pay, 2 pay). */
    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public void setCallback(SimpleAuthenticationCallback callback) {
        this.callback = callback;
    }

    /** The sensor is there with a finger enrolled. */
    public boolean isUsable() {
        return getFingerprintFlag() > 0;
    }

    /** The device's fingerprint: below 0 no sensor, 0 a sensor with no finger enrolled, above 0 usable. */
    public int getFingerprintFlag() {
        FingerprintSensor.State state = FingerprintSensor.state();
        return state == FingerprintSensor.State.ENROLLED ? 1 : state == FingerprintSensor.State.NOT_ENROLLED ? 0 : -1;
    }

    /** Fingerprint pay was opened on this device. */
    public boolean containsToken() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_TOKEN);
    }

    /** Keeps the fingerprint-pay token the server gave when fingerprint pay was opened (null: closed). */
    public void saveToken(String token) {
        if (token == null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
        } else {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
        }
    }

    /** Waits for a finger; false when the fingerprint can't be used here. */
    public boolean authenticate() {
        if (!isUsable() || (purpose == 2 && !containsToken())) {
            return false;
        }
        stopAuthenticate();
        waiting = (recognised, lockedOut) -> {
            if (callback == null) {
                return;
            }
            if (recognised) {
                callback.onAuthenticationSucceeded(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .getString(KEY_TOKEN, null));
            } else {
                callback.onAuthenticationFail(lockedOut);
            }
        };
        return FingerprintSensor.authenticate(waiting);
    }

    public void stopAuthenticate() {
        if (waiting != null) {
            FingerprintSensor.cancel(waiting);
            waiting = null;
        }
    }
}
