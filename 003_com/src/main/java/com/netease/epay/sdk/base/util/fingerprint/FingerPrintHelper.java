package com.netease.epay.sdk.base.util.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * The device's fingerprint for the SDK's verifications: it is usable when the sensor is there with
 * a finger enrolled; a verification needs the fingerprint-pay token the device keeps (stored when
 * fingerprint pay was opened), which a recognised finger hands on.
 */
@SuppressWarnings("deprecation")
public class FingerPrintHelper {
    static final String PREFS = "epaysdk_fingerprint";
    static final String KEY_TOKEN = "fingerprintPayToken";
    private final Context context;
    private int purpose;
    private SimpleAuthenticationCallback callback;
    private CancellationSignal cancel;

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

    private FingerprintManager manager() {
        return context.getSystemService(FingerprintManager.class);
    }

    /** The sensor is there with a finger enrolled. */
    public boolean isUsable() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** Fingerprint pay was opened on this device. */
    public boolean containsToken() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_TOKEN);
    }

    /** Waits for a finger; false when the fingerprint can't be used here. */
    public boolean authenticate() {
        if (!isUsable() || (purpose == 2 && !containsToken())) {
            return false;
        }
        stopAuthenticate();
        cancel = new CancellationSignal();
        manager().authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (callback != null) {
                    callback.onAuthenticationSucceeded(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                            .getString(KEY_TOKEN, null));
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (callback != null) {
                    callback.onAuthenticationFail(false);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                if (locked && callback != null) {
                    callback.onAuthenticationFail(true);
                }
            }
        }, null);
        return true;
    }

    public void stopAuthenticate() {
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }
}
