package com.netease.mobile.link;

/**
 * Results of one link flow, handed to the caller of MobileLinkActivity.open. bizStatusCode: 0 a
 * verified mobile is bound, 1 none is bound, 2 the bound mobile must be verified again, 101 no
 * scene, 102 a request failed, 103 the link service is closed for the game.
 */
public interface LinkCallback {
    void onFinish(int bizStatusCode);

    void onClose();

    void onCancel();

    void onMessage(String remark);
}
