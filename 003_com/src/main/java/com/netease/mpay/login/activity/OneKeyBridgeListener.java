/*
 * Receives the bridge authorization: errors show the message, and success starts the cloud login
 * with the cits value as its token and no params.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.bridge.BridgeCallback;

class OneKeyBridgeListener implements BridgeCallback {

    final LoginPanelListener panelListener;

    OneKeyBridgeListener(final LoginPanelListener listener) {
        panelListener = listener;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        panelListener.loginActivity.toast(errorMsg);
    }

    @Override
    public void onSuccess(String token, String cits, String week) {
        panelListener.startDouYinCloudLogin(cits, null);
    }
}
