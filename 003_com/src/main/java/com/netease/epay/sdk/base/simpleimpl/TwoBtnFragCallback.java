package com.netease.epay.sdk.base.simpleimpl;

import android.content.Context;

/** Texts and clicks of a two-button dialog; an empty right label hides the right button. */
public abstract class TwoBtnFragCallback {

    public abstract String getMsg();

    public String getMsgWithCode() {
        return getMsg();
    }

    public String getTitle() {
        return null;
    }

    public String getLeft() {
        return "取消";
    }

    public String getRight() {
        return "确定";
    }

    /** A link line under the message; null for none. */
    public String getTextLinkTitle() {
        return null;
    }

    public void leftClick() {
    }

    public void rightClick() {
    }

    public void linkTitleClick() {
    }

    /** True: a button click closes the dialog. */
    public boolean autoDismiss() {
        return true;
    }

    public void onDismiss() {
    }

    /** True when the link tap is handled here. */
    public boolean onTextLinkUrlClick(Context context, String url) {
        return false;
    }
}
