package com.netease.mobile.link;

/** What a link web page asks of the SDK through the bridge. */
public interface JsBridgeListener {
    void onClose();

    void onFinish(int bizStatusCode);

    void onMessage(String remark);

    /** The page wants the account's token (offered only on trusted domains). */
    void onGetSdkToken();
}
