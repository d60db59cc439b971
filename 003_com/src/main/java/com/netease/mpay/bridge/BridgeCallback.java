package com.netease.mpay.bridge;

/**
 * The answer of a bridge login (MPayBridge.requestAuth), on the main thread.
 */
public interface BridgeCallback {
    void onError(int errorCode, String errorMsg);

    /**
     * @param token the cloud account's token
     * @param cits  the cloud login the account server checks (JSON text: the plug-in's login answer
     *              with its source and device info)
     * @param week  the migration token, null for a plain login
     */
    void onSuccess(String token, String cits, String week);
}
