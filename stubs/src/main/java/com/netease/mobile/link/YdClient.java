// Stand-in for the carrier's one-tap client (the quick-login SDK that prefetches the SIM's number).
// This device has no carrier one-tap: the client is never available and prefetches no number.
package com.netease.mobile.link;

public class YdClient {

    public interface Callback {
        /** phoneType is the carrier's name for the number, preNum the masked number. */
        void onResult(boolean success, String phoneType, String preNum);
    }

    public boolean isAvailable() {
        return false;
    }

    public void prefetchNumber(String businessId, Callback callback) {
        callback.onResult(false, null, null);
    }
}
