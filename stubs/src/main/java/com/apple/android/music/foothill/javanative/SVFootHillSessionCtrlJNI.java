// Stand-in for the native DRM session controller: this device holds no DRM keys (an unlicensed
// device), so it makes no session exchange (null) and accepts no session token (context 0).
package com.apple.android.music.foothill.javanative;

public class SVFootHillSessionCtrlJNI {

    public static class SVFootHillSessionCtrlPtr {
        private static SVFootHillSessionCtrlPtr instance;

        private SVFootHillSessionCtrlPtr() {
        }

        public static synchronized SVFootHillSessionCtrlPtr instance() {
            if (instance == null) {
                instance = new SVFootHillSessionCtrlPtr();
            }
            return instance;
        }

        /** Frees the native sessions; there are none here. */
        public void deallocate(boolean all) {
        }

        public SVData.SVDataPtr generateSessionExchange(String deviceId, SVData.SVDataPtr contentId,
                                                        String userAgent, String deviceSessionId) {
            return null;
        }

        public long generateSessionContext(String deviceId, String sessionToken) {
            return 0L;
        }
    }
}
