/*
 * Obtains a playback license token for a key URI through a native session controller held in a
 * lazily created process-wide singleton. The method a fetches key request bytes, wraps them for
 * the native controller to produce exchange data, sends that data to the license server, then
 * registers the returned token as a native session context.
 */
package com.apple.android.music.foothill;

import com.apple.android.music.foothill.javanative.SVData;
import com.apple.android.music.foothill.javanative.SVFootHillSessionCtrlJNI;
import com.apple.android.music.playback.c.d_2;
import com.apple.android.music.playback.g.d;
import com.apple.android.music.playback.g.e;

public class FootHillSessionManager implements com.apple.android.music.playback.a.a_2 {

    /**
     * Created on first getInstance call and shared by every caller afterwards.
     */
    private static com.apple.android.music.playback.a.a_2 instance;
    private SVFootHillSessionCtrlJNI.SVFootHillSessionCtrlPtr sessionCtrl;

    public static com.apple.android.music.playback.a.a_2 getInstance() {
        synchronized (com.apple.android.music.playback.a.a_2.class) {
            // Checked inside the lock so that two threads racing here cannot each build a manager.
            if (instance == null) {
                instance = new FootHillSessionManager();
            }
        }
        return instance;
    }

    private FootHillSessionManager() {
        sessionCtrl = SVFootHillSessionCtrlJNI.SVFootHillSessionCtrlPtr.instance();
        sessionCtrl.deallocate(false);
    }

    /**
     * Returns null when no controller exists or the native context id is 0. Returns an empty
     * string when key bytes, exchange data or the token are missing or empty, and otherwise
     * returns the token.
     */
    @Override
    public String a(d_2 playbackContext, String deviceId, String userAgent, String clientVersionNumber, String deviceSessionId, String serverUrl, String keyUri, boolean refreshLicense) {
        if (sessionCtrl == null) {
            return null;
        }

        byte[] keyData = this.fetchKeyRequestBytes(playbackContext, keyUri);

        // Both null and zero-length key data stop here, before any native call.
        if (keyData == null || keyData.length == 0) {
            return "";
        }

        SVData.SVDataPtr contentId = SVData.SVDataPtr.create(keyData, keyData.length, true);

        SVData.SVDataPtr kbsync = sessionCtrl.generateSessionExchange(deviceId, contentId, userAgent, deviceSessionId);

        if (kbsync == null || kbsync.get() == null) {
            return "";
        }

        String sessionToken = this.requestLicense(playbackContext, deviceId, userAgent, kbsync.get().toBytes(), serverUrl, refreshLicense);

        if (sessionToken == null || sessionToken.isEmpty()) {
            return "";
        }

        long sessionContextId = sessionCtrl.generateSessionContext(deviceId, sessionToken);

        // A zero context id means native registration gave no context, so the token is dropped as
        // null rather than "".
        return sessionContextId != 0L ? sessionToken : null;
    }

    /**
     * Calls a() on the request object before reading its bytes with b().
     */
    private byte[] fetchKeyRequestBytes(d_2 playbackContext, String keyUri) {
        com.apple.android.music.playback.g.a_2 keyRequest = new com.apple.android.music.playback.g.a_2(playbackContext, keyUri);
        keyRequest.a();
        return keyRequest.b();
    }

    /**
     * Yields null when the request returns no result object.
     */
    private String requestLicense(d_2 playbackContext, String deviceId, String userAgent, byte[] kbsync, String serverUrl, boolean refreshLicense) {
        d licenseRequest = new d(playbackContext, deviceId, userAgent, kbsync, serverUrl, refreshLicense);
        licenseRequest.a();
        e result = licenseRequest.b();
        return result != null ? result.a() : null;
    }
}
